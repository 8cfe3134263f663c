package com.dormelio.groupware.audio.module;

import com.dormelio.groupware.audio.module.javasound.JavaSoundAudioSupport;
import com.dormelio.groupware.audio.module.macosx.MacOSXAudioSupport;
import com.dormelio.groupware.audio.module.windows.WinAudioSupport;
import com.dormelio.groupware.audio.webrtc.WebRTC;
import com.dormelio.platform.Platform;
import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Runs the machine's microphone and speaker through the audio back end of the platform: Windows
 * audio on Windows, CoreAudio on Mac OS X, Java Sound elsewhere or where the platform's back end
 * cannot be loaded. Captured samples pass through WebRTC processing (high-pass filter, noise
 * suppression), which leaves them unchanged where its native library is missing. Changes of the
 * device controls reported by the back end reach the listeners as {@link #MIKE_GAIN} and
 * {@link #SPKR_VOLUME} property changes.
 */
public class AudioEngine
{
	/** Property fired with the new microphone gain when the input control changes. */
	public static final String MIKE_GAIN = "mikeGain";

	/** Property fired with the new speaker volume when the output control changes. */
	public static final String SPKR_VOLUME = "spkrVolume";

	/** Platform code of Windows. */
	private static final int WINDOWS = 1;

	/** Platform code of Mac OS X. */
	private static final int MAC = 2;

	/** The engine the back end's control changes are reported to. */
	private static volatile AudioEngine current;

	private final I18n i18n = I18n.create(this);

	/** Listeners to control changes. */
	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	/** The back end. */
	private final AudioSupport support;

	/** Processing of captured samples. */
	private final WebRTC webrtc = new WebRTC();

	/**
	 * Chooses and initializes the back end; control changes are reported to this engine from now
	 * on.
	 *
	 * @param owner the component the back end's dialogs are centred on
	 */
	public AudioEngine(Component owner)
	{
		support = createSupport();
		support.setOwner(owner);
		support.initialize();
		current = this;
	}

	/**
	 * @return the back end of the platform, else Java Sound
	 */
	private AudioSupport createSupport()
	{
		try
		{
			switch (Platform.getPlatform())
			{
				case WINDOWS:
					LogSupport.message(this, "AudioEngine",
						i18n.getString(StringsProperties.AUDIOENGINE_WINSUPPORT));
					return new WinAudioSupport();
				case MAC:
					LogSupport.message(this, "AudioEngine",
						i18n.getString(StringsProperties.AUDIOENGINE_MACOSXSUPPORT));
					return new MacOSXAudioSupport();
				default:
					break;
			}
		}
		catch (LinkageError e)
		{
			LogSupport.error(this, "AudioEngine",
				i18n.getString(StringsProperties.AUDIOENGINE_CANTLOAD, e));
		}
		LogSupport.message(this, "AudioEngine",
			i18n.getString(StringsProperties.AUDIOENGINE_JAVASUPPORT));
		return new JavaSoundAudioSupport();
	}

	/**
	 * @return the back end, which also offers the gain, volume and device pickers
	 */
	public AudioSupport getSupport()
	{
		return support;
	}

	/**
	 * Opens the microphone and prepares the processing of its samples.
	 *
	 * @param desiredRate the wanted sample rate in Hz
	 * @return the rate opened
	 */
	public int openMike(int desiredRate)
	{
		int rate = support.openMike(desiredRate);
		webrtc.defaultInit(rate);
		return rate;
	}

	/**
	 * Opens the speaker.
	 *
	 * @param desiredRate the wanted sample rate in Hz
	 * @return the rate opened
	 */
	public int openSpkr(int desiredRate)
	{
		return support.openSpkr(desiredRate);
	}

	/**
	 * Fills the array with captured samples, processed; best in whole 10 ms runs.
	 *
	 * @param samples the array to fill
	 */
	public void readMike(short[] samples)
	{
		support.readMike(samples, 0, samples.length);
		webrtc.processStream(samples.length, samples, support.getMikeGain(), 0);
	}

	/**
	 * Plays the samples.
	 *
	 * @param samples the samples
	 */
	public void writeSpkr(short[] samples)
	{
		support.writeSpkr(samples, 0, samples.length);
	}

	/** Closes the microphone and ends the processing. */
	public void closeMike()
	{
		support.closeMike();
		webrtc.destroy();
	}

	/** Closes the speaker. */
	public void closeSpkr()
	{
		support.closeSpkr();
	}

	/** Ends the processing and releases the back end; control changes are no longer reported. */
	public void terminate()
	{
		webrtc.destroy();
		support.terminate();
		if (current == this)
			current = null;
	}

	/**
	 * Reports that the back end's device or controls changed.
	 *
	 * @param what 1 for the input side, 2 for the output side
	 */
	public static void controlChanged(int what)
	{
		AudioEngine engine = current;
		if (engine == null)
			return;
		if (what == 1)
			engine.listeners.firePropertyChange(MIKE_GAIN, null,
				engine.support.getMikeGain());
		else if (what == 2)
			engine.listeners.firePropertyChange(SPKR_VOLUME, null,
				engine.support.getSpkrVolume());
	}

	/**
	 * @param l told of {@link #MIKE_GAIN} and {@link #SPKR_VOLUME} changes
	 */
	public void addPropertyChangeListener(PropertyChangeListener l)
	{
		listeners.addPropertyChangeListener(l);
	}

	/**
	 * @param l a listener added before
	 */
	public void removePropertyChangeListener(PropertyChangeListener l)
	{
		listeners.removePropertyChangeListener(l);
	}
}
