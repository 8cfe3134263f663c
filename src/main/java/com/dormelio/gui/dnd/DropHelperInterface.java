package com.dormelio.gui.dnd;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetContext;

/**
 * Receives the data of one or more data flavors dropped or pasted on a component; registered with
 * a {@link DataFlavorManager}.
 */
public interface DropHelperInterface
{
	/**
	 * Show the state of a drag over the component.
	 *
	 * @param code 1 drag entered, 2 drag over, 3 drag left or another helper took over, 4 drop
	 *            action changed
	 * @param ctx the drop target context
	 * @param flavor the chosen flavor; null with code 3
	 * @param action the drop action, a {@link java.awt.dnd.DnDConstants} value
	 * @param location the mouse location in the component
	 */
	void updateUI(int code, DropTargetContext ctx, DataFlavor flavor, int action, Point location);

	/**
	 * @param xfer the data
	 * @param flavor the chosen flavor
	 * @param action the drop action; 0 for a paste
	 * @param location the drop location; null for a paste
	 * @return true if the data can be dropped here
	 */
	boolean isDataValid(Transferable xfer, DataFlavor flavor, int action, Point location);

	/**
	 * Take the dropped or pasted data.
	 *
	 * @param xfer the data
	 * @param flavor the chosen flavor
	 * @param location the drop location; null when there is none
	 * @param extra caller-specific context, e.g. the target of a paste; may be null
	 * @return true if the data was taken
	 */
	boolean objectDropped(Transferable xfer, DataFlavor flavor, Point location, Object extra);
}
