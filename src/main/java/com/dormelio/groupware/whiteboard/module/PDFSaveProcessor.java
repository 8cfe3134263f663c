/*
 * Saves the selected whiteboard screens as a PDF, using the file, screen list and depth set on the
 * SaveProcessor base. saveProcessor builds a PDFWhiteboardWriter, titles it after the application
 * frame and writes the screens. Any exception shows an error dialog and sets fileSaveError; a
 * writer that was created is closed in every case and then dropped.
 */
package com.dormelio.groupware.whiteboard.module;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.module.pdf.PDFWhiteboardWriter;
import com.dormelio.gui.GuiUtils;
import com.dormelio.gui.ModalDialog;

import java.awt.Component;

import javax.swing.JOptionPane;

public class PDFSaveProcessor extends SaveProcessor
{
    /**
     * Non-null only while saveProcessor runs, so endOperation reaches the writer only during a
     * save.
     */
    PDFWhiteboardWriter pdf = null;

    /**
     * Constructor for the PDFSaveProcessor object
     *
     * @param context
     *            the Whiteboard context
     */
    public PDFSaveProcessor(WhiteboardContext context)
    {
        super(context);
    }

    /**
     * Processing routine for PDF format saves
     * 
     * @param progress
     *            Progress bar to update
     */
    @Override
    public void saveProcessor(ProgressUpdate progress)
    {
        try {
            // Reset first so that an error from an earlier save does not carry over.
            fileSaveError = false;
            pdf = new PDFWhiteboardWriter(fileToSave.getAbsolutePath());

            // Set the title to be the Whiteboard title
            pdf.setTitle(GuiUtils.getFrame(((WhiteboardBean) context.getBean()).getAppFrame())
                    .getTitle());
            pdf.writePdf(screensToProcess, depth, progress);
        } catch (Exception ex) {
            // The dialog is parented to the progress object when it is a Component, otherwise to
            // the context's dialog parent frame.
            Component comp = (progress instanceof Component) ? ((Component) progress) : context
                    .getDialogParentFrame();

            ModalDialog.showMessageDialog(comp, i18n.getString(
                    StringsProperties.PDFSAVEPROCESSOR_ERROR, new Object[] { ex.getMessage() }),
                    i18n.getString(StringsProperties.PDFSAVEPROCESSOR_ERRORTITLE),
                    JOptionPane.ERROR_MESSAGE);
            fileSaveError = true;
        } finally {
            if (pdf != null) {
                pdf.closePDF();
            }
        }

        pdf = null;
    }

    @Override
    public void endOperation()
    {
        // Has no effect once saveProcessor has finished, since the field is cleared at its end.
        if (pdf != null) {
            pdf.endOperation();
        }
    }
}
