package com.dormelio.groupware.whiteboard.tools;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.WBImage;
import com.dormelio.groupware.whiteboard.dataModel.MediaItem;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.WBElement;
import com.dormelio.util.log.LogSupport;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.RenderedImage;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * A pointer: an image the presenter moves over a screen to point at things. Drawn by the pointer
 * UI class while visible.
 */
public class PointerToolModel extends AbstractToolModel implements Cloneable
{
	static final String WBD_NAME = "PointerTool";

	static final String POINTER_UI_CLASS = "com.dormelio.groupware.whiteboard.module.ui.PointerUI";

	/**
	 * The image of a pointer.
	 */
	public static class PointerImage extends WBImage
	{
		/**
		 * A pointer image showing the picture the tools bundle names (PointerTool.image); where
		 * there is none, I18n's blank placeholder.
		 */
		public PointerImage(WhiteboardContext context)
		{
			super(context);
			try
			{
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write((RenderedImage) I18N.getImage(StringsProperties.POINTERTOOL_IMAGE), "png", png);
				setMediaData(MediaItem.fromContent("image/png", png.toByteArray()));
			}
			catch (IOException ex)
			{
				LogSupport.exception(this, "PointerImage", ex, true);
			}
		}

		/** Told after each drawing of the pointer; the image keeps nothing of it. */
		public void imageRendered()
		{
		}
	}

	private PointerImage pointerImage;

	private boolean visible = true;

	/**
	 * A pointer the size of its image.
	 */
	public PointerToolModel(WhiteboardContext context)
	{
		super(context, WBD_NAME);
		pointerImage = new PointerImage(context);
		Image image = pointerImage.getImage();
		if (image != null)
		{
			toolRect.setSize(image.getWidth(null), image.getHeight(null), false);
		}
		registerIfClass("PointerToolModel");
	}

	@Override
	protected void registerAttributes()
	{
		super.registerAttributes();
		addAttribute(pointerImage);
	}

	/** @return the media of the pointer image, or null */
	public MediaItem getPointerImageData()
	{
		return pointerImage.getMediaData();
	}

	/** @return the pointer image attribute */
	public PointerImage getPointerImageAttribute()
	{
		return pointerImage;
	}

	/** @return true while the pointer is shown */
	public boolean isVisible()
	{
		return visible;
	}

	/** Shows or hides the pointer. */
	public void setVisible(boolean visible)
	{
		notifyVisibleChange();
		this.visible = visible;
	}

	@Override
	public AbstractUI getUI()
	{
		if (toolUI == null)
		{
			toolUI = toolUIFactory(POINTER_UI_CLASS);
		}
		return toolUI;
	}

	@Override
	public void render(Graphics g)
	{
		((PointerUIInterface) getUI()).draw(g, this);
	}

	@Override
	public AbstractToolModel toolFactory(ScreenModel screen, WBNode container, ActionEvent ev, boolean reciprocal)
	{
		return creationCopy();
	}

	/** The pointer follows presses and drags; a release ends it (state 2). */
	@Override
	public int creationMouseEvent(MouseEvent e)
	{
		switch (e.getID())
		{
			case MouseEvent.MOUSE_PRESSED:
			case MouseEvent.MOUSE_DRAGGED:
				initialized = true;
				setLocation(e.getX(), e.getY());
				return 0;
			case MouseEvent.MOUSE_RELEASED:
				return 2;
			default:
				return 0;
		}
	}

	@Override
	public int creationKeyEvent(KeyEvent e)
	{
		return 0;
	}

	/** A copy has its own image attribute (sharing the media item). */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		PointerToolModel tool = (PointerToolModel) super.clone();
		tool.pointerImage = (PointerImage) pointerImage.clone();
		tool.registerIfClass("PointerToolModel");
		return tool;
	}

	@Override
	public WBElement objectToElement(WBElement parent, ProgressUpdate progress) throws Exception
	{
		return toolElement(progress);
	}
}
