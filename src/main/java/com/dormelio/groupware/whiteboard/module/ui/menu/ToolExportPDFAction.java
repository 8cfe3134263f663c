/*
 * Exports the selected tools of a screen as a PDF document. actionPerformed asks for a target file
 * with a PDF filter, then passes a one-element array holding the screen from proxySelectedTools to
 * a PDFSaveProcessor. FileUtils.saveThisFile runs that processor, and the chosen file becomes the
 * context's default save file only if the processor reports no error.
 */
package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.AbstractWBFileFilter;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.module.FileUtils;
import com.dormelio.groupware.whiteboard.module.PDFSaveProcessor;
import com.dormelio.groupware.whiteboard.module.WhiteboardPDFFileFilter;
import com.dormelio.groupware.whiteboard.module.pdf.PDFWhiteboardWriter;
import com.dormelio.groupware.whiteboard.module.ui.FileChoice;

import java.awt.event.ActionEvent;
import java.io.File;

public class ToolExportPDFAction extends WBAbstractAction
{
    ScreenModel screen;

    File fileToSave;

    boolean fileSaveError;

    PDFWhiteboardWriter pdf = null;

    public ToolExportPDFAction(WhiteboardContext context, Object housing, ScreenModel screen)
    {
        super(context, housing, "ToolExportPDFAction");

        this.screen = screen;
        // Requires a non-empty selection and the screen's save permission, both checked once when
        // the item is built.
        setEnabled(!screen.getSelectedToolList().isEmpty() && screen.canSave());
    }

    public void actionPerformed(ActionEvent e)
    {
        // The context's last saved file is offered as the starting point; with no file in the
        // returned choice the method ends without writing.
        FileChoice choice = FileUtils.getSaveFile(context, context.fileToSave,
                new AbstractWBFileFilter[] { new WhiteboardPDFFileFilter() });
        fileToSave = choice.getFile();
        if (fileToSave != null)
        {
            PDFSaveProcessor saveProcessor = new PDFSaveProcessor(context);
            saveProcessor.setScreensToProcess(new ScreenModel[] { screen.proxySelectedTools() });
            saveProcessor.setDepth(1);
            FileUtils.saveThisFile(context, fileToSave.getPath(), saveProcessor);
            // Read after saveThisFile returns; on an error context.fileToSave keeps the earlier
            // file, so a failed PDF never becomes the suggested target.
            fileSaveError = saveProcessor.getFileSaveError();
            if (!fileSaveError)
            {
                context.fileToSave = fileToSave;
            }
        }
    }
}
