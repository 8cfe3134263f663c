package com.dormelio.gui.component;

import java.io.File;

/**
 * Makes save-file dialogs.
 */
public interface FileSaveDialogFactory
{
	/**
	 * @param currentDir the directory the dialog opens in
	 * @return a new dialog
	 */
	FileSaveDialog makeFileSaveDialog(File currentDir);
}
