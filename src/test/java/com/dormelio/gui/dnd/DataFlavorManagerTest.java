package com.dormelio.gui.dnd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The choice of flavor by priority, and the reading of dragged URI lists.
 */
class DataFlavorManagerTest
{
	/** A helper that takes nothing. */
	private static final class Helper implements DropHelperInterface
	{
		@Override
		public void updateUI(int code, java.awt.dnd.DropTargetContext ctx, DataFlavor flavor, int action,
				java.awt.Point location)
		{
		}

		@Override
		public boolean isDataValid(java.awt.datatransfer.Transferable xfer, DataFlavor flavor, int action,
				java.awt.Point location)
		{
			return false;
		}

		@Override
		public boolean objectDropped(java.awt.datatransfer.Transferable xfer, DataFlavor flavor,
				java.awt.Point location, Object extra)
		{
			return false;
		}
	}

	@Test
	void highestPrioritySupportedFlavorWins()
	{
		DropHelperInterface text = new Helper();
		DropHelperInterface files = new Helper();
		DataFlavorManager mgr = new DataFlavorManager();
		mgr.addDataFlavor(DataFlavor.stringFlavor, text, 1);
		mgr.addDataFlavor(DataFlavor.javaFileListFlavor, files, 5);

		StringSelection data = new StringSelection("x");
		assertEquals(DataFlavor.stringFlavor, mgr.chooseBestFlavor(data));
		assertEquals(text, mgr.getDropHelper(mgr.chooseBestFlavor(data)));
		assertNull(mgr.getDropHelper(null));
		assertFalse(new DataFlavorManager().isFlavorSupported(data));
	}

	@Test
	void uriListGivesFilesAndKeepsOtherUrisOnRequest()
	{
		String list = "# comment\r\nfile:///tmp/a%20b.png\r\nfile://localhost/tmp/c.txt\r\nhttp://example.com/x\r\n";
		assertEquals(List.of(new File("/tmp/a b.png"), new File("/tmp/c.txt"), "http://example.com/x"),
				UriListDataFlavor.getTransferFiles(list, true));
		assertEquals(2, UriListDataFlavor.getTransferFiles(list, false).size());
	}
}
