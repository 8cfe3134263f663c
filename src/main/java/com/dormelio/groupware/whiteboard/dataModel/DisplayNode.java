package com.dormelio.groupware.whiteboard.dataModel;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the display tree (the navigator); its user object is the whiteboard node it shows.
 */
public class DisplayNode extends DefaultMutableTreeNode
{
	/**
	 * A node showing nothing yet.
	 */
	public DisplayNode()
	{
	}

	/**
	 * @param peer the whiteboard node shown
	 */
	public DisplayNode(WBNode peer)
	{
		super(peer);
	}

	/** @return the whiteboard node shown, or null */
	public WBNode whiteboardPeer()
	{
		return (getUserObject() instanceof WBNode) ? (WBNode) getUserObject() : null;
	}
}
