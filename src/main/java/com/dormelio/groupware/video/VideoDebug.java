package com.dormelio.groupware.video;

import com.dormelio.util.DebugFlag;

/**
 * Holder for the video debug flags; the private constructor prevents instances.
 */
public final class VideoDebug
{
	/** Traces the server-side responder. */
	public static final DebugFlag RESPONDER = DebugFlag.get("video.responder");

	/** Leaves out the deblocking filter when frames are shown. */
	public static final DebugFlag NO_DEBLOCKING_FILTER = DebugFlag.get("video.noDeblockingFilter");

	/** Shows the camera's pixels unencoded in the preview. */
	public static final DebugFlag RAW_PREVIEW = DebugFlag.get("video.rawPreview");

	/** Averages each block with the previous frame when frames come close together. */
	public static final DebugFlag USE_AVERAGE_FILTER = DebugFlag.get("video.useAverageFilter");

	/** Keeps the previous frame's value where a block's values change by one step only. */
	public static final DebugFlag USE_DELTA_FILTER = DebugFlag.get("video.useDeltaFilter");

	private VideoDebug()
	{
	}
}
