package com.dormelio.platform;

import com.dormelio.util.DebugFlag;

/**
 * Holder for platform debug flags; the private constructor prevents instances.
 */
public class PlatformDebug
{
	/** Logs the platform facts found at start-up. */
	public static final DebugFlag GENERAL = DebugFlag.get("platform");

	/** Makes the platform report a screen reader in use. */
	public static final DebugFlag PRETEND_USING_SCREEN_READER = DebugFlag.get(
		"platform.pretendUsingScreenReader");

	private PlatformDebug()
	{
	}
}
