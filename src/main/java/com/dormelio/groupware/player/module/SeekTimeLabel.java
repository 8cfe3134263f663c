package com.dormelio.groupware.player.module;

import javax.swing.JLabel;

/**
 * Shows the time left to play as hours, minutes and seconds.
 */
public class SeekTimeLabel extends JLabel
{
	/**
	 * Shows the time left.
	 *
	 * @param seconds the seconds left
	 */
	public void setSecondsRemaining(long seconds)
	{
		setText(String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
	}
}
