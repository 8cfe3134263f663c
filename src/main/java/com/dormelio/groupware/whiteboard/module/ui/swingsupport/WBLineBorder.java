package com.dormelio.groupware.whiteboard.module.ui.swingsupport;

import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * Line border whose color and stroke are taken from an
 * <code>AbstractToolModel</code>.
 *
 * @see AbstractToolModel
 */
public class WBLineBorder extends AbstractBorder {

	private AbstractToolModel tool = null;
	private boolean borderPainted = true;

	/**
	 * Creates a border painted with the given tool's color and stroke.
	 *
	 * @param tool  the tool delegate.
	 * @see AbstractToolModel
	 * @exception NullPointerException if the specified tool is null
	 */
	public WBLineBorder(AbstractToolModel tool) {
		this.tool = tool;
		if( this.tool == null )
			throw new NullPointerException("null tool not allowed");
	}

	/** obtain the delegated tool. */
	public AbstractToolModel getTool(){
		return( tool );
	}

	/**
	 * Returns the border color of this border.
	 * @return the border color
	 */
	public Color getLineColor() {
		// The tool's color must wrap a java.awt.Color, or the cast throws.
		return (Color)tool.getColor().getColor();
	}

	/**
	 * Returns the line thickness of this border.
	 * @return the border thickness
	 */
	public int getThickness() {
		// The stroke must be a BasicStroke. Widths are rounded, so 2.5 gives 3 and 2.4 gives 2.
		return Math.round( ((BasicStroke)tool.getStroke().getStroke()).getLineWidth());
	}

	/**
	 * @return the state of the borderPainted property.
	 */
	public boolean isBorderPainted() {
		return borderPainted;
	}

	/**
	 *  Sets the value of the borderPainted property.
	 */
	public void setBorderPainted(boolean b) {
		borderPainted = b;
	}

	/**
	 * The border is never reported as opaque.
	 */
	public boolean isBorderOpaque() { return false; }

	public Insets getBorderInsets(Component c, Insets ins) {
		int thickness = getThickness();
		// All four sides are inset by the same rounded stroke width.
		ins.bottom = ins.top = ins.right = ins.left =  thickness;
		return ins;
	}

	/**
	 * @param c the component for which this border insets value applies
	 */
	public Insets getBorderInsets(Component c) {
		return getBorderInsets(c, new Insets(0, 0, 0, 0));
	}

	/**
	 * Paint the border for the specified component
	 * with the specified position and size.
	 * @param c the component for which this border is being painted
	 * @param g the paint graphics
	 * @param x the x position of the painted border
	 * @param y the y position of the painted border
	 * @param width the width of the painted border
	 * @param height the height of the painted border
	 */
	public void paintBorder(Component c, Graphics g, int x, int y,
		int width, int height) {
		if (!borderPainted)
			return;
		int thickness = 1;
		BasicStroke stroke = null;
		Color color = Color.black;
		if( tool != null ){
			stroke = (BasicStroke)tool.getStroke().getStroke();
			thickness = Math.round( stroke.getLineWidth());
			color = (Color)tool.getColor().getColor();
		}
		Graphics2D g2 = null;
		try {
			// A copy, so color and stroke changes do not leak into the caller's Graphics. The copy
			// is disposed in the finally block.
			g2 = (Graphics2D)g.create();
			if (color != null)
				g2.setColor(color);
			if( stroke != null )
				g2.setStroke( stroke );
			// drawRect covers width + 1 pixels, so subtracting 1 keeps the outline inside the
			// given bounds.
			g2.drawRect(x, y, width - 1, height - 1);
		} finally {
			if (g2 != null)
				g2.dispose();
		}
	}
}
