package com.dormelio.groupware.whiteboard.module.presentations;

import com.dormelio.groupware.whiteboard.WhiteboardDebug;
import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Represents an imported PowerPoint presentation.
 * <p/>
 * It collects the slides processed after they've been converted
 * to images. For each slide, <code>getSlideTitle(int)</code> returns
 * the slide title (if found) or <code>" ****** "</code> if no title
 * for that slide has been found. The array of PresentationImages for
 * slide x can be obtained by calling <code>getImages(int)</code>.
 */

public class PowerPointPresentation
{
    /**
     * Indexed by slide number minus one; a slot stays null when the metadata has no entry for that
     * number.
     */
    private PresentationSlide[] slides = null;

    private I18n i18n = I18n.create(this);

    /**
     * The count declared in the metadata. It is below 1 when nothing was loaded, and set to -6
     * when every slide's images were missing.
     */
    int slideCount = 0;
    
    public final static int MIN_TITLE_CHARS = 5;

    /**
     * Processes the given slides, including file conversions and
     * recompression, as appropriate for the creation mode.
     *
     * @param tempDirectoryName the name of the directory where the converted
     * images exist and which will hold those recompressed, as applicable.
     * @param typeOfSlide the mode in which to create the slides.
     * @param progress the load dialog used to show progress indication.
     * @param wbWidth the width of the slides to create.
     * @param wbHeight the height of the slides to create.
     *
     */

    public void processPresentationSlides(String tempDirectoryName,
            int typeOfSlide,
            PowerPointImport.PowerPointLoadDialog progress,
            int wbWidth,
            int wbHeight) {
        long startTime = System.currentTimeMillis();


        if (progress != null) {
            progress.setString(i18n.getString(StringsProperties.POWERPOINTIMPORT_LOADING));
        }

        PowerPointMetaData metaData = new PowerPointMetaData();
        metaData.extractMetaData(tempDirectoryName);

        // Returns with slides still null, so the getters give their out-of-range results.
        if (( slideCount = metaData.getSlideCount() ) < 1) {
            LogSupport.message(this, "processPresentationSlides",
                               "Status from meta data: "+slideCount);
            return;
        }

        initProgress(progress, slideCount);               

        // Sized by the declared count. An entry numbered above it makes the store into slides
        // throw ArrayIndexOutOfBoundsException.
        slides = new PresentationSlide[slideCount];
        int outputCount = 0;
        Map <Integer, List <String>> notesDataMap = metaData.getNotesDataMap();
        Map <Integer, PowerPointMetaData.MetaDataEntry> metaDataMap = metaData.getMetaDataMap();
        Map <Integer, String> altTextMap = metaData.getAltTextMap();
        // One factory serves every slide, so entries are matched across the whole presentation.
        FileEntry.Factory fileEntryFactory = getFileEntryFactory(typeOfSlide);

        // TreeMap key order processes the slides in ascending number.
        for (Integer slideNum : metaDataMap.keySet()) {
            PresentationSlide slide =
                      new PresentationSlide(slideNum,
                                            metaDataMap.get(slideNum).getFlag(),
                                            validateTitle(
                                                    metaDataMap.get(slideNum).getTitle(),
                                                    slideNum),
                                            tempDirectoryName,
                                            typeOfSlide,
                                            wbWidth,
                                            wbHeight,
                                            progress,
                                            fileEntryFactory);
            progress.checkCancelled();
            progress.setString(i18n.getString(StringsProperties.POWERPOINTIMPORT_PROCESSINGSLIDE,
                                              new Object[] {
                                              slideNum,
                                              slides.length,
                                              metaDataMap.get(slideNum).getTitle()}));
            progress.setValue(slideNum);
            slide.processSlide(progress);
            slide.setPresenterNotes(notesDataMap.get(slideNum));
            slide.setAltText(altTextMap.get(slideNum));
            // The sum of image counts reported by the slides decides the handling after the loop.
            outputCount += slide.getOutputImageCount();
            slides[slideNum-1] = slide;
        }
        progress.setValue(slides.length+1);

        // slideCount is replaced so that getSlideCount reports a value below 1 instead of a count.
        if (outputCount == 0)
        {
            slideCount = -6;
            LogSupport.message(this, "<init>",
                "ERROR: All slide images are missing");
        }
        else if (outputCount < 0)
        {
            // A negative total releases every slide's images.
            dispose();
        }


        if (WhiteboardDebug.POWERPOINT.show()) {
            LogSupport.message(this, "<init>", "Elapsed time: "
                +(System.currentTimeMillis() - startTime) / 1000.0);
        }
    }

    /**
     * Initializes the progress bar.
     *
     * @param progress the load dialog, may be <code>null</code>.
     * @param slideCount the maximum progress value.
     */

    private void initProgress(PowerPointImport.PowerPointLoadDialog progress, int slideCount) {
        if (progress != null) {
            progress.setMinimum(0);
            progress.setMaximum(slideCount);
        }
    }

    /**
     * Validates the slide title, replacing blank titles
     * with a default title.
     *
     * @param title the title, if any (can be <code>""</code>).
     * @param index the 1-based index of the slide whose title is validated.
     * @return the validated title.
     */
    private String validateTitle(String title, int index)
    {
        // A title of only whitespace trims to a single space, not "", so it is kept instead of
        // being replaced by the default.
        title = trimTitle(title);
        if ("".equals(title))
        {
            title = i18n.getString(
                StringsProperties.POWERPOINTIMPORT_DEFAULTSLIDETITLE,
                new Object[] {Integer.valueOf(index)});
        }
        return title;
    }

    /**
     * Returns the file entry factory suitable for the given slide type.
     *
     * @param typeOfSlide the type of slide to be created.
     * @return <code>new</code> <code>FileEntry.Factory()</code> if the slide
     * type is <code>1</code>; otherwise, the result of
     * <code>new CommonBackgroundFactory(slideCount)</code>.
     */

    private FileEntry.Factory getFileEntryFactory( int typeOfSlide )
    {
        // Slide type 1, the value of PresentationImport.FASTER, gets the plain factory. slideCount
        // must already be set, since it sizes the shared list.
        return typeOfSlide == 1
            ?   new FileEntry.Factory()
            :   new CommonBackgroundFactory(slideCount);
    }


    /**
     * Returns object array containing complete slide creation info.
     * The array contains
     * <code>PresentationImage</code> objects of the slides that have
     * been successfully processed. Each <code>PresentationImage</code>
     * contains byte array for image and its MimeType.
     *
     * @param index the 1-based index of the slide whose info is sought.
     * @return the processed images; null if index is out of range.
     * @see com.dormelio.groupware.whiteboard.module.presentations.PresentationImage
     */

    public PresentationImage[] getImages( int index )
    {
        // 1-based, unlike getSlideTitle.
        return slides != null && index >= 1 && index <= slides.length
                && slides[index-1] != null
            ? slides[index-1].getOutputImages()
            : null;
    }

    /**
     * Return the number of slides in the presentation.
     */
    public int getSlideCount() {
        return slideCount;
    }

    /**
     * Returns the title of slide index passed in. If a title could
     * not be found it returns <code>" ****** "</code>. The slide
     * index should be in the range <code>0</code> to
     * <code>(getSlideCount() - 1)</code>.
     * @param index the 0-based index to validate.
     * @return the slide title.
     */
    public String getSlideTitle(int index) {
        // 0-based: index i is the slide numbered i + 1.
        if (slides != null && index >= 0 && index < slides.length &&
            slides[index] != null) {
            return  slides[index].getSlideTitle();
        }
        return " ****** ";
    }

    public List<String> getSlideNotes(int index) {
        // 1-based, like getImages and getSlideAltText.
        if (slides != null && index >= 1 && index <= slides.length &&
            slides[index -1] != null) {
            return  slides[index -1].getPresenterNotes();
        }
        return null;
    }

    public String getSlideAltText(int index) {
        if (slides != null && index >= 1 && index <= slides.length &&
            slides[index -1] != null) {
            return  slides[index -1].getAltText();
        }
        return null;
    }

    /**
     * Disposes of the images; called when import is cancelled.
     *
     */

    public void dispose()
    {
        if (slides != null)
        {
            for (int i = 0; i < slides.length; i++)
            {
                if (slides[i] != null)
                {
                    slides[i].dispose();
                }
            }
        }
    }
    /*
        Collapses runs of whitespace in the title into a single space
        and drops identifier-ignorable characters.
    */
    private String trimTitle(String title) {
        // Example: "\tMy\r\n  Title" becomes " My Title". Leading and trailing whitespace is kept
        // as one space, not stripped.
        boolean inWhitespace = false;
        StringBuffer result = new StringBuffer(title.length());
        for (int i = 0; i < title.length(); i++) {
            char titleChar = title.charAt(i);
            if (Character.isWhitespace(titleChar)) {                
                if (!inWhitespace) { // don't place more than one whitespace in a row
                    result.append(' '); // always place a normal space instead of whitespace chars like \f, \r, and \n
                    inWhitespace = true;
                }
            } else if (!Character.isIdentifierIgnorable(titleChar)) {
                result.append(titleChar);
                inWhitespace = false;
            }
        }
        return result.toString();
    }

    /**
     * Reuses an earlier FileEntry whose file has the same length and encoding checksum, so
     * identical images are held once. The duplicate is disposed, and the kept entry gains a
     * reference.
     */
    static class CommonBackgroundFactory extends FileEntry.Factory
    {
        private ArrayList list = null;

        CommonBackgroundFactory(int nSlides)
        {
            // Capacity hint of two entries per slide.
            list = new ArrayList(nSlides * 2);
        }

        @Override
        FileEntry make(int slideIndex, String containingDirectory,
            String prefix, String mimeType,
            PowerPointImport.PowerPointLoadDialog progress)
        {
            String suffix = mimeType.equals("image/png") ? ".png" : ".jpg";
            FileEntry fe = super.make(slideIndex, containingDirectory, prefix, mimeType, progress);
            if (!fe.isEmpty())
            {
                Long crc = null;
                Iterator it = list.iterator();
                while (it.hasNext())
                {
                    FileEntry fe2 = (FileEntry)it.next();
                    // possible match only if lengths are the same
                    if (fe2.fileLength == fe.fileLength)
                    {
                        // The checksum of the new entry is computed once, and only when some
                        // earlier entry has the same length.
                        if (crc == null)
                        {
                            crc = fe.getEncodingChecksum();
                            // the data was only read for this test, so it
                            // may as well be forgotten, but do not
                            // dispose the file
                            fe.forgetData();
                        }
                        // fe2's data is forgotten again only if it had not been loaded before this
                        // check.
                        boolean wasRead2 = fe2.isDataRead();
                        Long crc2 = fe2.getEncodingChecksum();
                        if (!wasRead2)
                        {
                            fe2.forgetData();
                        }
                        if (crc2.equals(crc)) // same checksum is taken as identical content
                        {
                            // An identical entry already exists, so free
                            // this one:
                            fe.dispose();
                            // add new reference; to be removed when
                            // containing slide is disposed:
                            fe2.addRef();
                            return fe2;
                        }
                    }
                }
            }
            // New entries, empty ones included, become candidates for later matches.
            list.add(fe);
            return fe;
        }
    }


}
