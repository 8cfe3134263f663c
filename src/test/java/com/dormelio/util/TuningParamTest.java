/*
 * Checks how TuningParam values in NetTuning and JinxTuning are resolved from system properties:
 * tuning.mode 3 switches the defaults, an explicit parameter property wins over the mode, and
 * values out of range or not parsable give the default. The properties are cleared after each test
 * because a changed property changes the next value read.
 */
package com.dormelio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.dormelio.jinx.JinxTuning;
import com.dormelio.net.NetTuning;

/**
 * Tests of {@link TuningParam} through the program's tuning tables.
 */
class TuningParamTest
{
	@AfterEach
	void clearProperties()
	{
		System.clearProperty("tuning.mode");
		System.clearProperty("net.SYNAuth");
		System.clearProperty("net.SYNAuthDelay");
	}

	@Test
	void modeDefaultsApplyUnlessTheParameterIsSet()
	{
		assertTrue(NetTuning.SynAuth.getBooleanValue());
		assertEquals(256, JinxTuning.AsyncIdleQueueLength.getIntValue());
		System.setProperty("tuning.mode", "3");
		assertFalse(NetTuning.SynAuth.getBooleanValue());
		assertEquals(4096, JinxTuning.AsyncIdleQueueLength.getIntValue());
		System.setProperty("net.SYNAuth", "true");
		assertTrue(NetTuning.SynAuth.getBooleanValue());
	}

	@Test
	void valuesOutOfRangeOrInvalidGiveTheDefault()
	{
		System.setProperty("net.SYNAuthDelay", "100");
		assertEquals(100L, NetTuning.SynAuthDelay.getLongValue());
		System.setProperty("net.SYNAuthDelay", "-1");
		// -1 lies outside the accepted range, so the default of 25 comes back instead.
		assertEquals(25L, NetTuning.SynAuthDelay.getLongValue());
		System.setProperty("net.SYNAuthDelay", "ten");
		// A non-numeric value gives the same default through the int getter.
		assertEquals(25, NetTuning.SynAuthDelay.getIntValue());
	}
}
