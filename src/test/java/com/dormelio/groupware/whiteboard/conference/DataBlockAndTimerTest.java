/*
 * Checks that a fresh DataBlock accepts bytes at once and again after clear, and that status timer
 * elements with equal times order by their client.
 */
package com.dormelio.groupware.whiteboard.conference;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.util.ShortList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The conference classes' data block taking bytes before anything else, and the ordering of
 * status timers.
 */
@Timeout(30)
class DataBlockAndTimerTest
{
	@Test
	void newBlockTakesBytes()
	{
		DataBlock block = new DataBlock(null);
		// From offset 1 the block takes the three remaining bytes and reports that count; index 1
		// then holds 2.
		assertEquals(3, block.putBytes(new byte[] {9, 1, 2, 3}, 1));
		assertEquals(2, block.getByte(1));
		block.clear();
		// After clear the block takes bytes from the start again.
		assertEquals(1, block.putBytes(new byte[] {7}, 0));
	}

	@Test
	void timerElementsOrderByClient()
	{
		StatusIndicators indicators = new StatusIndicators(new WhiteboardContext(true, false));
		StatusIndicators.TimerElement a = indicators.new TimerElement(ShortList.get((short) 1), 0L, null);
		StatusIndicators.TimerElement b = indicators.new TimerElement(ShortList.get((short) 2), 0L, null);
		// Both elements have time 0, so client 1 sorts before client 2.
		assertTrue(a.compareTo(b) < 0);
	}
}
