package com.dormelio.groupware.audio.module;

import com.dormelio.gui.ModalDialog;
import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * The main window's audio menu: it runs the program's {@link AudioEngine} with the microphone and
 * the speaker open, and offers the back end's pickers of the input and the output device. A device
 * chosen with OK is applied and its line opened again. The engine ends when the window closes.
 */
public class AudioMenu extends JMenu
{
	/** The rate the lines are opened at. */
	private static final int RATE = 16000;

	private final I18n i18n = I18n.create(this);
	private final Window owner;
	private final AudioEngine engine;

	/**
	 * Starts the engine, opens the microphone and the speaker and builds the menu.
	 *
	 * @param owner the main window
	 */
	public AudioMenu(Window owner)
	{
		this.owner = owner;
		setText(i18n.getString(StringsProperties.AUDIOMODULE_MODULETITLE));
		engine = new AudioEngine(owner);
		try
		{
			engine.openMike(RATE);
			engine.openSpkr(RATE);
		}
		catch (RuntimeException ex)
		{
			LogSupport.exception(this, "AudioMenu", ex, false);
		}
		owner.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosed(WindowEvent e)
			{
				engine.terminate();
			}
		});
		JMenuItem mike = new JMenuItem(i18n.getString(StringsProperties.AUDIOMODULE_INPUTSELECT));
		mike.addActionListener(e -> choose(true));
		add(mike);
		JMenuItem spkr = new JMenuItem(i18n.getString(StringsProperties.AUDIOMODULE_OUTPUTSELECT));
		spkr.addActionListener(e -> choose(false));
		add(spkr);
	}

	/**
	 * Returns the program's audio engine.
	 */
	public AudioEngine getEngine()
	{
		return engine;
	}

	/** Shows the picker of the input or output device; OK applies the choice and reopens the line. */
	private void choose(boolean input)
	{
		JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
		JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
		AudioSupport support = engine.getSupport();
		DeviceSelectionPanel panel = input ? support.getInputDeviceSelectionPanel(ok, e -> { })
				: support.getOutputDeviceSelectionPanel(ok, e -> { });
		JOptionPane pane = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null,
				new Object[] {ok, cancel}, ok);
		ok.addActionListener(e -> pane.setValue(ok));
		cancel.addActionListener(e -> pane.setValue(cancel));
		ModalDialog.showCustomDialog(owner, pane, i18n.getString(input ? StringsProperties.AUDIOBEAN_INPUTSELECTIONDLGTITLE
				: StringsProperties.AUDIOBEAN_OUTPUTSELECTIONDLGTITLE), null);
		if (pane.getValue() != ok)
		{
			return;
		}
		panel.apply();
		try
		{
			if (input)
			{
				engine.closeMike();
				engine.openMike(RATE);
			}
			else
			{
				engine.closeSpkr();
				engine.openSpkr(RATE);
			}
		}
		catch (RuntimeException ex)
		{
			LogSupport.exception(this, "choose", ex, false);
		}
	}
}
