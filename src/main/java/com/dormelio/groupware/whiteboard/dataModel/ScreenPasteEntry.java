package com.dormelio.groupware.whiteboard.dataModel;

/**
 * Where pasted or new screens go: under a screen, from an index on.
 */
public class ScreenPasteEntry
{
	/** The parent screen. */
	public ScreenModel screen;

	/** The position of the next screen among the parent's screens. */
	public int index;

	/**
	 * @param screen the parent screen
	 * @param index the position of the first screen
	 */
	public ScreenPasteEntry(ScreenModel screen, int index)
	{
		this.screen = screen;
		this.index = index;
	}
}
