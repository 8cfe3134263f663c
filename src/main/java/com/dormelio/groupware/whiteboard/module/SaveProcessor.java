package com.dormelio.groupware.whiteboard.module;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.util.I18n;

import java.io.File;

import javax.swing.tree.TreePath;

/**
 * Base class for processors that save a set of whiteboard screens to a file. Set the screens
 * with {@code setPathsToProcess} or {@code setScreensToProcess}, the target with
 * {@code setFileToSave}, then call {@code saveProcessor}.
 */
public abstract class SaveProcessor
{
    protected static I18n i18n = I18n.create(new Object()
    {
    });

    // How deeply screens are processed
    protected int depth = 0;

    // Path information
    protected TreePath[] pathsToProcess = null;

    // Raw data we get from the paths
    protected ScreenModel[] screensToProcess = null;

    // Let calling process, such as Dialog know that an error occurred
    protected boolean fileSaveError = false;

    /**
     * Null until setFileToSave is called. PDFSaveProcessor dereferences it, so it must be set
     * before saveProcessor.
     */
    protected File fileToSave = null;

    // Reference to whiteboard context; used for dialog support
    protected WhiteboardContext context;

    /**
     * Constructor for the SaveProcessor object
     *
     * @param context
     *            the Whiteboard context
     */
    public SaveProcessor(WhiteboardContext context)
    {
        // The context supplies the bean and the parent frame for error dialogs.
        this.context = context;
    }

    /**
     * Returns indicator of how deeply whiteboards will be recursed when reporting.
     * 
     * @return depth of representative whiteboard
     */
    public int getDepth()
    {
        return depth;
    }

    /**
     * Sets how many levels deep from the originating whiteboard recursion will go.
     * 
     * @param depth
     *            of representative whiteboard
     */
    public void setDepth(int depth)
    {
        this.depth = depth;
    }

    /**
     * Returns state of file save after a called to saveProcessor
     * 
     * @return whether an error occurred trying to save
     */
    public boolean getFileSaveError()
    {
        // Meaningful only after saveProcessor has returned.
        return fileSaveError;
    }

    /**
     * Sets file save error. Generally it would only be set in the saveProcessor method.
     * 
     * @param fileSaveError
     *            whether an error occurred trying to save
     */
    public void setFileSaveError(boolean fileSaveError)
    {
        this.fileSaveError = fileSaveError;
    }

    /**
     * Returns the File of the name being processed.
     * 
     * @return File being processed
     */
    public File getFileToSave()
    {
        return fileToSave;
    }

    /**
     * Sets the File of the name being processed. The calling component is responsible for checking
     * confirmation being overwritten if it exists.
     * 
     * @param fileToSave
     *            File to be processed
     */
    public void setFileToSave(File fileToSave)
    {
        this.fileToSave = fileToSave;
    }

    /**
     * Returns the paths of the Whiteboard(s) the processor gets data from.
     * 
     * @return array of TreePaths pointing to the Whiteboards to be saved
     */
    public TreePath[] getPathsToProcess()
    {
        return pathsToProcess;
    }

    /**
     * Sets the paths of the Whiteboard(s) the processor gets data from.
     * 
     * @param pathsToProcess
     *            array of paths to the Whiteboards to be saved
     */
    public void setPathsToProcess(TreePath[] pathsToProcess)
    {
        // Paths are stored and the screens are rebuilt from them. A later setScreensToProcess
        // replaces the screens without touching the stored paths, so the two can then differ.
        this.pathsToProcess = pathsToProcess;
        setScreensToProcess(ActionUtilities
                .nodesToScreens(FileUtils.createScreensFromPaths(pathsToProcess)));
    }

    /**
     * Sets the screens the processor gets data from.
     * 
     * @param screensToProcess
     *            array of the Whiteboards to be saved
     */
    public void setScreensToProcess(ScreenModel[] screensToProcess)
    {
        // The array is kept by reference, not copied.
        this.screensToProcess = screensToProcess;
    }

    /**
     * Saves the screens to process into the file to save.
     * 
     * @param progress
     *            a ProgressUpdate for the calling method to process when needed
     * @see com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate
     */
    public abstract void saveProcessor(ProgressUpdate progress);

    /**
     * Called to end a save in progress. PDFSaveProcessor forwards it to its writer only while one
     * is open.
     */
    public abstract void endOperation();
}
