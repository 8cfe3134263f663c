package com.dormelio.groupware.whiteboard.module.ui;

import java.awt.Insets;

import javax.swing.JButton;

/**
 * A small icon button of the whiteboard's status bar.
 */
public class WBButton extends JButton
{
	/**
	 * A button without border padding or focus painting.
	 */
	public WBButton()
	{
		setMargin(new Insets(1, 1, 1, 1));
		setFocusPainted(false);
	}
}
