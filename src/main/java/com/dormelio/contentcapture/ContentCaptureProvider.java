package com.dormelio.contentcapture;

/**
 * Hands out the program's content capture.
 */
public interface ContentCaptureProvider
{
	/**
	 * Returns the content capture.
	 */
	ContentCapture get();
}
