package com.dormelio.gui.component;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;

/**
 * Tool-bar styling for a button: its border and background are drawn only while the mouse is over
 * it, while it is pressed, or while it is selected.
 */
public class RollOverBehavior
{
	/**
	 * No instances.
	 */
	private RollOverBehavior()
	{
	}

	/**
	 * Give a button the roll-over styling.
	 *
	 * @param btn the button
	 */
	public static void install(final AbstractButton btn)
	{
		btn.setRolloverEnabled(true);
		// The button passes on every change of its model's rollover, pressed and selected state.
		btn.addChangeListener(e -> update(btn));
		update(btn);
	}

	/**
	 * Draw the button's border and background when it is hovered, pressed or selected.
	 */
	private static void update(AbstractButton btn)
	{
		ButtonModel m = btn.getModel();
		boolean show = (m.isRollover() && btn.isEnabled()) || m.isPressed() || m.isSelected();
		if (btn.isBorderPainted() != show)
			btn.setBorderPainted(show);
		if (btn.isContentAreaFilled() != show)
			btn.setContentAreaFilled(show);
	}
}
