package com.dormelio.contentcapture;

/**
 * The capture of a session's content.
 */
public interface ContentCapture
{
	/**
	 * Tells whether the capture echoes the data it is given.
	 */
	boolean isEchoingData();
}
