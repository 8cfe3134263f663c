package com.dormelio.util.image;

import java.awt.Image;

/**
 * A decoded image and whether it was scaled down while loading.
 */
public class ImageInfo
{
	private final Image image;
	private final boolean scaled;

	ImageInfo(Image image, boolean scaled)
	{
		this.image = image;
		this.scaled = scaled;
	}

	/**
	 * @return the image
	 */
	public Image getImage()
	{
		return image;
	}

	/**
	 * @return true if the image is smaller than its encoded data
	 */
	public boolean isScaled()
	{
		return scaled;
	}
}
