package com.dormelio.gui;

import com.dormelio.util.DebugFlag;

/**
 * Holder for the debug flags of the GUI library; the private constructor prevents instances.
 */
public class GUIDebug
{
	/** Records the submitter's call stack for every runnable sent to the Swing runner. */
	public static final DebugFlag SWING_RUNNER_TRACE = DebugFlag.get("gui.swingRunnerTrace");

	/** Logs the data flavors seen by drop targets. */
	public static final DebugFlag DATA_FLAVORS = DebugFlag.get("gui.dataFlavors");

	/** Logs the registration and use of global hot keys. */
	public static final DebugFlag HOT_KEYS = DebugFlag.get("gui.hotKeys");

	/** Logs the key events seen by the key configuration panel. */
	public static final DebugFlag KEY_CFG_EVENT = DebugFlag.get("gui.keyCfgEvent");

	/**
	 * No instances.
	 */
	private GUIDebug()
	{
	}
}
