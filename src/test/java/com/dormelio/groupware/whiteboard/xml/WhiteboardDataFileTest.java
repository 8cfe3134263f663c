package com.dormelio.groupware.whiteboard.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelio.groupware.whiteboard.InitializeWhiteboard;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.ScreenName;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.MediaItem;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.groupware.whiteboard.dataModel.WhiteboardModel;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.groupware.whiteboard.tools.BackgroundTool;
import com.dormelio.groupware.whiteboard.tools.EllipseToolModel;
import com.dormelio.groupware.whiteboard.tools.ImageToolModel;
import com.dormelio.groupware.whiteboard.tools.PenToolModel;
import com.dormelio.groupware.whiteboard.tools.RectangleToolModel;
import com.dormelio.groupware.whiteboard.tools.TextEditorToolModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * A whiteboard with several screens and tools is written to a file, read back into
 * another whiteboard, and written again the same.
 */
@Timeout(30)
class WhiteboardDataFileTest
{
	/** Counts progress; the writer needs one. */
	static class Progress implements ProgressUpdate
	{
		int value;
		int maximum;

		public void setFilename(String name)
		{
		}

		public void setMaximum(int value)
		{
			maximum = value;
		}

		public int getMaximum()
		{
			return maximum;
		}

		public void incrementMaximum(int increment)
		{
			maximum += increment;
		}

		public int getValue()
		{
			return value;
		}

		public void setValue(int value)
		{
			this.value = value;
		}

		public void setValue(WBElement element)
		{
		}
	}

	static WhiteboardContext newBoard()
	{
		WhiteboardContext context = new WhiteboardContext(true, false);
		InitializeWhiteboard.registerIntrinsicObjects(context);
		return context;
	}

	static AbstractToolModel newTool(WhiteboardContext context, ScreenModel screen, String kind)
	{
		AbstractToolModel template = (AbstractToolModel) context.getTemplateRegistry().getTemplate(kind);
		return template.toolFactory(screen, screen, null, false);
	}

	static byte[] png(Color color) throws Exception
	{
		BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 4; x++)
		{
			for (int y = 0; y < 3; y++)
			{
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Builds two screens (one nested) with pen, box, ellipse, text, image and background. */
	static ScreenRoot buildBoard(WhiteboardContext context) throws Exception
	{
		ScreenRoot root = context.getDataModel().getPublicScreens();
		ScreenModel first = root.getScreenDelegate();
		ScreenModel second = ActionUtilities.createScreen(new ScreenName(context, "Second", false), context,
			new Dimension(800, 600), root, 1, false);
		ScreenModel nested = ActionUtilities.createScreen(null, context, null, second, 0, false);

		PenToolModel pen = (PenToolModel) newTool(context, first, "PenTool");
		JPanel source = new JPanel();
		pen.creationMouseEvent(new MouseEvent(source, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, false));
		pen.creationMouseEvent(new MouseEvent(source, MouseEvent.MOUSE_DRAGGED, 0, 0, 30, 25, 1, false));
		pen.creationMouseEvent(new MouseEvent(source, MouseEvent.MOUSE_DRAGGED, 0, 0, 50, 12, 1, false));
		first.add(pen);

		RectangleToolModel box = (RectangleToolModel) newTool(context, first, "RectangleTool");
		box.setLocation(100, 100);
		box.setSize(40, -20);
		box.getFillColor().setColor(Color.yellow, 128);
		first.add(box);

		EllipseToolModel ellipse = (EllipseToolModel) newTool(context, second, "EllipseTool");
		ellipse.creationMouseEvent(new MouseEvent(source, MouseEvent.MOUSE_PRESSED, 0, 0, 200, 200, 1, false));
		ellipse.creationMouseEvent(new MouseEvent(source, MouseEvent.MOUSE_DRAGGED, MouseEvent.SHIFT_DOWN_MASK, 0, 230,
			210, 1, false));
		ellipse.getStroke().setStroke(4.0f, 0, 0, 10.0f, new float[] {5.0f, 3.0f}, 1.0f);
		second.add(ellipse);

		TextEditorToolModel text = (TextEditorToolModel) newTool(context, nested, "TextEditorTool");
		text.setLocation(5, 5);
		text.setSize(200, 50);
		text.getText().setText("Hello <whiteboard> & \"friends\"\nsecond line");
		nested.add(text);

		ImageToolModel image = (ImageToolModel) newTool(context, second, "ImageTool");
		image.getImage().setMediaData(MediaItem.fromContent("image/png", png(Color.red)));
		image.setLocation(300, 300);
		image.setSize();
		second.add(image);

		ImageToolModel backgroundImage = (ImageToolModel) newTool(context, first, "ImageTool");
		backgroundImage.getImage().setMediaData(MediaItem.fromContent("image/png", png(Color.blue)));
		backgroundImage.setSize();
		first.add(backgroundImage);
		first.selectTool(backgroundImage);
		newTool(context, first, "Background");
		return root;
	}

	@Test
	void writtenFileReadsBackEqual(@TempDir File dir) throws Exception
	{
		WhiteboardContext context = newBoard();
		ScreenRoot root = buildBoard(context);
		assertTrue(ActionUtilities.getFirstBackground(root.getScreenDelegate()) instanceof BackgroundTool);

		File file = new File(dir, "board.wbd");
		assertTrue(new WhiteboardDataFile(context).writeData(file, new ScreenModel[] {root}, new Progress()));
		String written = new String(Files.readAllBytes(file.toPath()), "UTF-8");

		WhiteboardContext other = newBoard();
		WhiteboardDataFile reader = new WhiteboardDataFile(other);
		try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file)))
		{
			assertTrue(reader.readDataStream(in));
		}
		WhiteboardModel model = reader.processJDOM(reader, other, new Progress());

		assertEquals(2, model.getScreenCount());
		ScreenModel second = model.getScreenAt(1);
		assertEquals("Second", second.getScreenName());
		assertEquals(new Dimension(800, 600), second.getScreenSize());
		assertEquals(1, second.getScreenCount());
		assertEquals(3, model.getScreenAt(0).getToolCount());
		assertTrue(model.getScreenAt(0).iterateTools().next() instanceof BackgroundTool);
		ImageToolModel image = (ImageToolModel) second.getToolNodeAt(1);
		assertNotNull(image.getImage().getImage());
		assertEquals(Color.red.getRGB(), ((BufferedImage) image.getImage().getImage()).getRGB(1, 1));

		String rewritten = new WhiteboardDataFile(other).writeToString(new ScreenModel[] {model}, new Progress());
		assertEquals(written.trim(), rewritten.trim());
	}

	@Test
	void escapedTextUnescapesToItself()
	{
		for (String text : new String[] {"x&#65;y", "a\u0001b", "plain & simple"})
		{
			assertEquals(text, XMLUtils.unescapeXMLUnicode(XMLUtils.escapeXMLUnicode(text)));
		}
	}
}
