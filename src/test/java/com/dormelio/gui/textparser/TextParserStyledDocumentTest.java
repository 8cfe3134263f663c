package com.dormelio.gui.textparser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.Test;

/**
 * Smileys typed into a parsing document become pictures with padding, and the raw text gives
 * them back as typed.
 */
class TextParserStyledDocumentTest
{
	@Test
	void smileysBecomePicturesAndRawTextIsAsTyped() throws Exception
	{
		TextParserStyledDocument doc = new TextParserStyledDocument(true)
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected int getSmileySpacePadding(String pattern)
			{
				return pattern.length() - 1;
			}
		};
		doc.insertString(0, "hi :-) there ;-)", null);
		assertEquals("hi     there    ", doc.getText(0, doc.getLength()));
		assertNotNull(StyleConstants.getIcon(doc.getCharacterElement(3).getAttributes()));
		assertEquals("hi :-) there ;-)", doc.getRawText());

		TextParserStyledDocument plain = new TextParserStyledDocument(false);
		plain.insertString(0, "hi :-)", null);
		assertEquals("hi :-)", plain.getRawText());
	}
}
