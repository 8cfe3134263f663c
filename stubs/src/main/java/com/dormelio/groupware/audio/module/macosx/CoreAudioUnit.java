/*
 * Stand-in for the CoreAudio unit wrapper of macOS (native AUHAL code, not here): an in-memory
 * loopback, where samples written to an open output unit are read from the open input units.
 */
package com.dormelio.groupware.audio.module.macosx;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * An input or output audio unit. Any rate is taken, as the audio unit converts rates; samples
 * pass the loopback unchanged and the volume is kept but not applied.
 */
public class CoreAudioUnit
{
	/** The input units now open. */
	private static final List<CoreAudioUnit> OPEN_INPUTS = new ArrayList<CoreAudioUnit>();

	/** Whether this unit records (else it plays). */
	private final boolean isInput;

	/** The device of an input unit; null for the default one. */
	private CoreAudioDevice device;

	/** Samples heard and not yet read (input units). */
	private final ArrayDeque<Short> pending = new ArrayDeque<Short>();

	/** Whether the unit is open. */
	private boolean open;

	/** The volume 0..1. */
	private float volume = 1.0f;

	/**
	 * @param isInput whether the unit records
	 * @param name the unit's name
	 */
	public CoreAudioUnit(boolean isInput, String name)
	{
		this.isInput = isInput;
	}

	/**
	 * @param debug whether the native code traces its work (there is none here)
	 */
	public void setDebugFlag(boolean debug)
	{
	}

	/**
	 * @param dev the device to use, or null for the default one
	 */
	public void setDevice(CoreAudioDevice dev)
	{
		device = dev;
	}

	/**
	 * @return the device in use, or null for the default one
	 */
	public CoreAudioDevice getDevice()
	{
		return device;
	}

	/**
	 * Opens the unit.
	 *
	 * @param rate the sample rate
	 * @return the sample rate opened
	 */
	public int open(int rate)
	{
		synchronized (OPEN_INPUTS)
		{
			open = true;
			if (isInput)
				OPEN_INPUTS.add(this);
		}
		return rate;
	}

	/** Closes the unit. */
	public void close()
	{
		synchronized (OPEN_INPUTS)
		{
			open = false;
			OPEN_INPUTS.remove(this);
			pending.clear();
		}
	}

	/** Closes the unit for good. */
	public void dispose()
	{
		close();
	}

	/**
	 * @return samples recorded and not yet read; 0 for an output unit, which plays at once
	 */
	public int getPendingSamples()
	{
		synchronized (OPEN_INPUTS)
		{
			return pending.size();
		}
	}

	/**
	 * @return the volume 0..1
	 */
	public float getVolume()
	{
		return volume;
	}

	/**
	 * @param v the volume 0..1
	 */
	public void setVolume(double v)
	{
		volume = (float) v;
	}

	/**
	 * Plays samples: the open input units hear them.
	 *
	 * @return the number of samples taken (all of them, or 0 while closed)
	 */
	public int writeAudioData(short[] samples, int off, int cnt)
	{
		synchronized (OPEN_INPUTS)
		{
			if (!open)
				return 0;
			for (CoreAudioUnit in : OPEN_INPUTS)
			{
				for (int i = off; i < off + cnt; i++)
					in.pending.addLast(samples[i]);
			}
			return cnt;
		}
	}

	/**
	 * Reads recorded samples; those not yet recorded read as silence.
	 */
	public void readAudioData(short[] samples, int off, int cnt)
	{
		synchronized (OPEN_INPUTS)
		{
			for (int i = off; i < off + cnt; i++)
				samples[i] = pending.isEmpty() ? 0 : pending.removeFirst();
		}
	}

	/** Drops samples not yet read. */
	public void flushData()
	{
		synchronized (OPEN_INPUTS)
		{
			pending.clear();
		}
	}
}
