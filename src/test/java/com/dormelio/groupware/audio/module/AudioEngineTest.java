package com.dormelio.groupware.audio.module;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dormelio.groupware.audio.module.javasound.JavaSoundAudioSupport;

/**
 * The engine runs Java Sound here, on the in-memory sound card (a loopback that takes 16-bit
 * stereo at 16000, 44100 and 48000 Hz only).
 */
class AudioEngineTest
{
	@Test
	@Timeout(10)
	void engineRecordsWhatTheSpeakerPlays()
	{
		AudioEngine engine = new AudioEngine(null);
		List<PropertyChangeEvent> changes = new ArrayList<PropertyChangeEvent>();
		engine.addPropertyChangeListener(changes::add);
		try
		{
			assertTrue(engine.getSupport() instanceof JavaSoundAudioSupport);
			assertEquals(16000, engine.openMike(8000));
			assertEquals(16000, engine.openSpkr(16000));
			short[] played = new short[160];
			for (int i = 0; i < played.length; i++)
				played[i] = (short) (i * 400 - 32000);
			engine.writeSpkr(played);
			short[] heard = new short[160];
			engine.readMike(heard);
			// WebRTC processing has no native library here and leaves the samples as they are
			assertArrayEquals(played, heard);

			engine.getSupport().setSpkrVolume(30);
			AudioEngine.controlChanged(2);
			assertEquals(1, changes.size());
			assertEquals(AudioEngine.SPKR_VOLUME, changes.get(0).getPropertyName());
			assertEquals(30, changes.get(0).getNewValue());
		}
		finally
		{
			engine.terminate();
		}
	}
}
