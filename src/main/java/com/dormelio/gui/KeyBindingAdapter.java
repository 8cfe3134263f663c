package com.dormelio.gui;

import com.dormelio.util.log.LogSupport;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Binds application-wide keyboard shortcuts: a bound key stroke runs its action whichever window
 * of the application has the focus.
 */
public class KeyBindingAdapter
{
	/**
	 * Bind a key stroke to an action. The action runs on the event thread when the key stroke is
	 * typed and the action is enabled; the key event is then consumed.
	 *
	 * @param actionName the action command handed to the action
	 * @param action the action
	 * @param keystroke the key stroke in {@link KeyStroke#getKeyStroke(String)} form, e.g.
	 *            "ctrl shift S"
	 */
	public void bind(final String actionName, final Action action, String keystroke)
	{
		final KeyStroke stroke = keystroke == null ? null : KeyStroke.getKeyStroke(keystroke);
		if (stroke == null)
		{
			LogSupport.message(this, "bind", "Invalid key stroke \"" + keystroke + "\" for " + actionName);
			return;
		}
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher()
		{
			@Override
			public boolean dispatchKeyEvent(KeyEvent e)
			{
				if (!stroke.equals(KeyStroke.getKeyStrokeForEvent(e)) || !action.isEnabled())
					return false;
				action.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, actionName,
						e.getWhen(), e.getModifiersEx()));
				e.consume();
				return true;
			}
		});
	}
}
