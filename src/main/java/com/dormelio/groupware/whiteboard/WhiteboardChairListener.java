package com.dormelio.groupware.whiteboard;

/**
 * Told when a client becomes a chair or stops being one.
 */
public interface WhiteboardChairListener
{
	/**
	 * @param clientId the whiteboard ID of the client
	 * @param jinxAddress its conference address
	 * @param add true if it became a chair
	 */
	void onWhiteboardChairChange(Short clientId, Short jinxAddress, boolean add);
}
