/*
 * Checks the Platform facade's static queries and a GenericPlatform instance on Linux, that
 * createPlatform picks WindowsPlatform when os.name names Windows, and how matchVersion and
 * checkJavaVersion read version patterns. A trailing "+" accepts the version or any later one and
 * a trailing "*" accepts versions with that prefix; 1.6.0_51-b11 still matches 1.6.0_51+, so a
 * build suffix does not break the comparison, and 1.5 matches 1.5.0.
 */
package com.dormelio.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import org.junit.jupiter.api.Test;

/**
 * Platform facts through the facade, and the version patterns its checks rest on.
 */
class PlatformTest
{
	@Test
	void linuxFactsMimeTableAndLocalizedNames()
	{
		// The expected codes and names hold only on Linux, so elsewhere the test is skipped.
		assumeTrue("Linux".equals(System.getProperty("os.name")));
		assertEquals(3, Platform.getPlatform());
		assertEquals(300, Platform.getOS());
		assertTrue(Platform.checkOSVersion(300, "2+"));
		assertFalse(Platform.checkOSVersion(202, "10.4+"));
		// The byte order code is asserted only on amd64.
		if ("amd64".equals(System.getProperty("os.arch")))
			assertEquals(602, Platform.getByteOrder());
		// The suffix lookup ignores case, so Photo.JPG gives image/jpeg, and an unknown suffix
		// such as .xyz falls back to application/octet-stream.
		assertEquals("image/jpeg", Platform.getMimeType("Photo.JPG"));
		assertEquals("application/x-ms-powerpoint", Platform.getMimeType("deck.pptx"));
		assertEquals("application/octet-stream", Platform.getMimeType("notes.xyz"));

		GenericPlatform p = new GenericPlatform();
		assertEquals("DL", p.getDeviceCode());
		assertEquals("Linux", p.getOSName());
		assertEquals("Unix", p.getPlatformName());
		// getSuffix goes the reverse way from getMimeType and also ignores case in the MIME type.
		assertEquals("jpg", p.getSuffix("IMAGE/JPEG"));
		assertTrue(p.getInfo().startsWith("Linux " + p.getVersionString()), p.getInfo());
		assertTrue(p.getMemoryStatus().contains("% used ("), p.getMemoryStatus());
		assertTrue(p.getExtendedMemoryStatus().endsWith("heap size setting unknown"), p.getExtendedMemoryStatus());
	}

	@Test
	void windowsNamesChooseTheWindowsPlatform()
	{
		String name = System.getProperty("os.name");
		try
		{
			// createPlatform reads os.name when it is called, so setting the property switches the
			// platform class; the finally block restores the old name for the other tests.
			System.setProperty("os.name", "Windows XP");
			PlatformAPI p = Platform.createPlatform();
			assertTrue(p instanceof WindowsPlatform);
			assertEquals(1, p.getPlatform());
			assertEquals(405, p.getOS());
			assertEquals("DW", p.getDeviceCode());
		}
		finally
		{
			System.setProperty("os.name", name);
		}
	}

	@Test
	void versionPatterns()
	{
		assertTrue(Platform.checkJavaVersion("1.5+"));
		assertTrue(Platform.checkJavaVersion("1.7.0_25+"));
		// The running Java is newer than 1.7.0_25, so a 1.4 prefix pattern fails.
		assertFalse(Platform.checkJavaVersion("1.4*"));

		assertTrue(Platform.matchVersion("1.4.2_10", "1.4*"));
		assertFalse(Platform.matchVersion("1.5.0", "1.4*"));
		assertFalse(Platform.matchVersion("1.6.0_45", "1.6.0_51+"));
		assertTrue(Platform.matchVersion("1.6.0_51", "1.6.0_51+"));
		assertTrue(Platform.matchVersion("1.6.0_51-b11", "1.6.0_51+"));
		assertFalse(Platform.matchVersion("1.6.0_65", "1.7+"));
		assertTrue(Platform.matchVersion("10.5.0", "10.5+"));
		assertFalse(Platform.matchVersion("10.4.11", "10.5+"));
		assertTrue(Platform.matchVersion("1.5", "1.5.0"));
	}
}
