package com.dormelio.util.image;

import java.awt.Dimension;

/**
 * Gives the size that auto-scaled images are fitted into.
 */
public interface SizeProvider
{
	/**
	 * @return the current target size
	 */
	Dimension getSize();
}
