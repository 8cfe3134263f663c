package com.dormelio.groupware.whiteboard.module;

import com.dormelio.groupware.whiteboard.dataModel.ImageWriterGraphics;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.util.image.ImageSupport;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes whiteboard screens to a PNG file: each screen that may be saved is drawn at its size,
 * the screens one below the other.
 */
public class ImageWhiteboardWriter
{
	private final String filename;

	private volatile boolean continueOperation = true;

	/**
	 * @param filename the PNG file to write
	 */
	public ImageWhiteboardWriter(String filename)
	{
		this.filename = filename;
	}

	/**
	 * Draws the screens and writes the file.
	 *
	 * @param screens the screens
	 * @param progress told of each tool drawn
	 * @throws IOException if the file cannot be written
	 */
	public void writeImage(ScreenModel[] screens, ProgressUpdate progress) throws IOException
	{
		int toolCount = 0;
		for (ScreenModel screen : screens)
		{
			toolCount += ScreenModel.toolCount(screen);
		}
		progress.setValue(0);
		progress.setMaximum(toolCount);
		List<Image> images = new ArrayList<Image>();
		int width = 1;
		int height = 0;
		for (int i = 0; i < screens.length && continueOperation; i++)
		{
			ScreenModel screen = screens[i];
			if (!screen.canSave())
			{
				continue;
			}
			Image image = ImageWriterGraphics.processToolToImage(screen.getScreenName(), screen.iterateTools(), 0, 0,
				screen.getScreenSize().width, screen.getScreenSize().height, true, null, progress);
			images.add(image);
			width = Math.max(width, image.getWidth(null));
			height += image.getHeight(null);
		}
		if (!continueOperation)
		{
			return;
		}
		BufferedImage all = new BufferedImage(width, Math.max(1, height), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = all.createGraphics();
		int y = 0;
		for (Image image : images)
		{
			g.drawImage(image, 0, y, null);
			y += image.getHeight(null);
		}
		g.dispose();
		try (OutputStream out = new FileOutputStream(filename))
		{
			out.write(ImageSupport.encodeAsPNG(all));
		}
	}

	/**
	 * Ends the writing: no further screen is drawn and no file is written.
	 */
	public void endOperation()
	{
		continueOperation = false;
	}
}
