package com.dormelio.groupware.whiteboard.tools;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.ToolImageAlpha;
import com.dormelio.groupware.whiteboard.attributes.WBImage;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.WBElement;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * An image placed on a screen, drawn with an alpha and an optional frame in the line colour.
 */
public class ImageToolModel extends AbstractToolModel implements Cloneable
{
	static final String WBD_NAME = "ImageTool";

	private WBImage image;

	private ToolImageAlpha imageAlpha;

	/**
	 * An image tool without an image.
	 */
	public ImageToolModel(WhiteboardContext context)
	{
		super(context, WBD_NAME);
		image = new WBImage(context);
		imageAlpha = new ToolImageAlpha(context, "ImageAlpha");
		registerIfClass("ImageToolModel");
	}

	@Override
	protected void registerAttributes()
	{
		super.registerAttributes();
		addAttribute(image);
		addAttribute(imageAlpha);
	}

	/** @return the image attribute */
	public WBImage getImage()
	{
		return image;
	}

	/** Sizes the tool to its image. */
	public void setSize()
	{
		Image img = image.getImage();
		if (img != null)
		{
			setSize(img.getWidth(null), img.getHeight(null));
		}
	}

	/** Sets whether the frame is drawn. */
	public void setFrameVisible(boolean visible)
	{
		imageAlpha.setFrameVisible(visible);
	}

	/** @return true if the image came from the background palette */
	public boolean isBackground()
	{
		return image.getPaletteType() == WBImage.PaletteType.BACKGROUND;
	}

	/**
	 * Asks for this tool, with its image, to be sent to a client that lacks the image.
	 */
	public void addMediaRequest(Short clientId)
	{
		context.getDataExporter().addMediaRequest(this, clientId);
	}

	/** Draws the image at the bounds with its alpha, and the frame if visible. */
	@Override
	public void render(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g;
		Rectangle r = getBounds();
		Image img = image.getImage();
		if (img != null)
		{
			Composite old = g2.getComposite();
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, imageAlpha.getAlpha() / 255f));
			g2.drawImage(img, r.x, r.y, r.width, r.height, null);
			g2.setComposite(old);
		}
		if (imageAlpha.isFrameVisible())
		{
			applyColorAndStroke(g2);
			g2.drawRect(r.x, r.y, r.width, r.height);
		}
	}

	@Override
	public AbstractUI getUI()
	{
		return null;
	}

	/** Copies this tool (the image included), to be placed by the user. */
	@Override
	public AbstractToolModel toolFactory(ScreenModel screen, WBNode container, ActionEvent ev, boolean reciprocal)
	{
		return creationCopy();
	}

	/** A press places the image at its own size and ends the creation (state 2). */
	@Override
	public int creationMouseEvent(MouseEvent e)
	{
		if (e.getID() == MouseEvent.MOUSE_PRESSED)
		{
			initialized = true;
			setLocation(e.getX(), e.getY());
			setSize();
			return 2;
		}
		return 0;
	}

	@Override
	public int creationKeyEvent(KeyEvent e)
	{
		return 0;
	}

	/** A copy has its own image and alpha attributes (sharing the media item). */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		ImageToolModel tool = (ImageToolModel) super.clone();
		tool.image = (WBImage) image.clone();
		tool.imageAlpha = (ToolImageAlpha) imageAlpha.clone();
		tool.registerIfClass("ImageToolModel");
		return tool;
	}

	@Override
	public WBElement objectToElement(WBElement parent, ProgressUpdate progress) throws Exception
	{
		return toolElement(progress);
	}
}
