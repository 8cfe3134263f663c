package com.dormelio.util;

/**
 * Debug flags of the util classes.
 */
public class UtilDebug
{
	/** Logs each task run on the Swing event thread. */
	public static final DebugFlag SWING_INVOKE = DebugFlag.get("util.swingInvoke");

	/** Logs URL download details. */
	public static final DebugFlag URL_INFO = DebugFlag.get("util.urlInfo");

	/** Throttles URL downloads to {@link UtilTuning#ThrottledURLDownloadSpeed}. */
	public static final DebugFlag DOWNLOAD_THROTTLE = DebugFlag.get("util.downloadThrottle");

	/** Makes URL downloads fail to test their restart. */
	public static final DebugFlag RESTART_URL_FAIL = DebugFlag.get("util.restartURLFail");

	/** No instances. */
	private UtilDebug()
	{
	}
}
