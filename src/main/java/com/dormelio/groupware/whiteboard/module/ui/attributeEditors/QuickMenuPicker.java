package com.dormelio.groupware.whiteboard.module.ui.attributeEditors;

import com.dormelio.util.event.ListenerRegistry;
import com.dormelio.util.event.ThrowableListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A button that drops down a menu of choices and shows the one selected (its icon and text).
 * Each change of the selection is told to the change listeners.
 */
public class QuickMenuPicker extends JButton
{
	private final JPopupMenu menu = new JPopupMenu();

	private final ListenerRegistry<ChangeListener> changeListeners;

	private JMenuItem selected;

	/**
	 * @param throwableListener told of what a change listener throws
	 */
	public QuickMenuPicker(ThrowableListener throwableListener)
	{
		changeListeners = new ListenerRegistry<>(throwableListener);
		addActionListener(e -> menu.show(this, 0, getHeight()));
	}

	/**
	 * Adds a choice.
	 *
	 * @param text its text, or null to take it from {@link #getItemText}
	 * @param icon its icon, or null
	 * @return the menu item of the choice
	 */
	public JMenuItem add(String text, Icon icon)
	{
		JMenuItem item = new JMenuItem(text, icon);
		item.addActionListener(e -> setSelectedItem(item));
		menu.add(item);
		return item;
	}

	/** @return the choice selected, or null */
	public JMenuItem getSelectedItem()
	{
		return selected;
	}

	/**
	 * Selects a choice, or none.
	 *
	 * @param item the menu item of the choice, or null
	 */
	public void setSelectedItem(JMenuItem item)
	{
		if (item == selected)
		{
			return;
		}
		selected = item;
		setIcon((item == null) ? null : item.getIcon());
		setText((item == null) ? null : getItemText(item));
		ChangeEvent event = new ChangeEvent(this);
		changeListeners.fire(l -> l.stateChanged(event));
	}

	/**
	 * @return the text shown for a choice; by default the item's own
	 */
	protected String getItemText(JMenuItem item)
	{
		return item.getText();
	}

	/** Adds a listener for changes of the selection. */
	public void addChangeListener(ChangeListener listener)
	{
		if (changeListeners == null)
		{
			super.addChangeListener(listener);
			return;
		}
		changeListeners.add(listener);
	}
}
