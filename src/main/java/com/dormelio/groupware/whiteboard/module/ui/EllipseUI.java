package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.attributes.ToolColor;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.groupware.whiteboard.tools.AbstractUI;
import com.dormelio.groupware.whiteboard.tools.EllipseToolModel;
import com.dormelio.groupware.whiteboard.tools.EllipseUIInterface;
import com.dormelio.groupware.whiteboard.tools.FilledEllipseToolModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;

/**
 * Draws ellipse tools: the fill (the fill colour, or the colour of a filled ellipse) unless it is
 * transparent, then the border. The shape is
 * kept in the tool's UI data and made again only when the tool marks it invalid.
 */
public class EllipseUI extends AbstractUI implements EllipseUIInterface
{
	@Override
	public void draw(Graphics g, AbstractToolModel tool)
	{
		Ellipse2D ellipse = (Ellipse2D) tool.getUIData();
		if (ellipse == null)
		{
			tool.setUIData(ellipse = new Ellipse2D.Double());
		}
		if (tool.isUIInvalid())
		{
			Rectangle r = tool.getBounds();
			ellipse.setFrame(Math.min(r.x, r.x + r.width), Math.min(r.y, r.y + r.height), Math.abs(r.width),
				Math.abs(r.height));
			tool.setUIInvalid(false);
		}
		Graphics2D g2 = (Graphics2D) g;
		ToolColor fill = (tool instanceof FilledEllipseToolModel) ? tool.getColor()
			: ((tool instanceof EllipseToolModel) ? ((EllipseToolModel) tool).getFillColor() : null);
		if (fill != null && fill.getAlpha() > 0)
		{
			g2.setColor((Color) fill.getColor());
			g2.fill(ellipse);
		}
		g2.setColor((Color) tool.getColor().getColor());
		g2.setStroke((BasicStroke) tool.getStroke().getStroke());
		g2.draw(ellipse);
	}
}
