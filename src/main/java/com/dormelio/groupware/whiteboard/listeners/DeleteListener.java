package com.dormelio.groupware.whiteboard.listeners;

/**
 * Told when an object is deleted from the shared model.
 */
public interface DeleteListener
{
	/** The object with this ID is being deleted. */
	void onDelete(Long id);
}
