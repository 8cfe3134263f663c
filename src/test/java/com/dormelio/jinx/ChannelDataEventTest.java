package com.dormelio.jinx;

import org.junit.jupiter.api.Test;

import java.io.IOException;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Pooled channel data events, as the audio receive queue keeps a clone of each event it is given.
 */
class ChannelDataEventTest
{
	@Test
	void aCloneOutlivesItsOriginalAndReusedEventsStartEmpty() throws IOException
	{
		ChannelDataEvent e = ChannelDataEvent.received(this, (short) 3, (short) 4, (byte) 9, new byte[] {0, 1, 'x'}, 0, 3);
		ChannelDataEvent copy = e.clone();
		e.dispose();
		ChannelDataEvent reused = ChannelDataEvent.getInstance(this, (short) 5, (byte) 1);
		assertEquals(0, reused.read().available());
		assertEquals(0, reused.getSourceAddress());

		assertEquals(3, copy.getSourceAddress());
		assertEquals(9, copy.getCommand());
		assertEquals("x", copy.read().readUTF());
		copy.dispose();
		reused.dispose();
	}
}
