package com.dormelio.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Tests of the teleconference number, PIN and SIP checks.
 */
class TelephonyUtilsTest
{
	@Test
	void numbersPinsAndSipAddresses()
	{
		assertTrue(TelephonyUtils.isStringATelephoneNumber("+1 (555) 010-9999", false));
		assertTrue(TelephonyUtils.isStringATelephoneNumber("", false));
		assertFalse(TelephonyUtils.isStringATelephoneNumber("", true));
		assertFalse(TelephonyUtils.isStringATelephoneNumber("555-CALL", false));
		assertFalse(TelephonyUtils.isStringATelephoneNumber("5550109999#12", false));
		assertTrue(TelephonyUtils.checkTelephonyNumberIsATelephoneNumber("5550109999,,12#"));
		assertFalse(TelephonyUtils.checkTelephonyNumberIsATelephoneNumber("room 12"));
		assertTrue(TelephonyUtils.isStringAPin("0042"));
		assertFalse(TelephonyUtils.isStringAPin("42a"));
		assertTrue(TelephonyUtils.isStringAValidSipURI("sip:bridge@localhost"));
		assertFalse(TelephonyUtils.isStringAValidSipURI("localhost"));
	}
}
