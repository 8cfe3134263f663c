package com.dormelio.util;

/**
 * Tuning parameters of the util classes.
 */
public class UtilTuning
{
	/**
	 * Download speed in bytes per second while {@link UtilDebug#DOWNLOAD_THROTTLE} is on.
	 * Default 16000; valid from 1 to {@link Integer#MAX_VALUE}.
	 */
	public static TuningParam ThrottledURLDownloadSpeed =
			new TuningParam.IntTuningParam("util.ThrottledURLDownloadSpeed",
					16000, 1, Integer.MAX_VALUE);

	/** No instances. */
	private UtilTuning()
	{
	}
}
