package com.dormelio.groupware.whiteboard.module.ui.swingsupport;

import com.dormelio.groupware.whiteboard.dataModel.DPoint;

import java.awt.Font;
import java.awt.geom.AffineTransform;

import javax.swing.text.AttributeSet;

public class ScaledFontStyledDocument
	extends TextEditorStyledDocument {

	public ScaledFontStyledDocument(boolean parseSmileys) {
		super(parseSmileys);
	}

	/**
	 * (1.0, 1.0) leaves fonts at their natural size.
	 */
	private DPoint scaleFactor = new DPoint(1.0, 1.0);

	/**
	 * Override the default getFont() implementation to return a font that has
	 * been scaled according to the <code>scaleFactor</code> set by setScaleFactor.
	 *
	 * @param attr AttributeSet describing the desired Font.
	 * @return A Font described by attr.
	 */
	public Font getFont(AttributeSet attr) {
		// For example, a factor of (2.0, 0.5) gives glyphs twice as wide and half as tall.
		// Existing views keep their old font until they re-read their attributes.
		return super.getFont(attr).deriveFont(AffineTransform.getScaleInstance(scaleFactor.getX(), scaleFactor.getY()));
	}

	/**
	 * Set the factor by which fonts will be scaled by getFont().
	 *
	 * @param newValue A DPoint whose x and y values will by applied to the font
	 * before it is returned by getFont().
	 */
	public void setScaleFactor(DPoint newValue) {
		scaleFactor = newValue;
	}
}
