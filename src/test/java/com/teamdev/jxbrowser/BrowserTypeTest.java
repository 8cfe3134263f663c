/*
 * Checks on Linux that BrowserType picks Mozilla as the supported type, that valueOf knows only
 * the declared names, that create returns an UnsupportedBrowserType for the Opera class name, and
 * the shape of the Environment info line.
 */
package com.teamdev.jxbrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.jniwrapper.PlatformContext;

import org.junit.jupiter.api.Test;

/**
 * The browser type of this platform and the environment line.
 */
class BrowserTypeTest
{
	@Test
	void platformTypeAndEnvironment()
	{
		// The expected browser type holds only on Linux, so elsewhere the test is skipped.
		assumeTrue(PlatformContext.isLinux());
		assertSame(BrowserType.Mozilla, BrowserType.getPlatformSpecificBrowser());
		assertTrue(BrowserType.Mozilla.isSupported());
		assertFalse(BrowserType.IE.isSupported());
		assertFalse(BrowserType.Safari.isSupported());
		assertSame(BrowserType.Safari, BrowserType.valueOf("Safari"));
		assertThrows(IllegalArgumentException.class, () -> BrowserType.valueOf("Opera"));
		assertTrue(BrowserType.create("com.teamdev.jxbrowser.opera.OperaBrowserType") instanceof UnsupportedBrowserType);

		String info = Environment.getInstance().getInfo();
		// The pattern expects the OS name, a second field, the CPU arch, a Java part ending in a
		// version number, and 32 or 64 bits, with a comma and space between fields.
		assertTrue(info.matches("Linux, [^,]+, CPU arch: [^,]+, Java .+ [0-9.]+, (32|64)-bit"), info);
		// None of the old JDK checks holds on the Java that runs the tests.
		assertFalse(Environment.isJDK7() || Environment.isJDK6() || Environment.isJDK5());
	}
}
