package com.dormelio.gui.textparser;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;

/**
 * A styled document that can show the smileys typed into it as pictures (see {@link TextParser}).
 * A smiley is held as one character carrying the picture, followed by
 * {@link #getSmileySpacePadding(String)} padding spaces; {@link #getRawText()} gives the text as
 * typed.
 */
public class TextParserStyledDocument extends DefaultStyledDocument
{
	private static final long serialVersionUID = 1L;

	/** Attribute key of the padding spaces after a smiley. */
	private static final String PADDING = "smileyPadding";

	/** True to turn smileys in inserted text into pictures. */
	private final boolean parseSmileys;

	/**
	 * @param parseSmileys true to turn smileys in inserted text into pictures
	 */
	public TextParserStyledDocument(boolean parseSmileys)
	{
		this.parseSmileys = parseSmileys;
	}

	/**
	 * Insert text, turning its smileys into pictures when smiley parsing is on.
	 */
	@Override
	public void insertString(int offset, String text, AttributeSet attr) throws BadLocationException
	{
		if (attr != null && (attr.isDefined(TextParser.SMILEY) || attr.isDefined(PADDING)))
		{
			SimpleAttributeSet plain = new SimpleAttributeSet(attr);
			plain.removeAttribute(TextParser.SMILEY);
			plain.removeAttribute(PADDING);
			attr = plain;
		}
		if (!parseSmileys || text == null)
		{
			superInsertString(offset, text, attr);
			return;
		}
		int start = 0;
		for (int i = 0; i < text.length(); i++)
		{
			String pattern = TextParser.smileyAt(text, i);
			if (pattern == null)
				continue;
			superInsertString(offset, text.substring(start, i), attr);
			offset += i - start;

			SimpleAttributeSet smiley = new SimpleAttributeSet(attr == null ? SimpleAttributeSet.EMPTY : attr);
			smiley.addAttributes(TextParser.getSmiley(pattern));
			superInsertString(offset++, " ", smiley);
			int pad = getSmileySpacePadding(pattern);
			if (pad > 0)
			{
				SimpleAttributeSet padding = new SimpleAttributeSet(attr == null ? SimpleAttributeSet.EMPTY : attr);
				padding.addAttribute(PADDING, Boolean.TRUE);
				superInsertString(offset, " ".repeat(pad), padding);
				offset += pad;
			}
			i += pattern.length() - 1;
			start = i + 1;
		}
		superInsertString(offset, text.substring(start), attr);
	}

	/**
	 * Insert text as it is, without looking for smileys.
	 *
	 * @param offset where to insert
	 * @param text the text
	 * @param attr its attributes
	 * @throws BadLocationException if the offset is not in the document
	 */
	public void superInsertString(int offset, String text, AttributeSet attr) throws BadLocationException
	{
		super.insertString(offset, text, attr);
	}

	/**
	 * The text as typed: each smiley picture gives its pattern, padding is left out.
	 *
	 * @return the text
	 */
	public String getRawText()
	{
		StringBuilder sb = new StringBuilder(getLength());
		readLock();
		try
		{
			int pos = 0;
			while (pos < getLength())
			{
				Element run = getCharacterElement(pos);
				int end = Math.min(run.getEndOffset(), getLength());
				AttributeSet a = run.getAttributes();
				Object pattern = a.getAttribute(TextParser.SMILEY);
				if (pattern != null)
				{
					for (int i = pos; i < end; i++)
						sb.append(pattern);
				}
				else if (a.getAttribute(PADDING) == null)
					sb.append(getText(pos, end - pos));
				pos = end;
			}
		}
		catch (BadLocationException e)
		{
			throw new IllegalStateException(e);
		}
		finally
		{
			readUnlock();
		}
		return sb.toString();
	}

	/**
	 * The number of spaces put after a smiley picture, so it takes about the room of its text.
	 *
	 * @param smileyPattern the smiley's text
	 * @return the number of spaces; none here
	 */
	protected int getSmileySpacePadding(String smileyPattern)
	{
		return 0;
	}
}
