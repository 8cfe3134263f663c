package com.dormelio.util.image;

import com.dormelio.platform.Platform;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * Mac PICT pictures: recognizes them and loads them through an image reader for the "pict"
 * format, when one is installed.
 */
public class PICTImporter
{
	private PICTImporter()
	{
	}

	/**
	 * @param mimeType a MIME type, parameters allowed
	 * @return true for image/pict or image/x-pict
	 */
	public static boolean isPICT(String mimeType)
	{
		if (mimeType == null)
			return false;
		String type = mimeType.split(";", 2)[0].trim().toLowerCase(Locale.ENGLISH);
		return type.equals("image/pict") || type.equals("image/x-pict");
	}

	/**
	 * @param file a file
	 * @return true if the file's name marks it as a PICT
	 */
	public static boolean isPICT(File file)
	{
		return isPICT(Platform.getMimeType(file.getName()));
	}

	/**
	 * @return true if PICT pictures can be loaded here
	 */
	public static boolean isSupported()
	{
		return ImageIO.getImageReadersByFormatName("pict").hasNext();
	}

	/**
	 * @param file a PICT file
	 * @return the picture, or null if no reader decodes it
	 * @throws IOException if the file cannot be read
	 */
	public static Image loadPICT(File file) throws IOException
	{
		return ImageIO.read(file);
	}
}
