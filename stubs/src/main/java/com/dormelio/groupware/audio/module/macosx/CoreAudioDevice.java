/*
 * Stand-in for the CoreAudio device wrapper of macOS (native code, not here): two fixed in-memory
 * input devices, known by their persistent UIDs.
 */
package com.dormelio.groupware.audio.module.macosx;

/**
 * An audio input device.
 */
public class CoreAudioDevice
{
	/** The input devices of the machine. */
	private static final CoreAudioDevice[] INPUTS = {
		new CoreAudioDevice("BuiltInMicrophoneDevice", "Built-in Microphone"),
		new CoreAudioDevice("USBHeadsetDevice", "USB Headset")
	};

	/** The UID that names the device across restarts. */
	private final String uid;

	/** The name shown to the user. */
	private final String name;

	private CoreAudioDevice(String uid, String name)
	{
		this.uid = uid;
		this.name = name;
	}

	/**
	 * @return the input devices of the machine
	 */
	public static CoreAudioDevice[] enumerateInputDevices()
	{
		return INPUTS.clone();
	}

	/**
	 * @param uid a persistent UID
	 * @return the input device of that UID, or null if there is none
	 */
	public static CoreAudioDevice getPersistentInputDevice(String uid)
	{
		for (CoreAudioDevice d : INPUTS)
		{
			if (d.uid.equals(uid))
				return d;
		}
		return null;
	}

	/**
	 * @return the UID that names the device across restarts
	 */
	public String getPersistentUID()
	{
		return uid;
	}

	/**
	 * @return the name shown to the user
	 */
	@Override
	public String toString()
	{
		return name;
	}
}
