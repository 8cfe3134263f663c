package com.dormelio.util.image;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * Decodes, scales, converts and encodes images with javax.imageio.
 */
public class ImageSupport
{
	/** Tracker owner for images that load in the background. */
	private static final Component tracker = new Component()
	{
		private static final long serialVersionUID = 1L;
	};

	/** Target size of auto-scaled images; none until set. */
	private static volatile SizeProvider sizeProvider;

	private ImageSupport()
	{
	}

	/**
	 * Sets the size that {@link #loadImage(String, byte[], boolean)} fits images into.
	 *
	 * @param provider the size source, or null for no scaling
	 */
	public static void setSizeProvider(SizeProvider provider)
	{
		sizeProvider = provider;
	}

	/**
	 * Decodes an image.
	 *
	 * @param mimeType the MIME type of the data
	 * @param data the encoded image
	 * @return the image
	 * @throws IOException if no decoder of the type reads the data
	 */
	public static Image loadImage(String mimeType, byte[] data) throws IOException
	{
		Iterator<ImageReader> readers = ImageIO.getImageReadersByMIMEType(mimeType);
		if (!readers.hasNext())
			throw new IOException("No image decoder for " + mimeType);
		ImageReader reader = readers.next();
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data)))
		{
			reader.setInput(in, true, true);
			return reader.read(0);
		}
		finally
		{
			reader.dispose();
		}
	}

	/**
	 * Decodes an image and, if asked and a size provider is set, scales it down to fit that size
	 * with its aspect ratio kept.
	 *
	 * @param mimeType the MIME type of the data
	 * @param data the encoded image
	 * @param autoScale true to fit the image into the provider's size
	 * @return the image and whether it was scaled
	 * @throws IOException if no decoder of the type reads the data
	 */
	public static ImageInfo loadImage(String mimeType, byte[] data, boolean autoScale) throws IOException
	{
		Image image = loadImage(mimeType, data);
		SizeProvider provider = sizeProvider;
		if (!autoScale || (provider == null))
			return new ImageInfo(image, false);
		Dimension max = provider.getSize();
		int w = image.getWidth(null);
		int h = image.getHeight(null);
		double scale = Math.min((double) max.width / w, (double) max.height / h);
		if (scale >= 1.0)
			return new ImageInfo(image, false);
		int sw = Math.max(1, (int) Math.round(w * scale));
		int sh = Math.max(1, (int) Math.round(h * scale));
		return new ImageInfo(getScaledInstance(image, sw, sh, RenderingHints.VALUE_INTERPOLATION_BILINEAR, true), true);
	}

	/**
	 * Waits until an image is fully loaded.
	 *
	 * @param image the image
	 * @return true if it loaded without error; false for null, errors or an interrupt
	 */
	public static boolean waitForImage(Image image)
	{
		if (image == null)
			return false;
		if (image instanceof BufferedImage)
			return true;
		MediaTracker mt = new MediaTracker(tracker);
		mt.addImage(image, 0);
		try
		{
			mt.waitForID(0);
		}
		catch (InterruptedException ex)
		{
			Thread.currentThread().interrupt();
			return false;
		}
		return !mt.isErrorID(0);
	}

	/**
	 * Draws an image into a new BufferedImage of the given type, unless it already is one.
	 *
	 * @param image the image
	 * @param type a BufferedImage type such as {@link BufferedImage#TYPE_INT_RGB}
	 * @return the image as a BufferedImage of that type
	 */
	public static BufferedImage toBufferedImage(Image image, int type)
	{
		if ((image instanceof BufferedImage) && (((BufferedImage) image).getType() == type))
			return (BufferedImage) image;
		waitForImage(image);
		BufferedImage result = new BufferedImage(image.getWidth(null), image.getHeight(null), type);
		Graphics2D g = result.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return result;
	}

	/**
	 * Scales an image. With higherQuality the size is halved step by step down to the target,
	 * which keeps detail when shrinking by a large factor.
	 *
	 * @param image the image
	 * @param width the target width
	 * @param height the target height
	 * @param hint a {@link RenderingHints#KEY_INTERPOLATION} value
	 * @param higherQuality true for stepwise scaling
	 * @return the scaled image
	 */
	public static Image getScaledInstance(Image image, int width, int height, Object hint, boolean higherQuality)
	{
		BufferedImage result = toBufferedImage(image, BufferedImage.TYPE_INT_ARGB);
		int w = result.getWidth();
		int h = result.getHeight();
		do
		{
			w = (higherQuality && (w / 2 >= width)) ? w / 2 : width;
			h = (higherQuality && (h / 2 >= height)) ? h / 2 : height;
			BufferedImage step = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = step.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
			g.drawImage(result, 0, 0, w, h, null);
			g.dispose();
			result = step;
		}
		while ((w != width) || (h != height));
		return result;
	}

	/**
	 * Copies an image's pixels, as ARGB ints row by row, into an array.
	 *
	 * @param image the image
	 * @param width the width to copy
	 * @param height the height to copy
	 * @param pixels the array, at least width * height long
	 * @return true if all pixels were copied
	 * @throws InterruptedException if interrupted while waiting for the pixels
	 */
	public static boolean getImageArray(Image image, int width, int height, int[] pixels) throws InterruptedException
	{
		return new PixelGrabber(image, 0, 0, width, height, pixels, 0, width).grabPixels();
	}

	/**
	 * Encodes an image in the given type; JPEG takes the quality, other types their defaults.
	 * Only PNG keeps alpha.
	 *
	 * @param image the image
	 * @param mimeType the target MIME type
	 * @param quality JPEG quality, 0 to 100
	 * @return the encoded image
	 * @throws IOException if no encoder of the type exists
	 */
	public static byte[] encodeImage(Image image, String mimeType, int quality) throws IOException
	{
		if (mimeType.equals("image/jpeg"))
			return encodeAsJPEG(image, quality);
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByMIMEType(mimeType);
		if (!writers.hasNext())
			throw new IOException("No image encoder for " + mimeType);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int type = mimeType.equals("image/png") ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
		write(writers.next(), toBufferedImage(image, type), null, out);
		return out.toByteArray();
	}

	/**
	 * @param image the image
	 * @return the image as PNG with the default compression
	 */
	public static byte[] encodeAsPNG(BufferedImage image)
	{
		return encode("png", image, -1);
	}

	/**
	 * @param image the image
	 * @param level deflate level, 0 (none) to 9 (smallest)
	 * @return the image as PNG
	 */
	public static byte[] encodeAsPNG(Image image, int level)
	{
		return encode("png", toBufferedImage(image, BufferedImage.TYPE_INT_ARGB), 1.0f - level / 9.0f);
	}

	/**
	 * @param image the image; any alpha is dropped
	 * @param quality 0 (smallest) to 100 (best)
	 * @return the image as JPEG
	 */
	public static byte[] encodeAsJPEG(Image image, int quality)
	{
		return encode("jpeg", toBufferedImage(image, BufferedImage.TYPE_INT_RGB), quality / 100.0f);
	}

	/**
	 * Writes an image as a JPEG file.
	 *
	 * @param image the image; any alpha is dropped
	 * @param quality 0 (smallest) to 100 (best)
	 * @param file the file to write
	 * @throws IOException if the file cannot be written
	 */
	public static void saveAsJPEG(Image image, int quality, File file) throws IOException
	{
		byte[] data = encodeAsJPEG(image, quality);
		try (OutputStream out = new FileOutputStream(file))
		{
			out.write(data);
		}
	}

	/** Encodes with an explicit compression quality, or the writer's default when negative. */
	private static byte[] encode(String format, BufferedImage image, float compression)
	{
		ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
		ImageWriteParam param = null;
		if (compression >= 0)
		{
			param = writer.getDefaultWriteParam();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(compression);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			write(writer, image, param, out);
		}
		catch (IOException ex)
		{
			throw new UncheckedIOException(ex);
		}
		return out.toByteArray();
	}

	private static void write(ImageWriter writer, BufferedImage image, ImageWriteParam param, OutputStream out)
		throws IOException
	{
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(out))
		{
			writer.setOutput(ios);
			writer.write(null, new IIOImage(image, null, null), param);
		}
		finally
		{
			writer.dispose();
		}
	}
}
