package com.dormelio.gui.swing;

import java.awt.Frame;

/**
 * Supplies the frame that dialogs are opened over.
 */
public interface DialogParentProvider
{
	/**
	 * @return the frame to use as the parent of dialogs; may be null
	 */
	Frame getDialogParent();
}
