package com.dormelio.groupware.imps;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * A component that shows its content scaled and can paint it unscaled (for capture or print).
 */
public interface ScalableComponent
{
	/** @return the size of the content, unscaled */
	Dimension getUnscaledSize();

	/** @return the horizontal scale the content is shown at */
	double getScaleFactorX();

	/** @return the vertical scale the content is shown at */
	double getScaleFactorY();

	/** Paints the content unscaled. */
	void paintUnscaled(Graphics g);
}
