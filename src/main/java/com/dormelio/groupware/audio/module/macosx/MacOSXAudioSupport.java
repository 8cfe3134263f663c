/*
 * Adapts one CoreAudioUnit for capture and one for playback to the speaker, microphone and mixer
 * calls of AudioSupport. The constructor builds both units. initialize pushes the
 * AudioDebug.NATIVE flag into them and subscribes, so later toggles arrive through propertyChange;
 * terminate unsubscribes and disposes both units. Speaker writes and microphone reads poll the
 * units' pending-sample counts with short sleeps and give up after about two seconds. closeSpkr
 * can hand the close to a background thread that waits for output to drain; that thread and
 * terminate both lock this instance around outUnit. Input devices are chosen by persistent UID,
 * while the output panel only opens the system Sound preferences.
 */
package com.dormelio.groupware.audio.module.macosx;

import com.dormelio.groupware.audio.AudioDebug;
import com.dormelio.groupware.audio.module.AudioSupport;
import com.dormelio.groupware.audio.module.DeviceSelectionPanel;
import com.dormelio.gui.component.MultilineLabel;
import com.dormelio.platform.Platform;
import com.dormelio.util.Debug;
import com.dormelio.util.I18n;
import com.dormelio.util.ProcessUtils;
import com.dormelio.util.WorkerThread;
import com.dormelio.util.log.LogSupport;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.accessibility.AccessibleContext;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * This implementation of the AudioSupport interface provides low-latency,
 * full duplex access to the system audio on OS X.
 */
public class MacOSXAudioSupport implements AudioSupport, PropertyChangeListener
{
	private Component parent = null;

	// Audio input and output components.
	private CoreAudioUnit inUnit = null;
	/**
	 * Set to null by terminate while the drain thread from closeSpkr may still be polling it, so
	 * that thread reads it into a local before each use.
	 */
	private CoreAudioUnit outUnit = null;

	private I18n i18n = I18n.create(this);

	/**
	 * Create an instance that uses MacOSX CoreAudio for a low-latency full
	 * duplex connection to the system audio resources.
	 */
	public MacOSXAudioSupport()
	{
		// The boolean tells the capture unit (true) apart from the playback unit (false); the
		// strings are the labels handed to each unit.
		inUnit = new CoreAudioUnit(true, "Microphone");
		outUnit = new CoreAudioUnit(false, "Speaker");
	}

	// PropertyChangeListener ..................................................

	public void propertyChange(PropertyChangeEvent ev)
	{
		// Only changes from the native debug switch are handled, and the new state is read back
		// from the switch itself rather than from the event.
		if (ev.getSource() == AudioDebug.NATIVE)
		{
			boolean debug = AudioDebug.NATIVE.show();
			if (inUnit != null)
				inUnit.setDebugFlag(debug);
			if (outUnit != null)
				outUnit.setDebugFlag(debug);
		}
	}

	// AudioModule .............................................................

	public void initialize()
	{
		boolean debug = AudioDebug.NATIVE.show();
		// Subscribing here is what keeps the units' debug flag in step with later toggles;
		// terminate removes the listener again.
		AudioDebug.NATIVE.addPropertyChangeListener(this);
		if (inUnit != null)
			inUnit.setDebugFlag(debug);
		if (outUnit != null)
			outUnit.setDebugFlag(debug);
		// A null device is the default input; setInputDevice also falls back to null when a UID
		// cannot be found.
		inUnit.setDevice(null);
	}

	public void setOwner(Component owner)
	{
		parent = owner;
	}

	public boolean supportsFullDuplex()
	{
		return true;
	}

	public void terminate()
	{
		AudioDebug.NATIVE.removePropertyChangeListener(this);
		if (inUnit != null)
			inUnit.dispose();
		inUnit = null;
		// Shares the monitor with the drain thread in closeSpkr, so the unit is not disposed while
		// that thread is closing it, and the thread sees null afterwards.
		synchronized (this)
		{
			if (outUnit != null)
				outUnit.dispose();
			outUnit = null;
		}
	}

	// AudioSpeaker ............................................................

	public int openSpkr(int desiredRate)
	{
		return outUnit.open(desiredRate);
	}

	public void closeSpkr()
	{
		// With nothing queued the unit closes at once; otherwise a worker closes it later and this
		// method returns without waiting.
		if (outUnit != null && outUnit.getPendingSamples() == 0)
		{
			outUnit.close();
		}
		else
		{
			Thread waiter = new WorkerThread("Speaker Terminator") {
				public void run() {
					long t0 = System.currentTimeMillis();
					CoreAudioUnit unit;
					// Polls every 250 ms and stops when the queue is empty, outUnit has become
					// null, the sleep is interrupted, or the 15000 ms limit below is passed; it
					// then closes under the lock in every case.
					while ((unit = outUnit) != null && unit.getPendingSamples() > 0)
					{
						try
						{
							Thread.sleep(250);
						}
						catch (InterruptedException intx)
						{
							LogSupport.message(this,
								"run(forMacOSXAudioSupport.closeSpkr)",
								"Interrupted while waiting for channel to " +
								"quiesce.\n" + Debug.getStackTrace(intx));
							break;
						}
						long elapsed = System.currentTimeMillis() - t0;

						// Drop waiting if it takes too long to drain the output.

						if (elapsed > 15000)
						{
							LogSupport.message(this,
								"run(forMacOSXAudioSupport.closeSpkr)",
								"Audio output channel failed to quiesce, " +
								"closing anyway.");
							break;
						}
					}

					synchronized (MacOSXAudioSupport.this)
					{
						if (outUnit != null)
							outUnit.close();
					}
				}
			};

			waiter.start();
		}
	}

	public int getSpkrVolume()
	{
		int result = 0;

		try
		{
			// Scales the unit volume to a percentage, so 0.5 becomes 50; any failure, including a
			// null unit, yields -1.
			result = Math.round(outUnit.getVolume() * 100.0f);
		}
		catch (Throwable t)
		{
			result = -1;
		}

		return result;
	}

	public void setSpkrVolume(int percent)
	{
		// Accepts 0 to 100 inclusive; 75 is passed to the unit as 0.75.
		if (percent < 0 || percent > 100)
			throw new IllegalArgumentException("Invalid speaker volume: " +
				percent);

		outUnit.setVolume(percent / 100.0);
	}

	public void writeSpkr(short[] samples, int samplesOff, int samplesCnt)
	{
		// The offset must index a real element, so an empty array is rejected even when the count
		// is 0; the count itself may be 0.
		if (samples == null)
			throw new IllegalArgumentException("Null sample data");
		else if (samplesOff < 0 || samplesOff >= samples.length)
			throw new IllegalArgumentException("Invalid samples offset: " +
				samplesOff + " / " + (samples.length - 1));
		else if (samplesCnt < 0 || (samplesOff + samplesCnt) > samples.length)
			throw new IllegalArgumentException("Invalid samples count: " +
				samplesCnt + " / " + (samples.length - samplesOff));

		int nWritten = 0;
		long t0 = System.currentTimeMillis();
		long elapsed;

		// Writes as much as the unit accepts and retries the remainder every 100 ms. For example,
		// 1000 samples with 600 accepted leaves 400 for the next pass. An interrupt returns
		// quietly with only part written, and a count of 0 returns after the first write.
		do
		{
			int n = outUnit.writeAudioData(samples, samplesOff + nWritten,
				samplesCnt - nWritten);

			// A negative count from the unit is treated as an error, not as zero progress.
			if (n < 0)
				throw new RuntimeException(
					"Invalid return from CoreAudioUnit.writeAudioData: " + n);

			nWritten += n;

			if (nWritten >= samplesCnt)
				return;

			// Wait a bit then try writing more.

			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException intx)
			{
				return;
			}
		}
		while ((elapsed = (System.currentTimeMillis() - t0)) <= 2000);

		// The loop ends here only after the 2000 ms window has run out, because every successful
		// path has already returned.
		if (elapsed > 2000)
			throw new RuntimeException("Timeout waiting for audio to drain: " +
				elapsed + " ms");
	}

	public void flushSpkr()
	{
		if (outUnit != null)
			outUnit.flushData();
	}

	// AudioMike ...............................................................

	public int openMike(int desiredRate)
	{
		int result = -1;

		// Falls back to the default device when none has been chosen before opening.
		if (inUnit.getDevice() == null)
			inUnit.setDevice(null);

		result = inUnit.open(desiredRate);
		return result;
	}

	public void closeMike()
	{
		inUnit.close();
	}

	/**
	 * -1 is the same value the gain and volume getters use when they fail.
	 */
	public int getMikeBoost()
	{
		// Not supported.
		return -1;
	}

	public void setMikeBoost(int boost)
	{
		// Not supported.
	}

	public int getMikeGain()
	{
		int result = 0;

		try
		{
			// Uses the same percentage scaling as getSpkrVolume and returns -1 on any failure.
			result = Math.round(inUnit.getVolume() * 100.0f);
		}
		catch (Throwable t)
		{
			result = -1;
		}

		return result;
	}

	public void setMikeGain(int percent)
	{
		try
		{
			// The percent is not range-checked here, and failures are logged instead of thrown.
			inUnit.setVolume(percent / 100.0);
		}
		catch (Throwable t)
		{
			LogSupport.message(this, "setMikeGain", "gain=" + percent +
				"%: " + t);
		}
	}

	public void readMike(short[] samples, int samplesOff, int samplesCnt)
	{
		if (samples == null)
			throw new IllegalArgumentException("Null sample data");
		else if (samplesOff < 0 || samplesOff >= samples.length)
			throw new IllegalArgumentException("Invalid samples offset: " +
				samplesOff + " / " + (samples.length - 1));
		else if (samplesCnt < 0 || (samplesOff + samplesCnt) > samples.length)
			throw new IllegalArgumentException("Invalid samples count: " +
				samplesCnt + " / " + (samples.length - samplesOff));

		// Wait for at least a buffers worth of samples.

		long startTime = System.currentTimeMillis();
		// Waits until the unit holds at least samplesCnt samples, polling every 100 ms. An
		// interrupt does not end the wait. After 2000 ms it throws, naming the current device.
		for (; inUnit.getPendingSamples() < samplesCnt; )
		{
			long dt = System.currentTimeMillis() - startTime;
			if (dt > 2000)
				throw new RuntimeException(
					"Audio input has stalled, no new data in " + dt +
					" milliseconds on " + inUnit.getDevice());

			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException intx)
			{
			}
		}

		inUnit.readAudioData(samples, samplesOff, samplesCnt);
	}

	public int getLatentInputSamplesCount()
	{
		return inUnit.getPendingSamples();
	}

	public int getLatentOutputSamplesCount()
	{
		return outUnit.getPendingSamples();
	}

	public void flushMike()
	{
		// Do nothing.
	}

	// AudioMixer ..............................................................

	public String getInputDevice()
	{
		// The persistent UID is the same handle that getInputDeviceList lists and setInputDevice
		// accepts.
		CoreAudioDevice dev = inUnit.getDevice();
		if (dev == null)
			return null;
		else
			return dev.getPersistentUID();
	}

	public String[] getInputDeviceList()
	{
		CoreAudioDevice[] choices = CoreAudioDevice.enumerateInputDevices();
		String[]          list = new String[choices.length];

		for (int i = 0; i < choices.length; i++)
			list[i] = choices[i].getPersistentUID();

		return list;
	}

	public String getInputDeviceDisplayName(String deviceHnd)
	{
		return deviceHnd;
	}

	public DeviceSelectionPanel
		getInputDeviceSelectionPanel(final JButton okBtn,
			final ActionListener selectionAL)
	{
		// setup wraps an AudioInputSelectionPanel bound to inUnit and installs it as the inherited
		// selectionPanel; apply delegates to it, so it needs setup to have run first.
		DeviceSelectionPanel panel = new DeviceSelectionPanel(okBtn, selectionAL)
		{
			private AudioInputSelectionPanel inputSelectionPanel;

			public void apply() {
				inputSelectionPanel.apply();
			}

			public void setup(final JButton okBtn_, ActionListener selectionAL_)
			{
				inputSelectionPanel =
					new AudioInputSelectionPanel(inUnit, okBtn_, selectionAL_);
				selectionPanel = inputSelectionPanel;
			}
			
		};
		return panel;
	}

	public boolean isInputDeviceSelectionSupported()
	{
		return true;
	}

	public void setInputDevice(String src)
	{
		// A null or unknown UID both end in setDevice(null); only the unknown case is logged.
		CoreAudioDevice dev = null;
		if (src != null)
		{
			dev = CoreAudioDevice.getPersistentInputDevice(src);
			if (dev == null)
				LogSupport.message(this, "setSource",
					"Cannot locate device " + src + ", using default.");
		}
		inUnit.setDevice(dev);
	}

	public String getOutputDevice()
	{
		// Not implemented at this time.
		return null;
	}

	public String[] getOutputDeviceList()
	{
		// No output devices are listed; the panel below directs the user to the system preferences
		// instead.
		return new String[0];
	}

	public String getOutputDeviceDisplayName(String deviceHnd)
	{
		return deviceHnd;
	}

	public DeviceSelectionPanel
		getOutputDeviceSelectionPanel(final JButton okBtn,
			final ActionListener selectionAL)
	{
		DeviceSelectionPanel panel = new DeviceSelectionPanel(okBtn,
			selectionAL)
		{
			// Left empty because the output device is picked in System Preferences, not in this
			// panel.
			public void apply()
			{
			}

			public void setup(final JButton okBtn_,
				ActionListener selectionAL_)
			{
				String msgText = i18n.getString(
					StringsProperties.MACOSXAUDIOSUPPORT_OUTPUTSELECTMESSAGE);
				MultilineLabel message = new MultilineLabel(msgText);
				message.setOpaque(true);
				message.setLineWrap(false);

				JButton prefsBtn = new JButton();
				Icon prefsIcon = null;
				try
				{
					Image img = i18n.getImage(
						StringsProperties.MACOSXAUDIOSUPPORT_OUTPUTSELECTPREFSBTNICON);

					// A missing or dummy image leaves prefsIcon null, and the button falls back to
					// its text label.
					if (img == null || i18n.isDummyImage(img))
						prefsIcon = null;
					else
						prefsIcon = new ImageIcon(img);
				}
				catch (Throwable t)
				{
					prefsIcon = null;
					LogSupport.exception(this, "getOutputDeviceSelectionPanel",
						t, true, "Loading image resource: " +
						StringsProperties.MACOSXAUDIOSUPPORT_OUTPUTSELECTPREFSBTNICON);
				}
				if (prefsIcon != null)
				{
					prefsBtn.setIcon(prefsIcon);
					// A look-and-feel client property for an icon-only button; it is cleared to
					// null when the text label is used.
					prefsBtn.putClientProperty("JButton.buttonType", "icon");
				}
				else
				{
					prefsBtn.setText(i18n.getString(
						StringsProperties.MACOSXAUDIOSUPPORT_OUTPUTSELECTPREFSBTNNAME));
					prefsBtn.putClientProperty("JButton.buttonType", null);
				}
				// The accessible name comes from the name string in both branches, so the
				// icon-only button still has a spoken name.
				AccessibleContext ax = prefsBtn.getAccessibleContext();
				ax.setAccessibleName(i18n.getString(
					StringsProperties.MACOSXAUDIOSUPPORT_OUTPUTSELECTPREFSBTNNAME));
				ax.setAccessibleDescription(i18n.getString(
					StringsProperties.MACOSXAUDIOSUPPORT_OUTPUTSELECTPREFSBTNDESC));

				ActionListener prefsAction = new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						revealSoundOutputPrefs();
					}
				};
				prefsBtn.addActionListener(prefsAction);

				JPanel messagePanel = new JPanel(new GridBagLayout());
				// The message sits in row 0 and the preferences button in row 1 with 4-pixel
				// insets above and below.
				messagePanel.add(message, new GridBagConstraints(0, 0, 1, 1,
					0, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE,
					new Insets(0, 0, 0, 0), 0, 0));
				messagePanel.add(prefsBtn, new GridBagConstraints(0, 1, 3, 3,
					0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
					new Insets(4, 0, 4, 0), 0, 0));

				JPanel outer = new JPanel(new BorderLayout());
				outer.add(messagePanel, BorderLayout.NORTH);
				// Vertical glue fills the centre, keeping the message and button at the top.
				outer.add(Box.createVerticalGlue(), BorderLayout.CENTER);

				selectionPanel = outer;
			}
		};

		return panel;
	}

	/**
	 * Open the Sound output preference page in the System Preferences application.
	 */
	private static void revealSoundOutputPrefs()
	{
		// Builds an osascript call with two -e lines: the first chooses the Sound pane, the second
		// brings System Preferences to the front.
		String asTell = "tell application \"System Preferences\" to ";

		// Select which script to run depending on whether we're
		// running on 10.4+ or not.

		String[] command =
		{
			"osascript", "-e", null, "-e", asTell + "activate"
		};
		// When Platform.checkOSVersion passes, the script reveals the output anchor of the Sound
		// pane; otherwise it only switches to that pane.
		if (Platform.checkOSVersion(202, "10.4+"))
			command[2] = asTell +
				"tell pane id \"com.apple.preference.sound\" to reveal anchor \"output\"";
		else
			command[2] = asTell + "set current pane to pane id \"com.apple.preference.sound\"";

		try
		{
			ProcessUtils.exec(command);
		}
		catch (Throwable ignored)
		{
			// Launch failures are printed and not passed on to the button action.
			ignored.printStackTrace();
		}
	}

	public boolean isOutputDeviceSelectionSupported()
	{
		return true;
	}

	/**
	 * Ignores its argument; output routing is left to System Preferences.
	 */
	public void setOutputDevice(String deviceDesc)
	{
		// Not implemented at this time.
	}
}
