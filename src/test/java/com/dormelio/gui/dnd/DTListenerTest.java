/*
 * Feeds hand-built drag and drop events to a drop target made by
 * DTListener.createSimpleDropTarget, and records what its helper sees. Drag and Drop override the
 * accept, reject and complete calls so that they need no real drag session and keep the outcome in
 * a field. The helper treats a non-empty string as valid and logs each updateUI code and each drop
 * with its data and location; the final list checks both their content and their order.
 */
package com.dormelio.gui.dnd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/**
 * The drop-target adapter accepts drags of valid data in its flavor, keeps its helper informed
 * of the drag, and hands a valid drop to it.
 */
class DTListenerTest
{
	/** A drag event carrying given data, recording the answer. */
	private static final class Drag extends DropTargetDragEvent
	{
		private static final long serialVersionUID = 1L;
		private final Transferable data;
		/**
		 * Starts as none, so an event the listener never answers can be told apart from accept and
		 * reject.
		 */
		String answer = "none";

		Drag(DropTargetContext ctx, Transferable data)
		{
			super(ctx, new Point(5, 6), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY);
			this.data = data;
		}

		@Override
		public Transferable getTransferable()
		{
			return data;
		}

		@Override
		public void acceptDrag(int action)
		{
			answer = "accept";
		}

		@Override
		public void rejectDrag()
		{
			answer = "reject";
		}
	}

	/** A drop event carrying given data, recording the outcome. */
	private static final class Drop extends DropTargetDropEvent
	{
		private static final long serialVersionUID = 1L;
		private final Transferable data;
		/**
		 * Stays null until dropComplete is called, so a drop with no outcome reads as null rather
		 * than false.
		 */
		Boolean complete;

		Drop(DropTargetContext ctx, Transferable data)
		{
			super(ctx, new Point(7, 8), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY);
			this.data = data;
		}

		@Override
		public Transferable getTransferable()
		{
			return data;
		}

		/**
		 * Does nothing, so accepting a drop records nothing; only dropComplete leaves a trace.
		 */
		@Override
		public void acceptDrop(int action)
		{
		}

		@Override
		public void dropComplete(boolean success)
		{
			complete = success;
		}
	}

	@Test
	void dragAndDropReachTheHelper() throws Exception
	{
		List<String> calls = new ArrayList<>();
		DropHelperInterface helper = new DropHelperInterface()
		{
			@Override
			public void updateUI(int code, DropTargetContext ctx, DataFlavor flavor, int action, Point location)
			{
				calls.add("ui" + code);
			}

			@Override
			public boolean isDataValid(Transferable xfer, DataFlavor flavor, int action, Point location)
			{
				try
				{
					// An empty string is invalid, which is what makes the second enter and the
					// second drop fail; a failed data conversion also counts as invalid.
					return !((String) xfer.getTransferData(flavor)).isEmpty();
				}
				catch (Exception e)
				{
					return false;
				}
			}

			@Override
			public boolean objectDropped(Transferable xfer, DataFlavor flavor, Point location, Object extra)
			{
				try
				{
					// The location logged is the drop event's point, (7, 8), as passed on by the
					// listener.
					calls.add("drop " + xfer.getTransferData(flavor) + " at " + location.x + "," + location.y);
				}
				catch (Exception e)
				{
					throw new IllegalStateException(e);
				}
				return true;
			}
		};
		DropTarget target = DTListener.createSimpleDropTarget(new JPanel(), DataFlavor.stringFlavor, helper);
		DropTargetContext ctx = target.getDropTargetContext();

		Drag enter = new Drag(ctx, new StringSelection("notes"));
		target.dragEnter(enter);
		target.dragOver(new Drag(ctx, new StringSelection("notes")));
		target.dragExit(new DropTargetEvent(ctx));
		Drag empty = new Drag(ctx, new StringSelection(""));
		target.dragEnter(empty);
		assertEquals("accept", enter.answer);
		assertEquals("reject", empty.answer);

		Drop good = new Drop(ctx, new StringSelection("notes"));
		target.drop(good);
		Drop bad = new Drop(ctx, new StringSelection(""));
		target.drop(bad);
		assertEquals(true, good.complete);
		// The empty-string drop fails isDataValid and completes with false.
		assertEquals(false, bad.complete);
		// Four drag events give only three updateUI codes, and only the good drop reaches
		// objectDropped.
		assertEquals(List.of("ui1", "ui2", "ui3", "drop notes at 7,8"), calls);
	}
}
