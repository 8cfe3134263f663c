package com.dormelio.groupware.audio;

import com.dormelio.util.DebugFlag;

/**
 * Debug flags of the audio back ends, each looked up by name.
 */
public class AudioDebug
{
	/** Debug output of the native audio code (CoreAudio units). */
	public static final DebugFlag NATIVE = DebugFlag.get("audio.native");

	/** Use wave audio on Windows even where Core Audio is available. */
	public static final DebugFlag USE_WAVE_AUDIO = DebugFlag.get("audio.useWaveAudio");

	/** Leave microphone gain unavailable instead of simulating it where no mixer controls it. */
	public static final DebugFlag NO_GAIN_CTRL_SIMULATION = DebugFlag.get("audio.noGainCtrlSimulation");

	/** Leave speaker volume unavailable instead of simulating it where no mixer controls it. */
	public static final DebugFlag NO_VOL_CTRL_SIMULATION = DebugFlag.get("audio.noVolCtrlSimulation");
}
