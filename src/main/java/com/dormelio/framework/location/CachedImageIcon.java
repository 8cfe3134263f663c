package com.dormelio.framework.location;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * One icon slot fed from feature images: the image is wrapped in an icon only when it differs
 * from the one last set.
 */
public class CachedImageIcon
{
	private final ImageSetter setter;
	private Image image;
	private boolean set;

	/**
	 * @param setter writes the icon into its slot
	 */
	public CachedImageIcon(ImageSetter setter)
	{
		this.setter = setter;
	}

	/**
	 * @param img the new image, or null to clear the slot
	 */
	public void set(Image img)
	{
		if (set && img == image)
		{
			return;
		}
		set = true;
		image = img;
		setter.setIcon(img == null ? null : new ImageIcon(img));
	}
}
