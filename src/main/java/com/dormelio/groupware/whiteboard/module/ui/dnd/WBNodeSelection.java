package com.dormelio.groupware.whiteboard.module.ui.dnd;

import com.dormelio.groupware.whiteboard.WhiteboardContext;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Whiteboard nodes (tools or screens) cut or copied to a clipboard, within this program.
 */
public class WBNodeSelection implements Transferable
{
	/** The flavor of whiteboard nodes; its data is the list of nodes. */
	public static final DataFlavor NODE_FLAVOR = new DataFlavor(
		DataFlavor.javaJVMLocalObjectMimeType + ";class=java.util.List", "Whiteboard objects");

	private final List nodes;

	/**
	 * @param context the whiteboard the nodes come from
	 * @param nodes the nodes
	 */
	public WBNodeSelection(WhiteboardContext context, List nodes)
	{
		this.nodes = Collections.unmodifiableList(new ArrayList(nodes));
	}

	@Override
	public DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[] { NODE_FLAVOR };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return NODE_FLAVOR.equals(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
	{
		if (!isDataFlavorSupported(flavor))
		{
			throw new UnsupportedFlavorException(flavor);
		}
		return nodes;
	}
}
