package com.dormelio.gui.component;

import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * A toggle button styled for tool bars (see {@link RollOverBehavior}).
 */
public class CToolBarToggleButton extends JToggleButton
{
	private static final long serialVersionUID = 1L;

	/**
	 * A button without text or icon.
	 */
	public CToolBarToggleButton()
	{
		RollOverBehavior.install(this);
	}

	/**
	 * @param icon the icon shown
	 */
	public CToolBarToggleButton(Icon icon)
	{
		super(icon);
		RollOverBehavior.install(this);
	}
}
