package com.dormelio.groupware.whiteboard.module.imageloading;

/**
 * An object used to indicate the success of adding a file to the palette
 */
class AddResult
{
    /**
     * Values are fixed at construction and there are no setters. stopAdding asks the caller to
     * prompt the user before going on. errorOccurred is left for the outermost caller, so the
     * error is reported once rather than once per file.
     */
    private boolean fileAdded;
    private boolean stopAdding;
    private boolean errorOccurred;

    /**
     * Create a new AddResult object
     *
     * @param fileAdded an indication of whether the image file was added.
     * @param stopAdding an indication of whether a fatal error occurred
     * such that the user should be prompted as to whether to continue
     * adding files.
     */
    public AddResult(boolean fileAdded, boolean stopAdding)
    {
        // Leaves errorOccurred false, so a result built here never asks for a deferred error
        // report.
        this(fileAdded, stopAdding, false);
    }

    /**
     * Create a new AddResult object
     *
     * @param fileAdded an indication of whether the image file was
     * added.
     * @param stopAdding an indication of whether a fatal error occurred
     * such that the user should be prompted as to whether to continue
     * adding files.
     * @param errorOccurred an indication of whether an error
     * occurred during adding that should be reported to user,
     * but non-fatal such that the outermost function should inform
     * user so that alerts are not repetitively displayed to user.
     */
    public AddResult(boolean fileAdded, boolean stopAdding, boolean errorOccurred)
    {
        this.fileAdded = fileAdded;
        this.stopAdding = stopAdding;
        this.errorOccurred = errorOccurred;
    }

    /** @return true if the image file was added to the palette, false
     * otherwise */
    public boolean isAdded()
    {
        return fileAdded;
    }

    /**
     * @return true if a severe error occurred whereby the user should
     * be prompted as to whether to continue, otherwise return false.
     */
    public boolean isStop()
    {
        return stopAdding;
    }

    /**
     * @return true if an error occurred during adding of an image file
     * that should be reported to the user, otherwise return false.
     */
    public boolean isErrorOccurred()
    {
        return errorOccurred;
    }
}
