package com.dormelio.gui.component;

import com.dormelio.gui.ModalDialog;
import com.dormelio.gui.swing.CFileChooser;
import com.dormelio.platform.Platform;
import com.dormelio.util.I18n;
import com.dormelio.util.StringUtils;
import com.dormelio.util.io.FileSysUtils;
import com.dormelio.util.log.LogSupport;

import java.io.File;
import java.util.HashMap;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

/**
 * A file selection dialog which has been customized for saving files by:
 * <ul>
 * <li>Setting the dialog type to SAVE_DIALOG.
 * <li>Prompting the user for overwriting existing files.
 * <li>Prompting the user with option to create unrecognized directories.
 * <li>Permitting enforcement of required filename suffixes.
 * </ul>
 *
 * When overwriting is prohibited or required filename suffix is not applied by
 * default, a file can be selected from an ordinary dialog and then ensured with
 * {@link #approveSelection}. If an invalid selection is made, the dialog is
 * kept visible and the selected file is reset to <code>null</code>.
 *
 * @see FileSaveDialogFactory
 */
public class FileSaveDialog
    extends CFileChooser
{
    /**
     * Works around File.canWrite() returning <code>true</code> for
     * non-writable directories on the affected platform, by skipping the
     * parent directory write check there.
     */
    private static final boolean DIR_CANWRITE_BUG =
            (Platform.getPlatform() == 1);

    /**
     * Defines how the {@link FileSaveDialog#approveSelection} method will
     * handle the overwrite of an existing filename.
     */
    public enum OverwriteMode
    {
        /**
         * Always ensure the selected file, even if overwriting an existing file
         * of the same name.
         */
        PERMIT_OVERWRITE,

        /**
         * Only ensure the selected file when the user confirms overwriting an
         * existing file of the same name.
         */
        QUERY_ON_OVERWRITE,

        /**
         * Only ensure the selected file if it does not overwrite an existing
         * filename. If the selected filename already exists, the dialog is kept
         * visible and the selected file is reset to <code>null</code>.
         */
        FORBID_OVERWRITE;
    }

    /**
     * The string resources for this class.
     */
    protected I18n i18n = I18n.create(this);

    /**
     * The filename overwrite mode.
     */
    private OverwriteMode overwriteMode = OverwriteMode.QUERY_ON_OVERWRITE;

    /**
     * The default filename suffix that is enforced on selected files (without a
     * leading '.').
     */
    private String defaultSuffix = null;

    /**
     * The filename suffixes that are enforced on selected files for specific
     * filters.
     */
    private HashMap<FileFilter, String> filterSuffixMap = null;

    /**
     * Controls whether selected filenames are assigned a suffix silently or
     * with a prompt.
     */
    private boolean silentlyApplyExtension = false;

    /***************************************************************************
     * Creates a new <code>FileSaveDialog</code> instance.
     **************************************************************************/
    public FileSaveDialog()
    {
        super();
        // Every constructor forces SAVE_DIALOG after the superclass constructor, so the dialog
        // type is set before any caller can change it.
        super.setDialogType(JFileChooser.SAVE_DIALOG);
    }

    /***************************************************************************
     * Creates a new <code>FileSaveDialog</code> instance.
     *
     * @param currentDirectory A <code>File</code> object specifying the path to
     * a directory.
     **************************************************************************/
    public FileSaveDialog(File currentDirectory)
    {
        super(currentDirectory);
        super.setDialogType(JFileChooser.SAVE_DIALOG);
    }

    /***************************************************************************
     * Creates a new <code>FileSaveDialog</code> instance.
     *
     * @param currentDirectory A <code>String</code> object specifying the path
     * to a directory.
     **************************************************************************/
    public FileSaveDialog(String currentDirectory)
    {
        super(currentDirectory);
        super.setDialogType(JFileChooser.SAVE_DIALOG);
    }

    /***************************************************************************
     * Creates a new <code>FileSaveDialog</code> instance.
     *
     * @param fsv A file system view that can be used to access file system
     * information.
     **************************************************************************/
    public FileSaveDialog(FileSystemView fsv)
    {
        super(fsv);
        super.setDialogType(JFileChooser.SAVE_DIALOG);
    }

    /***************************************************************************
     * Creates a new <code>FileSaveDialog</code> instance.
     *
     * @param currentDirectory A <code>File</code> object specifying the path to
     * a directory.
     * @param fsv A file system view that can be used to access file system
     * information.
     **************************************************************************/
    public FileSaveDialog(File currentDirectory,
        FileSystemView fsv)
    {
        super(currentDirectory, fsv);
        super.setDialogType(JFileChooser.SAVE_DIALOG);
    }

    /***************************************************************************
     * Creates a new <code>FileSaveDialog</code> instance.
     *
     * @param currentDirectory A <code>String</code> object specifying the path
     * to a directory.
     * @param fsv A file system view that can be used to access file system
     * information.
     **************************************************************************/
    public FileSaveDialog(String currentDirectory,
        FileSystemView fsv)
    {
        super(currentDirectory, fsv);
        super.setDialogType(JFileChooser.SAVE_DIALOG);
    }

    /***************************************************************************
     * Sets the default (and only) required filename suffix for file selection.
     * The given suffix will be trimmed of all leading '.' characters, which is
     * the way that {@link #getRequiredSuffix} will return the suffix.
     *
     * @param suffix The default filename suffix to require.
     **************************************************************************/
    public void setDefaultRequiredSuffix(String suffix)
    {
        // All leading dots are stripped, so ".txt" and "..txt" are both stored as "txt". Stored
        // values never start with a dot, and the prompts add the single dot back when they show
        // the suffix.
        defaultSuffix = StringUtils.ltrim(suffix, ".");
    }

    /***************************************************************************
     * Gets the default required filename suffix for file selection, if no
     * suffix has been specified for any file filter. The returned suffix is
     * returned without a leading '.' character. Null will be returned when no
     * default suffix has been specified.
     *
     * @return The default required filename suffix, or null.
     **************************************************************************/
    public String getDefaultRequiredSuffix()
    {
        return defaultSuffix;
    }

    /***************************************************************************
     * Sets the required filename suffix for a specific file filter. The given
     * suffix will be trimmed of all leading '.' characters, which is the way
     * that {@link #getRequiredSuffix} will return the suffix.
     *
     * @param suffix The required filename suffix to use for the given filter.
     * @param filter The filter to map to the given suffix.
     **************************************************************************/
    public void setRequiredSuffix(
        FileFilter filter,
        String suffix)
    {
        // The map is created on first use. While it is null, getRequiredSuffix falls back to the
        // default suffix.
        if (filterSuffixMap == null)
            filterSuffixMap = new HashMap<FileFilter, String>();
        // Keys are the filter objects themselves, so the same filter instance must later be active
        // through setFileFilter for the lookup to match. A second call for the same filter
        // replaces the earlier suffix.
        filterSuffixMap.put(filter, StringUtils.ltrim(suffix, "."));
    }

    /***************************************************************************
     * Gets the required filename suffix for the currently selected file filter.
     * If no suffix is currently mapped or if the current filter is not included
     * on any mapping, the default suffix is returned. The returned suffix is
     * returned without a leading '.' character.
     *
     * @return The required filename suffix for the currently selected filter.
     **************************************************************************/
    public String getRequiredSuffix()
    {
        if (filterSuffixMap != null)
        {
            // The lookup is made at approve time, so changing the filter in the dialog changes
            // which suffix is enforced.
            String suffix = filterSuffixMap.get(getFileFilter());
            if (suffix != null)
                return suffix;
        }

        // This may be null, and then no suffix is enforced at all.
        return defaultSuffix;
    }

    /***************************************************************************
     * Sets the way that overwriting of an existing filename is handled.
     *
     * @param overwriteMode The overwrite mode to set.
     **************************************************************************/
    public void setOverwriteMode(OverwriteMode overwriteMode)
    {
        this.overwriteMode = overwriteMode;
    }

    /***************************************************************************
     * Gets the way that overwriting of an existing filename is handled.
     *
     * @return The overwrite mode.
     **************************************************************************/
    public OverwriteMode getOverwriteMode()
    {
        return overwriteMode;
    }

    /***************************************************************************
     * Sets whether silent (<code>true</code>) or prompted (<code>false</code>)
     * ensuring of selected filenames will place a suffix onto the filenames,
     * when no such suffix already exists. This defaults to <code>false</code>.
     *
     * @param applyExtension If <code>true</code>, then filenames are ensured
     * silently with the current required suffix if the selected one does not
     * already have an identical suffix.
     **************************************************************************/
    public void applyExtensionSilently(boolean applyExtension)
    {
        silentlyApplyExtension = applyExtension;
    }

    /***************************************************************************
     * Ensures the the current selection. If the selection should be accepted, a
     * call is made to approveSelection. This method verifies that the selection
     * is a valid one to approve. If the specific selection in invalid, the
     * following dialog will be {@link ModalDialog shown}:
     * <DL>
     * <DT><STRONG>No file name provided.</STRONG>
     * <DD>The user has just clicked the Save or Open button without specifying
     * a file name.</DL>
     **************************************************************************/
    public void approveSelection()
    {
        // This overrides the chooser's Save action. Returning without calling
        // super.approveSelection leaves the dialog open.
        File selectedFile = getSelectedFile();

        // An empty selection is rejected with an error, and the dialog stays open.
        if (selectedFile == null)
        {
            String message = i18n.getString(
                    StringsProperties.FILESAVEDIALOG_NOFILEMSG);
            String title = i18n.getString(
                    StringsProperties.FILESAVEDIALOG_INVALIDFILETITLE);

            ModalDialog.showMessageDialog(this,
                message,
                title,
                JOptionPane.ERROR_MESSAGE);

            return;
        }

        // The suffix is applied before approveSelectedFile runs, so the overwrite and parent
        // checks test the final name. For example, "report" with required "txt" is checked as
        // "report.txt".
        String requiredSuffix = getRequiredSuffix();

        if (requiredSuffix != null)
        {
            String selectedSuffix =
                    FileSysUtils.getExtension(selectedFile);

            // The comparison ignores case, so "Report.TXT" satisfies "txt". A name with no
            // extension gives a null selectedSuffix, which never matches.
            if (!requiredSuffix.equalsIgnoreCase(selectedSuffix))
            {
                // Apply the suffix (silently or with a prompt).

                File newSelectedFile = FileSysUtils.setExtensionDefault(
                        selectedFile, requiredSuffix);
                // The default is YES so that the silent path accepts the new name without showing
                // a dialog.
                int confirm = JOptionPane.YES_OPTION;

                // On the silent path, a name with no extension keeps the result of
                // setExtensionDefault. A mismatched extension is replaced instead, so "notes.doc"
                // becomes "notes.txt". Only this path calls replaceExtension; the prompts offer
                // the name from setExtensionDefault.
                if (silentlyApplyExtension)
                {
                    // Modify the selected file but do not prompt on it.

                    if (selectedSuffix != null)
                    {
                        String newName =
                                FileSysUtils.replaceExtension(
                                    selectedFile.getName(), requiredSuffix);

                        // For a bare name, getParent() is null, and File(String, String) then
                        // builds the path from the name alone.
                        newSelectedFile = new File(selectedFile.getParent(),
                                newName);
                    }
                }
                else if (selectedSuffix == null)
                {
                    // No suffix is on selected name, so allow it to be added.

                    String message = i18n.getString(
                            StringsProperties.FILESAVEDIALOG_NOSUFFIXMSG,
                            new Object[] {
                                selectedFile.getName(),
                                "." + requiredSuffix,
                                newSelectedFile.getName() });
                    String title = i18n.getString(
                            StringsProperties.FILESAVEDIALOG_INVALIDFILETITLE);

                    confirm = ModalDialog.showConfirmDialog(
                        this,
                        message,
                        title,
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);
                }
                else
                {
                    // A suffix is on the name but does not match, so require
                    // clarification of name.

                    String message =
                            i18n.getString(
                                StringsProperties.FILESAVEDIALOG_BADSUFFIXMSG,
                                new Object[] {
                                    selectedFile.getName(),
                                    "." + selectedSuffix,
                                    "." + requiredSuffix,
                                    newSelectedFile.getName() });
                    String title = i18n.getString(
                            StringsProperties.FILESAVEDIALOG_INVALIDFILETITLE);

                    confirm = ModalDialog.showConfirmDialog(
                        this,
                        message,
                        title,
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);
                }

                // Both the chooser's selection and the local variable are updated, so the checks
                // below see the suffixed name. NO or a closed prompt leaves the original selection
                // in place.
                if (confirm == JOptionPane.YES_OPTION)
                {
                    setSelectedFile(newSelectedFile);
                    selectedFile = newSelectedFile;
                }
                else
                {
                    // Allow user to keep dialog open in order to specify with
                    // proper suffix.

                    return;
                }
            }
        }

        // Subclasses may override approveSelectedFile to add checks. A false result clears the
        // selection so the user must choose again before the dialog can close.
        if (!approveSelectedFile(selectedFile))
        {
            // The selection has presumably been modified to allow user to
            // choose a different filename in dialog. 

            setSelectedFile(null);
            return;
        }

        // Only this call closes the dialog with an approved selection.
        super.approveSelection();
    }

    /***************************************************************************
     * Performs file validation prior to finishing dialog selection. Returns
     * <code>true</code> if the selection is a valid one to approve. If the
     * specific selection in invalid, the following dialog will be {@link
     * ModalDialog shown}:
     * <DL>
     * <DT><STRONG>File already exists.</STRONG>
     * <DD>If the selected output file already exists and overwriting existing
     * files is forbidden.</DL>
     * <DL>
     * <DT><STRONG>Permission for overwrite existing file.</STRONG>
     * <DD>If the selected output file already exists and overwriting is to be
     * queried.</DL>
     * <DL>
     * <DT><STRONG>Selected file is a directory.</STRONG>
     * <DD>If the selected file is a directory and the parent dialog is restricted
     * to file-only.</DL>
     * <DL>
     * <DT><STRONG>Selected file is not a directory.</STRONG>
     * <DD>If the selected file is a not a directory and the parent dialog is
     * restricted to directory-only.</DL>
     * <DL>
     * <DT><STRONG>Selected file is not writable.</STRONG>
     * <DD>If the selected file is not writable.</DL>
     * <DL>
     * <DT><STRONG>Parent directory does not exist.</STRONG>
     * <DD>If the selected file's parent directory does not exist; the user is
     * asked whether to create it.</DL>
     * <DL>
     * <DT><STRONG>Parent directory cannot be created.</STRONG>
     * <DD>If the selected file's parent directory does not exist and cannot be
     * created.</DL>
     * <DL>
     * <DT><STRONG>Parent is not a directory.</STRONG>
     * <DD>If the selected file's parent is a not a directory.</DL>
     * <DL>
     * <DT><STRONG>Permission for non-writable parent.</STRONG>
     * <DD>If the selected file's parent directory is not writable; the user is
     * asked whether to continue anyway.</DL>
     **************************************************************************/
    protected boolean approveSelectedFile(File selectedFile)
    {
        // An existing path is checked for overwrite policy, then file type, then writability. A
        // new path is checked only through its parent directory.
        if (selectedFile.exists())
        {
            // Under FORBID_OVERWRITE an existing name is rejected outright, whatever its type.
            if (overwriteMode == OverwriteMode.FORBID_OVERWRITE)
            {
                String message =
                        i18n.getString(
                            StringsProperties.FILESAVEDIALOG_FILEEXISTSMSG,
                            new Object[] { selectedFile.getName() });
                String title = i18n.getString(
                        StringsProperties.FILESAVEDIALOG_FILEEXISTSTITLE);

                ModalDialog.showMessageDialog(this,
                    message,
                    title,
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
            else if (overwriteMode == OverwriteMode.QUERY_ON_OVERWRITE)
            {
                // Under QUERY_ON_OVERWRITE the user must confirm. PERMIT_OVERWRITE skips both
                // branches and goes straight to the type checks.
                String message =
                        i18n.getString(StringsProperties.FILESAVEDIALOG_FILEEXISTSOVERWRITEMSG,
                            new Object[] { selectedFile.getName() });
                String title = i18n.getString(
                        StringsProperties.FILESAVEDIALOG_FILEEXISTSTITLE);

                int confirm = ModalDialog.showConfirmDialog(this,
                    message,
                    title,
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE);

                // A NO answer or a closed prompt rejects the selection.
                if (confirm != JOptionPane.YES_OPTION)
                    return false;
            }

            // The type checks run after the overwrite confirmation, so a confirmed overwrite can
            // still be rejected here.
            if (selectedFile.isDirectory())
            {
                // Only FILES_ONLY rejects a directory. FILES_AND_DIRECTORIES accepts either kind.
                if (getFileSelectionMode() == JFileChooser.FILES_ONLY)
                {
                    String message = i18n.getString(
                            StringsProperties.FILESAVEDIALOG_SELECTEDDIRMSG,
                            new Object[] { selectedFile.getName() });
                    String title = i18n.getString(
                            StringsProperties.FILESAVEDIALOG_INVALIDFILETITLE);

                    ModalDialog.showMessageDialog(this,
                        message,
                        title,
                        JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
            else if (selectedFile.isFile())
            {
                // Only DIRECTORIES_ONLY rejects a plain file. A path that is neither a file nor a
                // directory passes both type checks.
                if (getFileSelectionMode() == JFileChooser.DIRECTORIES_ONLY)
                {
                    String message = i18n.getString(
                            StringsProperties.FILESAVEDIALOG_SELECTEDNONDIRMSG,
                            new Object[] { selectedFile.getName() });
                    String title = i18n.getString(
                            StringsProperties.FILESAVEDIALOG_INVALIDFILETITLE);

                    ModalDialog.showMessageDialog(this,
                        message,
                        title,
                        JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }

            // Writability is checked only for an existing selection. A new file is judged by its
            // parent directory instead.
            if (!selectedFile.canWrite())
            {
                String message = i18n.getString(
                        StringsProperties.FILESAVEDIALOG_FILENOTWRITABLEMSG,
                        new Object[] { selectedFile.getName() });
                String title = i18n.getString(
                        StringsProperties.FILESAVEDIALOG_INVALIDFILETITLE);

                ModalDialog.showMessageDialog(this,
                    message,
                    title,
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else
        {
            // A bare relative name such as "out.txt" has no parent, so it skips every parent check
            // and is accepted.
            File parentDir = selectedFile.getParentFile();

            if (parentDir != null)
            {
                // A missing parent is created only if the user agrees. mkdirs also creates any
                // missing intermediate directories.
                if (!parentDir.exists())
                {
                    String message =
                            i18n.getString(
                                StringsProperties.FILESAVEDIALOG_NOPARENTDIRMSG,
                                new Object[] { parentDir.getPath() });
                    String title =
                            i18n.getString(
                                StringsProperties.FILESAVEDIALOG_INVALIDFILETITLE);

                    int confirm = ModalDialog.showConfirmDialog(this,
                        message,
                        title,
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);

                    if (confirm != JOptionPane.YES_OPTION)
                        return false;

                    boolean created = false;

                    try
                    {
                        // Any throwable, such as a SecurityException, is caught and treated as
                        // failure. This keeps it from escaping the Swing event handler, and the
                        // user sees an error dialog instead.
                        created = parentDir.mkdirs();
                    }
                    catch (Throwable t)
                    {
                        created = false;

                        LogSupport.message(this,
                            "approveSelectedFile",
                            "Error creating directory " + parentDir + ": " + t);
                    }

                    // Failure means either a false return from mkdirs or a path that is still not
                    // a directory afterwards.
                    if (!created || !parentDir.isDirectory())
                    {
                        message =
                                i18n.getString(
                                    StringsProperties.FILESAVEDIALOG_DIRCREATEFAILEDMSG,
                                    new Object[] { parentDir.getPath() });
                        title = i18n.getString(
                                StringsProperties.FILESAVEDIALOG_DIRCREATEFAILEDTITLE);

                        ModalDialog.showMessageDialog(this,
                            message,
                            title,
                            JOptionPane.ERROR_MESSAGE);

                        return false;
                    }
                }
                else if (!parentDir.isDirectory())
                {
                    // The parent exists but is a file, so nothing can be saved beneath it.
                    String message =
                            i18n.getString(
                                StringsProperties.FILESAVEDIALOG_PARENTNOTDIRMSG,
                                new Object[] { parentDir.getPath() });
                    String title = i18n.getString(
                            StringsProperties.FILESAVEDIALOG_INVALIDFILETITLE);

                    ModalDialog.showMessageDialog(this,
                        message,
                        title,
                        JOptionPane.ERROR_MESSAGE);

                    return false;
                }

                // This check also runs on a directory that was just created. It is skipped
                // entirely when DIR_CANWRITE_BUG is set. A parent that is not writable only raises
                // a warning, and YES lets the save go ahead.
                if (!DIR_CANWRITE_BUG && !parentDir.canWrite())
                {
                    String message =
                            i18n.getString(
                                StringsProperties.FILESAVEDIALOG_PARENTNOTWRITABLEMSG,
                                new Object[] { parentDir.getPath() });
                    String title = i18n.getString(
                            StringsProperties.FILESAVEDIALOG_PARENTNOTWRITABLETITLE);

                    int confirm = ModalDialog.showConfirmDialog(this,
                        message,
                        title,
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);

                    if (confirm != JOptionPane.YES_OPTION)
                        return false;
                }
            }
        }

        // Reaching this point means every check passed or the user confirmed each warning.
        return true;
    }
}
