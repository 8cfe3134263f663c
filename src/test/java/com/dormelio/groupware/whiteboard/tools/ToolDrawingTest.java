/*
 * Builds one public screen from the registered tool templates (box, image, background, text,
 * pointer, ellipse and pen) and renders it through ImageWriterGraphics into a 160 by 100 image. It
 * then checks one pixel inside each shape for that shape's color. Each tool is made by asking its
 * template for a new tool for the screen, then placed and styled before screen.add. A second test
 * checks that a pen's bounds grow to cover points left of and above its starting point.
 */
package com.dormelio.groupware.whiteboard.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.dormelio.groupware.whiteboard.InitializeWhiteboard;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ImageWriterGraphics;
import com.dormelio.groupware.whiteboard.dataModel.MediaItem;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Tools made by their kinds' factories are drawn into an image. Box, ellipse, pen and pointer
 * are drawn by the module's UI classes, loaded by name. A pen line keeps inside its bounds.
 */
@Timeout(30)
class ToolDrawingTest
{
	/**
	 * Encodes a w by h image filled with one color as PNG bytes, the form MediaItem.fromContent
	 * takes for image and pointer data; w and h must be positive, since BufferedImage rejects zero
	 * sizes.
	 */
	static byte[] png(Color color, int w, int h) throws Exception
	{
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++)
		{
			for (int y = 0; y < h; y++)
			{
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	@Test
	void toolsAreDrawn() throws Exception
	{
		WhiteboardContext context = new WhiteboardContext(true, false);
		// registerIntrinsicObjects fills the template registry that factory reads, so it must run
		// before any tool is made.
		InitializeWhiteboard.registerIntrinsicObjects(context);
		ScreenModel screen = context.getDataModel().getPublicScreens().getScreenDelegate();

		RectangleToolModel box = (RectangleToolModel) factory(context, "RectangleTool").toolFactory(screen, screen,
			null, false);
		box.setLocation(10, 10);
		// The box covers 10..40 on both axes, so the probe at (25, 25) falls in its middle.
		box.setSize(30, 30);
		box.getFillColor().setColor(Color.green, 255);
		screen.add(box);

		ImageToolModel image = (ImageToolModel) factory(context, "ImageTool").toolFactory(screen, screen, null, false);
		image.getImage().setMediaData(MediaItem.fromContent("image/png", png(Color.red, 20, 20)));
		// The probe at (70, 20) lies 10 pixels into this 20 by 20 red image placed at (60, 10).
		image.setLocation(60, 10);
		image.setSize();
		image.setFrameVisible(false);
		screen.add(image);

		ImageToolModel backgroundImage = (ImageToolModel) factory(context, "ImageTool").toolFactory(screen, screen,
			null, false);
		backgroundImage.getImage().setMediaData(MediaItem.fromContent("image/png", png(Color.blue, 100, 100)));
		backgroundImage.setSize();
		backgroundImage.setFrameVisible(false);
		screen.add(backgroundImage);
		// The blue image is selected before the Background template is called, and the tool that
		// call returns is not kept; the blue probe at (50, 50) lies outside every other shape.
		screen.selectTool(backgroundImage);
		factory(context, "Background").toolFactory(screen, screen, null, false);

		TextEditorToolModel text = (TextEditorToolModel) factory(context, "TextEditorTool").toolFactory(screen, screen,
			null, false);
		text.setLocation(10, 60);
		text.setSize(80, 30);
		// The white fill makes any glyph pixel darker than its surroundings, which textInk relies
		// on; the box spans 10..90 by 60..90, and textInk scans 12..87 by 62..87, two pixels
		// inside it.
		text.getFillColor().setColor(Color.white, 255);
		text.getText().setText("WWWW");
		screen.add(text);

		PointerToolModel pointer = (PointerToolModel) factory(context, "PointerTool").toolFactory(screen, screen, null,
			false);
		pointer.getPointerImageAttribute().setMediaData(MediaItem.fromContent("image/png", png(Color.magenta, 5, 5)));
		// The 5 by 5 magenta pointer image spans 90..95, so the probe at (92, 92) is inside it.
		pointer.setLocation(90, 90);
		pointer.setSize(5, 5);
		screen.add(pointer);

		EllipseToolModel ellipse = (EllipseToolModel) factory(context, "EllipseTool").toolFactory(screen, screen, null,
			false);
		ellipse.setLocation(110, 10);
		// The ellipse spans 110..150 by 10..50, so the probe at (130, 30) is its centre.
		ellipse.setSize(40, 40);
		ellipse.setFilled(true);
		ellipse.getColor().setColor(Color.orange, 255);
		screen.add(ellipse);

		PenToolModel pen = (PenToolModel) factory(context, "PenTool").toolFactory(screen, screen, null, false);
		pen.setLocation(110, 70);
		pen.getStroke().setStroke(6.0f, 1, 1, 10.0f, null, 0.0f);
		pen.getColor().setColor(Color.cyan, 255);
		// The probe at (130, 70) lies midway along the segment from (110, 70) to (150, 70).
		pen.addPoint(110, 70);
		pen.addPoint(150, 70);
		screen.add(pen);

		// The region 0, 0, 160, 100 covers every tool; the ellipse and the pen both end at x 150.
		BufferedImage drawn = (BufferedImage) ImageWriterGraphics.processToolToImage(screen.getScreenName(),
			screen.iterateTools(), 0, 0, 160, 100, true, null, null);
		assertEquals(Color.green.getRGB(), drawn.getRGB(25, 25));
		assertEquals(Color.red.getRGB(), drawn.getRGB(70, 20));
		assertEquals(Color.blue.getRGB(), drawn.getRGB(50, 50));
		assertEquals(Color.magenta.getRGB(), drawn.getRGB(92, 92));
		assertEquals(Color.orange.getRGB(), drawn.getRGB(130, 30));
		assertEquals(Color.cyan.getRGB(), drawn.getRGB(130, 70));
		// Only the low 24 bits are compared, so alpha is ignored; the check passes once any pixel
		// in the text box is darker than white.
		assertNotEquals(Color.white.getRGB() & 0xffffff, textInk(drawn) & 0xffffff);
	}

	@Test
	void penLineDrawnUpAndLeftStaysInsideItsBounds()
	{
		WhiteboardContext context = new WhiteboardContext(true, false);
		InitializeWhiteboard.registerIntrinsicObjects(context);
		ScreenModel screen = context.getDataModel().getPublicScreens().getScreenDelegate();
		PenToolModel pen = (PenToolModel) factory(context, "PenTool").toolFactory(screen, screen, null, false);
		pen.setLocation(100, 100);
		pen.addPoint(100, 100);
		pen.addPoint(80, 90);
		pen.addPoint(120, 130);
		// From the points (100, 100), (80, 90) and (120, 130), the minimum x is 80 and the minimum
		// y is 90, and the maximums are 120 and 130, giving a 40 by 40 rectangle at (80, 90).
		assertEquals(new Rectangle(80, 90, 40, 40), pen.getBounds());
	}

	/**
	 * Returns the registered template, not a new tool, so callers still call toolFactory on it;
	 * the cast throws ClassCastException if another kind of object is registered under that name.
	 */
	static AbstractToolModel factory(WhiteboardContext context, String kind)
	{
		return (AbstractToolModel) context.getTemplateRegistry().getTemplate(kind);
	}

	/** The darkest pixel inside the text box. */
	static int textInk(BufferedImage drawn)
	{
		// Starts from white, so white is returned when no pixel is darker, and the final assertion
		// in toolsAreDrawn then fails.
		int darkest = Color.white.getRGB();
		for (int x = 12; x < 88; x++)
		{
			for (int y = 62; y < 88; y++)
			{
				// Only the lowest byte, the blue channel, is compared; on the white fill any dark
				// glyph pixel has a lower value there.
				if ((drawn.getRGB(x, y) & 0xff) < (darkest & 0xff))
				{
					darkest = drawn.getRGB(x, y);
				}
			}
		}
		return darkest;
	}
}
