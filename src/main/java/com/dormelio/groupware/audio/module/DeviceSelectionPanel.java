package com.dormelio.groupware.audio.module;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A panel for choosing an audio device, to be placed in a dialog. The back end builds its content
 * in {@link #setup} into {@link #selectionPanel} (or replaces that panel); the dialog calls
 * {@link #apply()} when its OK button is pressed.
 */
public abstract class DeviceSelectionPanel extends JPanel
{
	/** The panel holding the back end's controls. */
	protected JPanel selectionPanel = new JPanel();

	/**
	 * Builds the panel by calling {@link #setup}.
	 *
	 * @param okBtn the OK button of the dialog
	 * @param selectionAL told when the user changes the selection
	 */
	public DeviceSelectionPanel(JButton okBtn, ActionListener selectionAL)
	{
		super(new BorderLayout());
		setup(okBtn, selectionAL);
		add(selectionPanel, BorderLayout.CENTER);
	}

	/**
	 * Fills {@link #selectionPanel} with the controls for choosing the device.
	 *
	 * @param okBtn the OK button of the dialog, enabled while a device is selected
	 * @param selectionAL told when the user changes the selection
	 */
	public abstract void setup(JButton okBtn, ActionListener selectionAL);

	/** Makes the selected device the one used. */
	public abstract void apply();
}
