package com.dormelio.gui.swing;

import javax.swing.JMenu;

/**
 * The menu class of the client's windows.
 */
public class CMenu extends JMenu
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param text the menu's label
	 */
	public CMenu(String text)
	{
		super(text);
	}
}
