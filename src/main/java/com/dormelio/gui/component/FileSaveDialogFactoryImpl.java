package com.dormelio.gui.component;

import java.io.File;

/**
 * Allows for a <code>FileSaveDialog</code> to be created by outside of the
 * dormelio.gui framework.
 *
 * @see FileSaveDialogFactory
 */
public class FileSaveDialogFactoryImpl
    implements FileSaveDialogFactory
{
    /***************************************************************************
     * Creates a new <code>FileSaveDialog</code> instance.
     *
     * @param currentDir The initial directory for the dialog.
     * @return the dialog
     **************************************************************************/
    public FileSaveDialog makeFileSaveDialog(File currentDir)
    {
        // Only the directory constructor is used. The dialog starts with QUERY_ON_OVERWRITE and no
        // required suffix until the caller sets them.
        return new FileSaveDialog(currentDir);
    }
}
