/*
 * Stand-in for the machine's sound card under Java Sound (javax.sound.sampled): this machine has
 * none, so this provider, registered in META-INF/services, offers one in-memory MemoryMixer.
 */
package com.dormelio.stubs.sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Offers the one {@link MemoryMixer} to Java Sound.
 */
public class MemoryMixerProvider extends MixerProvider
{
	/** The mixer; one for the whole program, as a sound card is. */
	private static final MemoryMixer MIXER = new MemoryMixer();

	@Override
	public Mixer.Info[] getMixerInfo()
	{
		return new Mixer.Info[] {MIXER.getMixerInfo()};
	}

	@Override
	public Mixer getMixer(Mixer.Info info)
	{
		if ((info == null) || info.equals(MIXER.getMixerInfo()))
			return MIXER;
		throw new IllegalArgumentException("Not an in-memory mixer: " + info);
	}
}
