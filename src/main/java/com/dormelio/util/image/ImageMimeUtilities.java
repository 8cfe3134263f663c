package com.dormelio.util.image;

import com.dormelio.platform.Platform;

import java.io.File;

import javax.imageio.ImageIO;

/**
 * Tells which MIME types are images that can be loaded.
 */
public class ImageMimeUtilities
{
	private ImageMimeUtilities()
	{
	}

	/**
	 * @param mimeType a MIME type
	 * @return true if an image decoder exists for the type, or it is a PICT
	 */
	public static boolean isValidImageMimeType(String mimeType)
	{
		return (mimeType != null)
			&& (ImageIO.getImageReadersByMIMEType(mimeType).hasNext() || PICTImporter.isPICT(mimeType));
	}

	/**
	 * @param file a file
	 * @return true if the MIME type of the file's name is a valid image type
	 */
	public static boolean isValidImageMimeFile(File file)
	{
		return isValidImageMimeType(Platform.getMimeType(file.getName()));
	}
}
