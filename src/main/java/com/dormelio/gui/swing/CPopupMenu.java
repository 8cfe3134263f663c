package com.dormelio.gui.swing;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JPopupMenu;

/**
 * A popup menu that remembers where it was opened, so its actions can work at that spot.
 */
public class CPopupMenu extends JPopupMenu
{
	private static final long serialVersionUID = 1L;

	/** Where the menu was last opened, in the invoker's coordinates. */
	private Point mLocation = null;

	/**
	 * A menu without title.
	 */
	public CPopupMenu()
	{
	}

	/**
	 * @param label the menu's title
	 */
	public CPopupMenu(String label)
	{
		super(label);
	}

	/**
	 * Open the menu and remember the spot.
	 */
	@Override
	public void show(Component invoker, int x, int y)
	{
		mLocation = new Point(x, y);
		super.show(invoker, x, y);
	}

	/**
	 * @return where the menu was last opened, in the invoker's coordinates; null before the first
	 *         {@link #show(Component, int, int)}
	 */
	public Point getMLocation()
	{
		return mLocation == null ? null : new Point(mLocation);
	}
}
