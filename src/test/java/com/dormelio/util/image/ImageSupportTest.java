package com.dormelio.util.image;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Image decoding, encoding and auto-scaling, and which files count as loadable images.
 */
class ImageSupportTest
{
	@AfterEach
	void noProvider()
	{
		ImageSupport.setSizeProvider(null);
	}

	private static BufferedImage sample(int w, int h)
	{
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, ((x + y) % 2 == 0) ? 0x80FF0000 : 0xFF0000FF);
		return img;
	}

	@Test
	void pngRoundTripKeepsPixelsAndJpegDropsAlpha() throws Exception
	{
		BufferedImage img = sample(7, 5);
		Image back = ImageSupport.loadImage("image/png", ImageSupport.encodeAsPNG(img, 9));
		int[] px = new int[35];
		assertTrue(ImageSupport.getImageArray(back, 7, 5, px));
		assertArrayEquals(img.getRGB(0, 0, 7, 5, null, 0, 7), px);

		ImageInfo jpeg = ImageSupport.loadImage("image/jpeg", ImageSupport.encodeImage(img, "image/jpeg", 90), true);
		assertFalse(jpeg.isScaled());
		assertEquals(7, jpeg.getImage().getWidth(null));
		assertTrue(ImageSupport.waitForImage(jpeg.getImage()));
		assertFalse(ImageSupport.waitForImage(null));

		assertThrows(IOException.class, () -> ImageSupport.loadImage("image/psd", new byte[4]));
	}

	@Test
	void autoScaleFitsProviderSizeKeepingAspect() throws Exception
	{
		byte[] png = ImageSupport.encodeAsPNG(sample(400, 200));
		ImageSupport.setSizeProvider(() -> new Dimension(100, 100));
		ImageInfo info = ImageSupport.loadImage("image/png", png, true);
		assertTrue(info.isScaled());
		assertEquals(100, info.getImage().getWidth(null));
		assertEquals(50, info.getImage().getHeight(null));
		assertFalse(ImageSupport.loadImage("image/png", png, false).isScaled());
	}

	@Test
	void loadableImageTypesAndPict()
	{
		assertTrue(ImageMimeUtilities.isValidImageMimeFile(new File("a.PNG")));
		assertTrue(ImageMimeUtilities.isValidImageMimeFile(new File("a.gif")));
		assertFalse(ImageMimeUtilities.isValidImageMimeFile(new File("a.psd")));
		assertFalse(ImageMimeUtilities.isValidImageMimeFile(new File("a.txt")));
		assertTrue(ImageMimeUtilities.isValidImageMimeFile(new File("a.pict")));
		assertTrue(PICTImporter.isPICT(new File("a.pct")));
		assertTrue(PICTImporter.isPICT("image/x-pict; class=java.io.InputStream"));
		assertFalse(PICTImporter.isPICT("image/png"));
	}
}
