package com.dormelio.groupware.whiteboard.module.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A document filter that lets in digits only, up to a number of characters.
 */
public class SizedNumericFilter extends DocumentFilter
{
	private final int maxLength;

	/**
	 * @param maxLength the most characters the document may hold
	 */
	public SizedNumericFilter(int maxLength)
	{
		this.maxLength = maxLength;
	}

	@Override
	public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
		throws BadLocationException
	{
		replace(fb, offset, 0, text, attr);
	}

	@Override
	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
		throws BadLocationException
	{
		String digits = (text == null) ? "" : text;
		if (!digits.chars().allMatch(Character::isDigit)
			|| fb.getDocument().getLength() - length + digits.length() > maxLength)
		{
			return;
		}
		fb.replace(offset, length, digits, attrs);
	}
}
