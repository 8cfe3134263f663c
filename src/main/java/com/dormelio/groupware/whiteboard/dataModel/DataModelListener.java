package com.dormelio.groupware.whiteboard.dataModel;

/**
 * Told when nodes are added to or removed from the data model.
 */
public interface DataModelListener
{
	/** A node was added under a parent. */
	void nodeAdded(WBNode node, WBNode parent);

	/** A node was removed from a parent, where it was at the index. */
	void nodeRemoved(WBNode node, int index, WBNode parent);
}
