package com.dormelio.groupware.audio.module;

import com.dormelio.gui.HotKey;
import com.dormelio.gui.ModalDialog;
import com.dormelio.gui.component.HotKeyPane;
import com.dormelio.gui.macosx.CarbonHotKey;
import com.dormelio.jinx.Client;
import com.dormelio.platform.Platform;
import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The main window's audio menu: it runs the program's {@link AudioEngine} with the microphone and
 * the speaker open, and offers the Talk toggle of the session's {@link AudioModule}, the key that
 * toggles it, and the back end's pickers of the input and the output device. A device chosen with
 * OK is applied and its line opened again. The engine ends when the window closes.
 */
public class AudioMenu extends JMenu
{
	/** The rate the lines are opened at. */
	private static final int RATE = 16000;

	/** Platform code of Mac OS X. */
	private static final int MAC = 2;

	private final I18n i18n = I18n.create(this);
	private final Window owner;
	private final AudioEngine engine;
	private final AudioModule module;
	private final JCheckBoxMenuItem talk;
	private KeyStroke talkKey;
	private HotKey hotKey;

	/**
	 * Starts the engine, opens the microphone and the speaker, joins the session's audio and
	 * builds the menu.
	 *
	 * @param owner the main window
	 * @param client the conference client
	 */
	public AudioMenu(Window owner, Client client)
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
		module = new AudioModule(client, engine, RATE);
		owner.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosed(WindowEvent e)
			{
				module.setTalking(false);
				engine.terminate();
			}
		});
		JMenuItem mike = new JMenuItem(i18n.getString(StringsProperties.AUDIOMODULE_INPUTSELECT));
		mike.addActionListener(e -> choose(true));
		add(mike);
		JMenuItem spkr = new JMenuItem(i18n.getString(StringsProperties.AUDIOMODULE_OUTPUTSELECT));
		spkr.addActionListener(e -> choose(false));
		add(spkr);
		addSeparator();
		talk = new JCheckBoxMenuItem(i18n.getString(StringsProperties.AUDIOBEAN_TALK));
		talk.addItemListener(e -> module.setTalking(talk.isSelected()));
		add(talk);
		JMenuItem key = new JMenuItem(i18n.getString(StringsProperties.AUDIOMODULE_TALKHOTKEYDESC));
		key.addActionListener(e -> chooseTalkKey());
		add(key);
	}

	/**
	 * Returns the program's audio engine.
	 */
	public AudioEngine getEngine()
	{
		return engine;
	}

	/**
	 * Asks for the key that toggles Talk: on Mac OS X a global hot key, elsewhere (or where the
	 * hot key cannot be had) the accelerator of the Talk item in the main window.
	 */
	private void chooseTalkKey()
	{
		talkKey = HotKeyPane.getHotKey(owner, i18n.getString(StringsProperties.AUDIOMODULE_TALKHOTKEYDESC), talkKey);
		if (hotKey != null)
		{
			hotKey.dispose();
			hotKey = null;
		}
		talk.setAccelerator(null);
		talk.setText(i18n.getString(StringsProperties.AUDIOBEAN_TALK));
		if (talkKey == null)
		{
			return;
		}
		if (Platform.getPlatform() == MAC)
		{
			try
			{
				hotKey = new CarbonHotKey(talkKey.getKeyCode(), talkKey.getModifiers(),
						() -> SwingUtilities.invokeLater(talk::doClick));
				talk.setText(i18n.getString(StringsProperties.AUDIOBEAN_TALKWITHKEYSTROKE, hotKey.getKeyDesc()));
				return;
			}
			catch (RuntimeException | LinkageError ex)
			{
				LogSupport.exception(this, "chooseTalkKey", ex, false);
			}
		}
		talk.setAccelerator(talkKey);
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
