package com.dormelio.groupware.audio.module.macosx;

import com.dormelio.gui.ModalDialog;
import com.dormelio.gui.component.MultilineLabel;
import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Lists the CoreAudio input devices for choosing the one an input unit records from; no selection
 * stands for the default device.
 */
public class AudioInputSelectionPanel extends JPanel
{
	private final I18n i18n = I18n.create(this);

	/** The unit whose device is chosen. */
	private final CoreAudioUnit unit;

	/** The devices. */
	private final JList<CoreAudioDevice> deviceList;

	/**
	 * Builds the list with the unit's device selected.
	 *
	 * @param unit the input unit
	 * @param okBtn the OK button of the dialog
	 * @param selectionAL told when the user changes the selection
	 */
	public AudioInputSelectionPanel(CoreAudioUnit unit, JButton okBtn, ActionListener selectionAL)
	{
		super(new BorderLayout());
		this.unit = unit;
		deviceList = new JList<CoreAudioDevice>(CoreAudioDevice.enumerateInputDevices());
		deviceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		deviceList.setSelectedValue(unit.getDevice(), true);
		deviceList.addListSelectionListener(e ->
		{
			if (!e.getValueIsAdjusting())
				selectionAL.actionPerformed(null);
		});
		JButton defaultBtn = new JButton(i18n.getString(
			StringsProperties.AUDIOINPUTSELECTIONPANEL_USEDEFAULTBTNNAME));
		defaultBtn.addActionListener(e -> deviceList.clearSelection());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttons.add(defaultBtn);
		add(new MultilineLabel(i18n.getString(
			StringsProperties.MACOSXAUDIOSUPPORT_INPUTSELECTMESSAGE)), BorderLayout.NORTH);
		add(new JScrollPane(deviceList), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		okBtn.setEnabled(true);
	}

	/**
	 * Makes the selected device, or the default one if none is selected, the unit's device; a
	 * failure is told to the user.
	 */
	public void apply()
	{
		CoreAudioDevice dev = deviceList.getSelectedValue();
		try
		{
			unit.setDevice(dev);
		}
		catch (RuntimeException x)
		{
			LogSupport.exception(this, "apply", x, false);
			ModalDialog.showMessageDialogAsync(-1, this,
				i18n.getString(StringsProperties.AUDIOINPUTSELECTIONPANEL_SELECTFAILEDMSG, dev),
				i18n.getString(StringsProperties.AUDIOINPUTSELECTIONPANEL_SELECTFAILEDTITLE),
				JOptionPane.ERROR_MESSAGE);
		}
	}
}
