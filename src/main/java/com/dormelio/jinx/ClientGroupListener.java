package com.dormelio.jinx;

/**
 * Is told when groups (rooms) are created, deleted or renamed, and when clients move between
 * them.
 */
public interface ClientGroupListener
{
	/**
	 * Called after a group was created.
	 */
	void clientGroupCreated(ClientGroupEvent e);

	/**
	 * Called after a group was deleted.
	 */
	void clientGroupDeleted(ClientGroupEvent e);

	/**
	 * Called after a group was renamed.
	 */
	void clientGroupRenamed(ClientGroupEvent e);

	/**
	 * Called after a client moved from one group to another.
	 */
	void clientGroupChanged(ClientGroupEvent e);
}
