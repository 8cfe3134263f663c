package com.dormelio.framework.session.listener;

import com.dormelio.framework.session.listener.event.CRRoomEvent;

/**
 * Is told when rooms are created, deleted or renamed.
 */
public interface CRRoomListener
{
	/**
	 * Called after a room was created.
	 */
	void onRoomCreated(CRRoomEvent e);

	/**
	 * Called after a room was deleted.
	 */
	void onRoomDeleted(CRRoomEvent e);

	/**
	 * Called after a room was renamed.
	 */
	void onRoomRenamed(CRRoomEvent e);
}
