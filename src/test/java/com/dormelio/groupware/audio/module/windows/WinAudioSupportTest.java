package com.dormelio.groupware.audio.module.windows;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dormelio.platform.Platform;

/**
 * Windows audio on Vista and later delegates to Core Audio (here its stand-in over the
 * in-memory sound card). Wave audio needs the JIWMixer library of Windows and is not run here.
 */
class WinAudioSupportTest
{
	@Test
	@Timeout(10)
	void vistaAndLaterRecordThroughCoreAudio()
	{
		// Platform.getVersion() gives the OS major version; on this Linux, the kernel's
		assumeTrue(Platform.getVersion() >= 6);
		WinAudioSupport audio = new WinAudioSupport();
		audio.initialize();
		try
		{
			assertEquals(44100, audio.openMike(44100));
			assertEquals(44100, audio.openSpkr(44100));
			short[] played = {1, 2, 3, -4};
			audio.writeSpkr(played, 0, played.length);
			short[] heard = new short[4];
			audio.readMike(heard, 0, heard.length);
			assertArrayEquals(played, heard);
		}
		finally
		{
			audio.terminate();
		}
	}
}
