/*
 * Checks that a WebRTC object without its native library refuses every init with -1 and leaves
 * processed samples as they were.
 */
package com.dormelio.groupware.audio.webrtc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/**
 * Without its native library WebRTC processing stays off and leaves the audio unchanged.
 */
class WebRTCTest
{
	@Test
	void withoutItsLibraryAudioPassesUnchanged()
	{
		WebRTC webrtc = new WebRTC();
		assertEquals(-1, webrtc.defaultInit(16000));
		assertEquals(-1, webrtc.initAEC(true));
		assertEquals(-1, webrtc.initAGC(true));
		short[] samples = new short[160];
		for (int i = 0; i < samples.length; i++)
			samples[i] = (short) (i * 200 - 16000);
		short[] original = samples.clone();
		webrtc.analyzeReverseStream(samples.length, samples);
		// Processing reports 0 and must leave the array unchanged.
		assertEquals(0, webrtc.processStream(samples.length, samples, 50, 20));
		assertArrayEquals(original, samples);
		assertFalse(webrtc.hasEcho());
		webrtc.destroy();
	}
}
