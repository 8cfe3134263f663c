package com.dormelio.gui.swing;

import javax.swing.JTable;

/**
 * The table class of the client's windows: a cell edit is committed when the table loses the
 * focus, so a dialog button pressed while a cell is edited sees the typed value.
 */
public class CTable extends JTable
{
	private static final long serialVersionUID = 1L;

	/**
	 * An empty table.
	 */
	public CTable()
	{
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
	}
}
