/*
 * Holds one text size and notifies registered listeners when it changes. Sizes arrive as strings,
 * and checkBounds clamps them to 8–48, with null or unparseable input giving 12.
 * setCurrentFontSize fires only when the value actually differs, and adding, removing and firing
 * all lock the same listener list.
 */
package com.dormelio.groupware.notes.module.text;

import com.dormelio.groupware.notes.module.event.FontSizeChangeEvent;
import com.dormelio.groupware.notes.module.event.FontSizeChangeListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NotesResizableText implements ResizeableText
{
	private int currentFontSize = 12;

	private List fontSizeListeners = new ArrayList();

	/**
	 * @see com.dormelio.groupware.notes.module.text.ResizeableText#getTextSize()
	 */
	public int getTextSize()
	{
		return currentFontSize;
	}
	
	private void setCurrentFontSize(int size)
	{
		if (currentFontSize != size)
		{
			currentFontSize = size;
			fireFontChangeEvent();
		}
	}


	/**
	 * @see com.dormelio.groupware.notes.module.text.ResizeableText#setDefaultTextSize()
	 */
	public void setDefaultTextSize()
	{
		setTextSize(Integer.toString(12));
	}

	/**
	 * @see com.dormelio.groupware.notes.module.text.ResizeableText#setTextSize(java.lang.String)
	 */
	public void setTextSize(String size)
	{
		int iSize = checkBounds(size);
		setCurrentFontSize(iSize);
	}

	private int checkBounds(String size)
	{
		int fontSize = 12;
		if (size != null)
		{
			try
			{
				fontSize = Integer.parseInt(size);

				// Out-of-range values are clamped, not rejected: "6" gives 8 and "72" gives 48.
				if (fontSize < 8) fontSize = 8;
				else if (fontSize > 48) fontSize = 48;
			}
			catch (NumberFormatException nfe)
			{
				// A non-number such as "large" becomes 12 rather than keeping the current size.
				fontSize = 12;
			}
		}

		return fontSize;
	}

	/**
	 * @see com.dormelio.groupware.notes.module.text.ResizeableText#addFontSizeListener(com.dormelio.groupware.notes.module.event.FontSizeChangeListener)
	 */
	public void addFontSizeListener(FontSizeChangeListener l)
	{
		// Even for a null listener, the current size is still re-sent below to every registered
		// listener, not only the new one.
		if (l != null)
		{
			synchronized (fontSizeListeners)
			{
				fontSizeListeners.add(l);
			}
		}
		
		/**
		 * Make sure the listener is up to date with any font size changes
		 */
		fireFontChangeEvent();
	}

	/**
	 * @see com.dormelio.groupware.notes.module.text.ResizeableText#removeFontSizeListener(com.dormelio.groupware.notes.module.event.FontSizeChangeListener)
	 */
	public void removeFontSizeListener(FontSizeChangeListener l)
	{
		if (l != null)
		{
			synchronized (fontSizeListeners)
			{
				fontSizeListeners.remove(l);
			}
		}
	}
	
	private void fireFontChangeEvent()
	{
		// The lock is held for the whole loop, so adds and removes from other threads wait until
		// every listener has been told.
		synchronized (fontSizeListeners)
		{
			FontSizeChangeEvent e = new FontSizeChangeEvent(this);
			e.setFontSize(currentFontSize);

			Iterator it = fontSizeListeners.iterator();

			while (it.hasNext())
			{
				FontSizeChangeListener changeListener = (FontSizeChangeListener) it.next();
				changeListener.fontSizeChanged(e);
			}
		}
	}
}
