/*
 * Wraps a Swing panel that a whiteboard tool draws onto the canvas at the tool's zoomed position.
 * The tool-taking constructor builds a ComponentMouseAdapter on the controller's canvas and routes
 * its mouse and motion events to the controller's listener. getUI creates the panel lazily through
 * createUI. render, setPosition, dispose and the focus and size methods use ui directly, so getUI
 * or setUI must run first. The tool-listener callbacks are empty defaults that subclasses can
 * override.
 */
package com.dormelio.groupware.whiteboard.module.ui.swingsupport;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.AbstractAttribute;
import com.dormelio.groupware.whiteboard.attributes.subattributes.StyleSubAttribute;
import com.dormelio.groupware.whiteboard.interfaces.ToolActivationListener;
import com.dormelio.groupware.whiteboard.interfaces.ToolSelectionListener;
import com.dormelio.groupware.whiteboard.listeners.ScreenChangeListener;
import com.dormelio.groupware.whiteboard.module.ui.ControllerPane;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.groupware.whiteboard.tools.TextEditorToolModel;
import com.dormelio.util.log.LogSupport;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class WBUIComponent implements ToolSelectionListener, ToolActivationListener, ScreenChangeListener
{
	private JComponent ui;
	private AbstractToolModel tool;
	private ComponentMouseAdapter wbMouseAdapter;
	protected WBUIComponent()
	{
		super();
	}

	public WBUIComponent(AbstractToolModel tool)
	{
		this();
		this.tool=tool;
		// The cast needs the context's controller to be a ControllerPane, and its listener is
		// registered for both mouse and motion events.
		ControllerPane controller=(ControllerPane)tool.getContext().getController();
		wbMouseAdapter= new ComponentMouseAdapter(controller.getCanvas());
		wbMouseAdapter.addMouseListener(controller.getMouseListener());
		wbMouseAdapter.addMouseMotionListener(controller.getMouseListener());
	}

	public void render(Graphics g)
	{
		// With no tool the panel is hidden rather than painted, and ui must already exist.
		if(tool==null)
		{
			ui.setVisible(false);
			return;
		}
		// Painting uses a copy of the graphics so the translation stays off the caller's context,
		// and the copy is disposed afterwards.
		Graphics2D g2=(Graphics2D)g.create();
		Rectangle rect=tool.getVBounds();
		WhiteboardContext context=tool.getContext();
		double zoomX=context.getScaleX();
		double zoomY=context.getScaleY();
		// Virtual bounds are unscaled, so x=100 at zoom 1.5 translates by 150 pixels.
		g2.translate(rect.x*zoomX, rect.y*zoomY);
		((WBPanel)ui).paintMe(g2);
		g2.dispose();
	}
	public void setToolModel(AbstractToolModel tool)
	{
		this.tool=tool;
	}

	public void dispose()
	{
		ui.removeAll();
	}

	public JComponent getUI()
	{
		if(ui==null)
			createUI();
		return ui;
	}

	public String toString()
	{
		if(ui!=null)
		{
			return ui.getName()+
			" Location: ("+ui.getX()+", "+ui.getY()+"),  "+
			"Size: ("+ui.getWidth()+", "+ui.getHeight()+")";
		}
		else
		{
			return "UI Component has not been initialized yet!!!";
		}
	}
	public void setPosition(Rectangle rec)
	{
		int x,y,width,height;
		// Negative extents are normalised: x=50 with width=-20 gives x=30 and width 20.
		x=Math.min(rec.x,rec.x+rec.width);
		y=Math.min(rec.y,rec.y+rec.height);
		width=rec.width;
		height=rec.height;
		width=(width>=0)?width:-width;
		height=(height>=0)?height:-height;
		WhiteboardContext context=tool.getContext();
		// Scaled values are truncated by the int cast: width 25 at scale 1.5 becomes 37.
		if (context.isScaled())
		{
			x=(int)(x*context.getScaleX());
			width=(int)(width*context.getScaleX());
			y=(int)(y*context.getScaleY());
			height=(int)(height*context.getScaleY());
		}
		// Location and size are pushed to the component only when they differ from its current
		// values.
		if ((x!=ui.getX())||(y!=ui.getY()))
		{
			ui.setLocation(x,y);
		}
		if ((width!=ui.getWidth())||(height!=ui.getHeight()))
			ui.setSize(new Dimension(width,height));
	}
	public void setUI(JComponent ui)
	{
		this.ui = ui;
	}
	public void setWbMouseAdapter(ComponentMouseAdapter wbMouseAdapter)
	{
		// The field is replaced whenever the argument is a different instance, including null, and
		// is left unchanged for the same instance.
		if (this.wbMouseAdapter == null || !(this.wbMouseAdapter==wbMouseAdapter))
			this.wbMouseAdapter = wbMouseAdapter;
	}

	public abstract void endComposition();

	public void setTool(AbstractToolModel tool)
	{
		this.tool = tool;
	}

	public ComponentMouseAdapter getWbMouseAdapter()
	{
		return wbMouseAdapter;
	}
	public AbstractToolModel getTool()
	{
		return tool;
	}

	/**
	 * The background comes from the tool's fill colour, so a null tool or one that is not a
	 * TextEditorToolModel throws; the exception is logged and a plain JPanel is used instead.
	 */
	public void createUI()
	{
		try
		{
			ui=new WBPanel();
			ui.setBackground((Color)((TextEditorToolModel)tool).getFillColor().getColor());
			ui.setLayout(new GridBagLayout());
			ui.setVisible(true);
			// The panel is non-opaque, and WBPanel.paintComponent fills its area itself.
			ui.setOpaque(false);
			ui.setName("WBPanel");
		}
		catch(Exception ex)
		{
			LogSupport.exception(this, "WhiteboardUIComponent", ex, true);
			ui=new JPanel();
		}
	}
	/**
	 * Returns false until a UI has been created or set.
	 */
	public boolean isVisible()
	{
		if(ui!=null)
			return ui.isVisible();
		else
			return false;
	}

	public void setVisible(boolean visible)
	{
		if(ui!=null)
			ui.setVisible(visible);
	}

	public void onSelectTool(AbstractToolModel tool)
	{
	}

	public void onDeSelectTool(AbstractToolModel tool)
	{
	}

	public void onActivateTool(AbstractToolModel tool)
	{
	}

	public void onDeActivateTool(AbstractToolModel tool)
	{
	}

	/**
	 * This method and the two focus methods below need ui to exist.
	 */
	public Dimension getRealSize()
	{
		return ui.getSize();
	}
	public void grabFocus()
	{
		ui.grabFocus();
	}

	public boolean hasFocus()
	{
		return ui.hasFocus();
	}

	public boolean isLink(MouseEvent e)
	{
		return false;
	}

	public void handleMouseRelease(MouseEvent e, int scaleX, int scaleY)
	{
	}

	public abstract void updateUIFromConference(AbstractAttribute att);

	public abstract boolean applyAttributeChange(StyleSubAttribute sa, int start, int end);

	/**
	 * Returns the Image of the WbPanel.
	 * @return Image
	 */
	public abstract Image getImage();

	public abstract void setBorder(Color color, int width);


	/**
	 * paintMe exposes paintComponent so render can paint the panel onto a translated canvas
	 * graphics outside the normal Swing paint cycle.
	 */
	private class WBPanel extends JPanel
	{

		public void paintMe(Graphics g)
		{
			paintComponent(g);
		}
		protected void paintComponent(Graphics g)
		{
			Graphics2D g2D=(Graphics2D)g.create();
			// The fill colour is read from the tool on every paint, so a colour change takes
			// effect on the next repaint.
			g2D.setColor((Color)((TextEditorToolModel)tool).getFillColor().getColor());
			g2D.fillRect(0,0,getWidth(),getHeight());
			super.paintComponent(g2D);
			g2D.dispose();
		}

	}
}
