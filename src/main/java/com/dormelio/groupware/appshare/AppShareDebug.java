package com.dormelio.groupware.appshare;

import com.dormelio.util.DebugFlag;

/**
 * Holder for the application sharing debug flags; the private constructor prevents instances.
 */
public final class AppShareDebug
{
	/** Traces the flow-control window. */
	public static final DebugFlag WINDOW = DebugFlag.get("appshare.window");

	/** Traces the tile encoder. */
	public static final DebugFlag ENCODE = DebugFlag.get("appshare.encode");

	/** Traces duplicate tile references. */
	public static final DebugFlag DUPLICATES = DebugFlag.get("appshare.duplicates");

	/** Traces the tile decoder. */
	public static final DebugFlag DECODE = DebugFlag.get("appshare.decode");

	private AppShareDebug()
	{
	}
}
