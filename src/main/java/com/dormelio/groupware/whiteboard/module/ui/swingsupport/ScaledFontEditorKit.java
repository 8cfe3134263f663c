package com.dormelio.groupware.whiteboard.module.ui.swingsupport;

import javax.swing.text.ViewFactory;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * This class is exactly like an RTFEditorKit, except that it returns a
 * ScaledFontStyledDocument object from its createDefaultDocument() method,
 * and a ScaledFontViewFactory from its getViewFactory() method.
 */
public class ScaledFontEditorKit extends RTFEditorKit {

	/**
	 * One factory per kit, so getScaledFontViewFactory returns the same instance that creates the
	 * views whose fonts need updating.
	 */
	private ScaledFontViewFactory factory = new ScaledFontViewFactory();

	/**
	 * Create a ScaledFontStyledDocument.
	 */
	public ScaledFontStyledDocument createDefaultDocument() {
		// Smiley parsing is turned off for these documents.
		return new ScaledFontStyledDocument(false);
	}

    public ViewFactory getViewFactory() {
        return factory;
    }

    public ScaledFontViewFactory getScaledFontViewFactory() {
        return factory;
    }
}
