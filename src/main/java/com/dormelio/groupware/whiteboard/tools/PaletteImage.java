package com.dormelio.groupware.whiteboard.tools;

/**
 * An image offered on a palette for making image tools.
 */
public interface PaletteImage
{
	/** @return the name of the image */
	String getImageName();

	/** @return the description (tool tip) of the image */
	String getImageDescription();
}
