package com.dormelio.browser;

import com.dormelio.util.DebugFlag;

/**
 * Debug flags of the embedded web pane.
 */
public class BrowserDebug
{
	/** Logs the back/forward history of the web pane. */
	public static final DebugFlag FWD_BACK = DebugFlag.get("browser.fwdBack");

	/** No instances. */
	private BrowserDebug()
	{
	}
}
