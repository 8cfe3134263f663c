package com.dormelio.groupware.whiteboard.module.presentations;

import com.dormelio.groupware.whiteboard.ShutdownListener;
import com.dormelio.groupware.whiteboard.WhiteboardContext;

import java.awt.Component;
import java.io.File;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * Base for presentation loaders. It extends the file filter so each loader matches its own file
 * type in the import chooser. It also implements ShutdownListener, so a loader can be told when
 * the whiteboard shuts down. A subclass supplies slide counts, images, titles and notes once an
 * import has loaded slides.
 */
public abstract class PresentationInterface extends PresentationFileFilter 
                                            implements ShutdownListener
{
    /**
     * The extension is handed unchanged to the file filter, which uses it to decide which files
     * this loader accepts.
     */
    public PresentationInterface(String extension)
    {
        super(extension);
    }


    /**
     * Gets the configuration options accessory for the import
     * file chooser.
     */
    public abstract JComponent getAccessory();


    /**
     * Gets the desired slide type.
     */
    public abstract int getDesiredSlideType();

    /**
     * Get the setting: include presenter notes in presentations?
     */
    public abstract boolean isNotesIncluded();

    /**
     * Gets the number of images used to construct the specified slide.
     */
    public abstract int screenCount(int slide) throws Exception;

    /**
     * Gets the images that comprise the specified slide, identified by
     * index.
     */
    public abstract PresentationImage[] getScreenImages(int slide, int screen)
                                        throws Exception;

    /**
     * Gets the current state of an import.  Indicates whether or not
     * there is an open presentation file with successfully-loaded slides
     * associated with this loader instance.
     */
    public abstract boolean isLoaded();

    /**
     * Gets the title of the specified slide.
     */
    public abstract String getSlideTitle(int slide);

    /**
     * By default no slide has alternative text, and the result is null rather than an empty
     * string. Callers must handle null. Loaders that can read alt text override this.
     */
    public String getSlideAltText(int slide)
    {
        return null;
    }


    /**
     * Gets the notes associated with the specified slide.
     */
    public abstract List<String> getSlideNotes(int slide);

    /**
     * Shut down a loader and get rid of all its slides.
     */
    public abstract void dispose();


    /**
     * Import the slides associated with the file chosen via the specified
     * parent component.
     *
     * @param parent the parent component for this operation.
     * @param context the context for this whiteboard.
     * @param sourceID the requested source identifier for the first slide.
     * @param backgroundWidth desired page width
     * @param backgroundHeight desired page height
     */
    public abstract PresentationInterface importFromFile(Component parent,
                                               WhiteboardContext context,
                                               int sourceID,
                                               int backgroundWidth,
                                               int backgroundHeight);

    /**
     * Import the slides associated with the specified file path.
     *
     * @param path filename for the presentation file
     * @param context the context for this whiteboard.
     * @param sourceID the requested source identifier for the first slide.
     * @param backgroundWidth desired page width
     * @param backgroundHeight desired page height
     */
    public abstract PresentationInterface importFromFile(String path,
                                               WhiteboardContext context,
                                               int sourceID,
                                               int backgroundWidth,
                                               int backgroundHeight);

    /**
     * Import the slides associated with the specified file.
     *
     * @param file presentation file
     * @param context the context for this whiteboard.
     * @param sourceID the requested source identifier for the first slide.
     * @param backgroundWidth desired page width
     * @param backgroundHeight desired page height
     */
    public abstract PresentationInterface importFromFile(File file,
                                               WhiteboardContext context,
                                               int sourceID,
                                               int backgroundWidth,
                                               int backgroundHeight);

    /**
     * Adds this file filter to the import file chooser.
     */
    public abstract void addChoosableFileFilter(JFileChooser chooser);

    /**
     * Gets the reason for an import failure or null if there's no
     * failure.
     */
    public abstract String getFailReason();

}
