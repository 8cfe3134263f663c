/*
 * Interface for receivers of noteActivity calls, which pass a client ID and a WBNode.
 */
package com.dormelio.groupware.whiteboard.dataModel;

public interface ActivityDisplay
{
	public void noteActivity(Short clientID, WBNode peer);
}
