package com.dormelio.gui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A plain text document that holds at most a given number of characters; an insert is cut to the
 * room left.
 */
public class FixedLengthDocument extends PlainDocument
{
	private static final long serialVersionUID = 1L;

	/** The most characters the document holds. */
	private final int maxLength;

	/**
	 * @param maxLength the most characters the document holds
	 */
	public FixedLengthDocument(int maxLength)
	{
		this.maxLength = maxLength;
	}

	/**
	 * Insert as much of the text as fits.
	 */
	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
	{
		if (str == null)
			return;
		int room = maxLength - getLength();
		if (room <= 0)
			return;
		if (str.length() > room)
			str = str.substring(0, room);
		super.insertString(offs, str, a);
	}
}
