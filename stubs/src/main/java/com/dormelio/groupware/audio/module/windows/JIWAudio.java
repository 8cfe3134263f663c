/*
 * Stand-in for the native Windows wave audio calls (waveIn/waveOut, not here): one in-memory
 * input device and one output device joined as a loopback, so what is played is what is recorded.
 */
package com.dormelio.groupware.audio.module.windows;

import java.util.ArrayDeque;

/**
 * Wave input and output. The devices take 11025, 22050, 44100 and 48000 Hz only; samples pass the
 * loopback unchanged (no rate conversion) and the wave-out volume is kept but not applied.
 */
public class JIWAudio
{
	/** The input device's name. */
	private static final String WAVE_IN = "In-memory Wave In";

	/** The output device's name. */
	private static final String WAVE_OUT = "In-memory Wave Out";

	/** The rates the devices take. */
	private static final int[] RATES = {11025, 22050, 44100, 48000};

	/** Samples recorded and not yet read. */
	private static final ArrayDeque<Short> recorded = new ArrayDeque<Short>();

	/** Open state of the devices. */
	private static boolean inOpen;
	private static boolean outOpen;

	/** The chosen devices; null for none. */
	private static String inName = WAVE_IN;
	private static String outName = WAVE_OUT;

	/** The wave-out volume 0..65535. */
	private static int outVolume = 65535;

	private JIWAudio()
	{
	}

	private static void checkRate(int rate)
	{
		for (int r : RATES)
		{
			if (r == rate)
				return;
		}
		throw new RuntimeException("Sample rate not supported: " + rate);
	}

	/**
	 * Opens wave input.
	 *
	 * @throws RuntimeException if the device does not take the rate
	 */
	public static synchronized void openWaveIn(int rate, int bufCnt, int framesPerBuf)
	{
		checkRate(rate);
		inOpen = true;
	}

	/**
	 * Opens wave output.
	 *
	 * @throws RuntimeException if the device does not take the rate
	 */
	public static synchronized void openWaveOut(int rate, int bufCnt, int framesPerBuf)
	{
		checkRate(rate);
		outOpen = true;
	}

	/** Closes wave input. */
	public static synchronized void closeWaveIn()
	{
		inOpen = false;
	}

	/** Closes wave output. */
	public static synchronized void closeWaveOut()
	{
		outOpen = false;
	}

	/** Drops samples recorded and not yet read. */
	public static synchronized void flushWaveIn()
	{
		recorded.clear();
	}

	/** Drops samples not yet played (none wait here). */
	public static synchronized void flushWaveOut()
	{
	}

	/** Reads recorded samples; those not yet recorded read as silence. */
	public static synchronized void readWaveIn(short[] samples, int off, int cnt)
	{
		for (int i = off; i < off + cnt; i++)
			samples[i] = recorded.isEmpty() ? 0 : recorded.removeFirst();
	}

	/** Plays samples: open wave input records them. */
	public static synchronized void writeWaveOut(short[] samples, int off, int cnt)
	{
		if (!outOpen || !inOpen)
			return;
		for (int i = off; i < off + cnt; i++)
			recorded.addLast(samples[i]);
	}

	/** @return samples recorded and not yet read */
	public static synchronized int getWaveInBuffered()
	{
		return recorded.size();
	}

	/** @return samples not yet played (0: they play at once) */
	public static synchronized int getWaveOutBuffered()
	{
		return 0;
	}

	/** @param name the input device; "" for the default one */
	public static synchronized void setWaveInDevName(String name)
	{
		inName = ("".equals(name) || WAVE_IN.equals(name)) ? WAVE_IN : null;
	}

	/** @return the input device, or null if none */
	public static synchronized String getWaveInDevName()
	{
		return inName;
	}

	/** @param name the output device; "" for the default one */
	public static synchronized void setWaveOutDevName(String name)
	{
		outName = ("".equals(name) || WAVE_OUT.equals(name)) ? WAVE_OUT : null;
	}

	/** @return the output device, or null if none */
	public static synchronized String getWaveOutDevName()
	{
		return outName;
	}

	/** @return the wave-out volume 0..65535 */
	public static synchronized int getWaveOutVolume()
	{
		return outVolume;
	}

	/** @param volume the wave-out volume 0..65535 */
	public static synchronized void setWaveOutVolume(int volume)
	{
		outVolume = volume;
	}

	/** @return the input devices */
	public static String[] enumerateInputDevices()
	{
		return new String[] {WAVE_IN};
	}

	/** @return the output devices */
	public static String[] enumerateOutputDevices()
	{
		return new String[] {WAVE_OUT};
	}

	/** @return the name shown for an input device */
	public static String getInputDeviceDisplayName(String dev)
	{
		return dev;
	}

	/** @return the name shown for an output device */
	public static String getOutputDeviceDisplayName(String dev)
	{
		return dev;
	}
}
