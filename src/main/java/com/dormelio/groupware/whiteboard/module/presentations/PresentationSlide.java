/*
 * Builds the one or two output images for a single imported slide from image files on disk: a
 * foreground ("Slide") and a background (the "Slide" name inside a "BG" subdirectory, or "SlideBG"
 * beside the foreground), each offered as a PNG and a JPEG entry made by the supplied
 * FileEntry.Factory. The constructor only locates the entries and, where just the PNG exists,
 * writes a JPEG copy, so that both formats can be compared by size. processSlide must run next. It
 * scales each format pair to fit the whiteboard, computes a PNG difference between foreground and
 * background when their sizes match, and fills outputImages with either the smaller foreground
 * alone or a background plus that difference. getOutputImages and getOutputImageCount read the
 * result afterwards, and dispose releases the entries and the output images.
 */
package com.dormelio.groupware.whiteboard.module.presentations;

import com.dormelio.groupware.whiteboard.WhiteboardDebug;
import com.dormelio.groupware.whiteboard.module.imageloading.WBImageUtils;
import com.dormelio.util.image.ImageSupport;
import com.dormelio.util.log.LogSupport;

import java.awt.Image;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PresentationSlide
{
    public static final String PNG_MIME_TYPE = "image/png";
    public static final String PNG_FILE_SUFFIX = ".png";
    public static final String JPEG_MIME_TYPE = "image/jpeg";
    public static final String JPEG_FILE_SUFFIX = ".jpg";
    private static final String BKGND_NAME = "BG";
    private static final String ROOT_NAME = "Slide";

    /**
     * Quality passed to ImageSupport.saveAsJPEG for the JPEG copies made in the constructor.
     */
    public static final int JPEG_COMPRESSION = 85;
    /**
     * Compression level passed to ImageSupport.encodeAsPNG for the difference image.
     */
    public static final int PNG_COMPRESSION  = 9;

    /**
     * Byte size, 24576, used three ways in processSlide: as the floor of the length-ratio
     * denominator, as the minimum halved PNG background before JPEG is considered, and as the
     * minimum excess of background plus diff over the foreground.
     */
    public static final int PNG_THRESHOLD = 24 * 1024;
    public static final int MAX_PNG_PERCENTAGE = 250;      // JPEG bkgnd if PNG bkgnd > 2.5x JPEG bkgnd
    public static final int PNG_DIFF_MAX_THRESHOLD = 64*1024; // Diff may be ignored if > 64K
    public static final int DIFF_MAX_LEN_RATIO = 350;          // Diff may be ignored if ratio exceeds 3.5x


    private int slideIndex;
    private String title;
    private String altText = null;
    private List<String> notes = new ArrayList<String>();
    private int maxWidth;
    private int maxHeight;
    private boolean followMasterBackground;


    /**
     * Candidate source images for this slide. Entries may be empty, and every decision in
     * processSlide tests isEmpty before relying on a format.
     */
    FileEntry jpegBkgnd;
    FileEntry pngBkgnd;
    FileEntry jpegFg;
    FileEntry pngFg;

    /**
     * Stays null until generateOutputSlide runs. It then has length 1 (foreground only) or 2
     * (background in slot 0, difference in slot 1).
     */
    PresentationImage [] outputImages = null;
    String containingDirectory;


    public PresentationSlide(int slideIndex, char followTitleMaster, String title,
                             String containingDirectory, int typeOfSlide, int wbWidth,
                             int wbHeight, PowerPointImport.PowerPointLoadDialog progress,
                             FileEntry.Factory factory)
    {
        this.slideIndex = slideIndex;
        // Only the character 'T' turns this on; any other value leaves it false.
        this.followMasterBackground =  followTitleMaster == 'T';
        this.title = title;
        this.containingDirectory = containingDirectory;
        maxWidth   = wbWidth;
        maxHeight  = wbHeight;

        pngFg  = factory.make(slideIndex, containingDirectory, ROOT_NAME,  PNG_MIME_TYPE,  progress);
        jpegFg = factory.make(slideIndex, containingDirectory, ROOT_NAME, JPEG_MIME_TYPE, progress);
        // When only the PNG foreground exists, a JPEG copy is written to the JPEG entry's path, so
        // the size comparison later has both formats. Any failure is swallowed and leaves jpegFg
        // empty.
        if (!pngFg.isEmpty() && jpegFg.isEmpty())
        {
            try
            {
                Image image = pngFg.getImage();
                File dst = new File(jpegFg.getPath());
                ImageSupport.saveAsJPEG(image, JPEG_COMPRESSION, dst);
                // The entry is re-read so that it reflects the file just written.
                jpegFg.reinitialize();
            }
            catch (Throwable thrw)
            {
            }
        }

        String bkgContainer;
        String bkgName;
        // Background lookup: if a "BG" directory exists, the background uses the plain "Slide"
        // name inside it. Otherwise "SlideBG" is looked for in the slide's own directory.
        File bkgDir = new File(containingDirectory, BKGND_NAME);
        if (bkgDir.isDirectory())
        {
            bkgContainer = bkgDir.toString();
            bkgName = ROOT_NAME;
        }
        else
        {
            bkgContainer = containingDirectory;
            bkgName = ROOT_NAME + BKGND_NAME;
        }

        pngBkgnd  = factory.make(slideIndex, bkgContainer, bkgName,  PNG_MIME_TYPE,  progress);
        jpegBkgnd = factory.make(slideIndex, bkgContainer, bkgName, JPEG_MIME_TYPE, progress);
        if (!pngBkgnd.isEmpty() && jpegBkgnd.isEmpty())
        {
            try
            {
                Image image = pngBkgnd.getImage();
                File dst = new File(jpegBkgnd.getPath());
                ImageSupport.saveAsJPEG(image, JPEG_COMPRESSION, dst);
                // Unlike the foreground, the background JPEG entry is rebuilt through the factory
                // after the copy is written.
                jpegBkgnd = factory.make(slideIndex, bkgContainer, bkgName, JPEG_MIME_TYPE, progress);
            }
            catch (Throwable thrw)
            {
            }
        }
    }


    /**
     * Rounds a byte count up to the next tenth of a kilobyte, for log output. Example: 1500 bytes
     * gives (15000 + 1023) / 1024 = 15 in integer arithmetic, which returns 1.5.
     */
    public static double toKB(long len)
    {
        return ((len * 10) + 1023) / 1024 / 10.0;
    }


    /**
     * Chooses and records the output images for this slide. Every path, including an early return
     * or a thrown exception, ends in the finally block that disposes all four source entries.
     */
    void processSlide(PowerPointImport.PowerPointLoadDialog progress)
    {
        boolean haveForeground = !jpegFg.isEmpty() || !pngFg.isEmpty();
        boolean haveBackground = !jpegBkgnd.isEmpty() || !pngBkgnd.isEmpty();
        // Both PNGs are needed, because the difference image is computed only from PNG pixel data.
        boolean havePNGs = !pngFg.isEmpty() && !pngBkgnd.isEmpty();
        boolean haveJPEGs = !jpegFg.isEmpty() && !jpegBkgnd.isEmpty();

        int outputCount = 0;
        if (haveBackground)
            outputCount++;
        if (haveForeground)
            outputCount++;

        if (WhiteboardDebug.POWERPOINT.show())
        {
            LogSupport.message("");
            LogSupport.message(this, "processSlide", "********** Slide " + slideIndex
                + " max=" + maxWidth + "x" + maxHeight
                + " fg=" + haveForeground + " bg=" + haveBackground
                   + " PNGs=" + havePNGs + " JPGs=" + haveJPEGs);
        }

        PresentationImage diff = null;
        long diffLen = 0;
        try
        {
            // With neither foreground nor background there is nothing to emit. outputImages stays
            // null, and getOutputImageCount will report 0.
            if (outputCount < 1)
            {
                LogSupport.message(this, "processSlide", "No image data for slide " + slideIndex + ": " + title);
                return;
            }

            // Scale images as needed.
            checkAndScaleSlide(pngFg, pngBkgnd);
            checkAndScaleSlide(jpegFg, jpegBkgnd);
            progress.checkCancelled();

            // w and h are used only in log messages; they are -1 when no foreground exists.
            int w = !pngFg.isEmpty() ? pngFg.getWidth() : (!jpegFg.isEmpty() ? jpegFg.getWidth() : -1);
            int h = !pngFg.isEmpty() ? pngFg.getHeight() : (!jpegFg.isEmpty() ? jpegFg.getHeight() : -1);


            // If we have background, there is the possibility of reuse.
            //
            if (haveBackground && havePNGs)
            {
                // generateDifference throws on mismatched sizes, so a difference is attempted only
                // for equal dimensions.
                if ((pngFg.getWidth() == pngBkgnd.getWidth()) && (pngFg.getHeight() == pngBkgnd.getHeight()))
                {
                    // Index 2 names the difference as the second output image, for example
                    // "pptSlide.5.2.png".
                    diff = generateDifference(2, pngFg, pngBkgnd, progress);
                    if (diff != null)
                    {
                        diffLen = diff.getImageData().length;
                    }
                }
                else
                {
                    if (WhiteboardDebug.POWERPOINT.show())
                        LogSupport.message(this, "processSlide", "Slide " + slideIndex + ": "
                                                                 + "background image size mismatch, using foreground only.");
                }
                progress.checkCancelled();
            }

            // The background length is divided by this factor when
            // weighing it against the foreground.
            int reuseBkgndFactor = 2;

            // The background size is halved by reuseBkgndFactor, then compared with the smaller
            // foreground. Example: JPEG/PNG background 40000/100000, foreground 50000/120000, diff
            // 30000 give combinedAdjLen = 20000 + 30000 = 50000, lenDenom = max(24576, 50000) =
            // 50000, and lenRatio = 100.
            long minBkgndLen = Math.min(jpegBkgnd.fileLength, pngBkgnd.fileLength);
            long minFgLen = Math.min(jpegFg.fileLength, pngFg.fileLength);
            long combinedAdjLen = minBkgndLen / reuseBkgndFactor + diffLen;
            double lenDenom = Math.max(PNG_THRESHOLD, minFgLen);
            int lenRatio = (int)Math.round(100.0 * combinedAdjLen / lenDenom);

            if (WhiteboardDebug.POWERPOINT.show())
            {
                Rectangle diffDim = (diff != null) ? diff.getArea() : new Rectangle();
                LogSupport.message(this, "processSlide", "Slide " + slideIndex + ": "
                                    + w + "x" + h
                                    + " JPG: " + toKB(jpegFg.fileLength) + "K," + toKB(jpegBkgnd.fileLength) + "K"
                                    + " PNG: " + toKB(pngFg.fileLength)  + "K," + toKB(pngBkgnd.fileLength)  + "K"
                                    + " Diff: " + diffDim.width + "x" + diffDim.height + " " + toKB(diffLen) + "K"
                                    + " reuse=" + reuseBkgndFactor + " lenRatio=" + lenRatio + "%"
                                  );
            }

            /**
             * If the difference is large, both in absolute terms and relative
             * to the foreground, ignore it and select the foreground image alone.
             */
            boolean ignoreDiff = (diff == null);
            // The difference is dropped only when all three limits are exceeded together. Example:
            // diffLen 200000 with a 40000 background and a 50000 foreground gives combinedAdjLen
            // 220000 and lenRatio 440 > 350, and the excess of 170000 > 24576, so the foreground
            // alone is used.
            if (!ignoreDiff
                && (diffLen > PNG_DIFF_MAX_THRESHOLD)
                && (lenRatio > DIFF_MAX_LEN_RATIO)
                && (((combinedAdjLen - minFgLen) > PNG_THRESHOLD))
               )
            {
                ignoreDiff = true;
                if (WhiteboardDebug.POWERPOINT.show())
                    LogSupport.message(this, "processSlide", "Slide " + slideIndex + " diff exceeds maximums");
            }

            // Without a usable diff, emit the smaller foreground image only.
            if (ignoreDiff)
            {
                // The PNG is preferred on ties. If the PNG foreground is empty, the JPEG entry is
                // chosen whatever its state.
                if (!pngFg.isEmpty() && (pngFg.fileLength <= jpegFg.fileLength))
                {
                    if (WhiteboardDebug.POWERPOINT.show())
                        LogSupport.message(this, "processSlide", "Slide " + slideIndex
                                           + ": PNG " + w + "x" + h + " " + toKB(pngFg.fileLength) + "K");
                    // A call with length 1 creates a one-slot output array holding only the
                    // foreground.
                    generateOutputSlide(1, 1, pngFg);  // PNG foreground, no background or diff
                }
                else
                {
                    if (WhiteboardDebug.POWERPOINT.show())
                        LogSupport.message(this, "processSlide", "Slide " + slideIndex
                                           + ": JPG " + w + "x" + h + " " + toKB(jpegFg.fileLength) + "K");
                    generateOutputSlide(1, 1, jpegFg);  // JPEG foreground, no background or diff
                }
                // The early return skips the difference slot; the finally block still releases the
                // entries.
                return;
            }

            /**
             * Choose the JPEG background only when it is smaller and the
             * PNG background is both large and much bigger; otherwise use
             * the PNG background.  The diff is emitted as the second image.
             */
            int pngFactor = (int)Math.round(100.0 * pngBkgnd.fileLength / jpegBkgnd.fileLength / reuseBkgndFactor);
            // pngFactor is the PNG-to-JPEG background size as a percentage, halved by the reuse
            // factor. Example: PNG 300000 and JPEG 50000 give 300 > 250; with 300000 / 2 = 150000
            // > 24576 the JPEG background is used. A PNG of 200000 gives 200, which keeps the PNG.
            if (!jpegBkgnd.isEmpty()
                && (jpegBkgnd.fileLength < pngBkgnd.fileLength)
                && ((pngBkgnd.fileLength / reuseBkgndFactor) > PNG_THRESHOLD)
                && (pngFactor > MAX_PNG_PERCENTAGE))
            {
                if (WhiteboardDebug.POWERPOINT.show())
                    LogSupport.message(this, "processSlide", "Slide " + slideIndex + ": JPG+diff " + w + "x" + h
                        + " Bkg PNG/JPEG: " + (pngFactor) + "% " + toKB(jpegBkgnd.fileLength) + "K + " + toKB(diffLen) + "K");
                // The array gets length 2; the background fills slot 0 here, and slot 1 is filled
                // just below.
                generateOutputSlide(2, 1, jpegBkgnd);  // JPEG background, diff only for non-empty
            }
            else
            {
                if (WhiteboardDebug.POWERPOINT.show())
                    LogSupport.message(this, "processSlide", "Slide " + slideIndex + ": PNG+diff " + w + "x" + h
                        + " Bkg PNG/JPEG: " + (pngFactor) + "% " + toKB(pngBkgnd.fileLength) + "K + " + toKB(diffLen) + "K");
                generateOutputSlide(2, 1, pngBkgnd);  // PNG background, diff only for non-empty
            }

            // Here diff is non-null, because a null diff forces ignoreDiff and the earlier return.
            outputImages[1] = diff;
        }
        finally
        {
            // Releases the source entries whether the slide was emitted, skipped or cancelled.
            if (pngFg != null)
            {
                pngFg.dispose();
            }
            if (pngBkgnd != null)
            {
                pngBkgnd.dispose();
            }
            if (jpegFg != null)
            {
                jpegFg.dispose();
            }
            if (jpegBkgnd != null)
            {
                jpegBkgnd.dispose();
            }
        }
    }


    /**
     * Returns the largest factor, capped at 1, that fits w by h inside the whiteboard size. A
     * dimension under 4 does not constrain it. Example: 2000x1000 with a 1000x800 limit gives
     * min(0.5, 0.8) = 0.5.
     */
    private double computeScale(int w, int h)
    {
        double scaleX = (w < 4) ? 1.0 : Math.min(1.0, ((double)maxWidth)  / w);
        double scaleY = (h < 4) ? 1.0 : Math.min(1.0, ((double)maxHeight) / h);
        return Math.min(scaleX, scaleY);
    }


    /**
     * Shrinks a foreground/background pair with the smaller of their two fit factors. Using one
     * factor keeps matching sizes matching for the difference step.
     */
    private void checkAndScaleSlide(FileEntry fg, FileEntry bg)
    {
        int fgWidth = fg.getWidth();
        int fgHeight = fg.getHeight();
        int bgWidth = bg.getWidth();
        int bgHeight = bg.getHeight();
        double scale = Math.min(computeScale(fgWidth, fgHeight),
                                computeScale(bgWidth, bgHeight));
        // Factors within 0.1% of 1 are treated as no scaling.
        if (scale > 0.999)
        {
            return;
        }

        byte [] imgBytes = null;
        Image [] imgRef = new Image[] {null};
        // Rounded target sizes; only a dimension that actually shrinks after rounding triggers
        // rescaling below.
        int fgWidth1 = (int)Math.round(fgWidth * scale);
        int fgHeight1 = (int)Math.round(fgHeight * scale);
        int bgWidth1 = (int)Math.round(bgWidth * scale);
        int bgHeight1 = (int)Math.round(bgHeight * scale);

        if (WhiteboardDebug.POWERPOINT.show())
        {
            LogSupport.message(this, "processSlide",
                               "Scaling slide " + slideIndex + " (" + fg.getMimeType() + "): "
                               + (Math.round(1000 * scale) / 10.0) + "%"
                               + " " + fgWidth + "x" + fgHeight
                               + " => " + fgWidth1 + "x" + fgHeight1);
        }

        if (fgWidth1 < fgWidth || fgHeight1 < fgHeight)
        {
            // getScaledImage returns the encoded bytes and places the decoded image in imgRef[0].
            // Both are then handed to replaceData, so the entry's size and data change together.
            imgBytes = fg.getScaledImage(fgWidth1, fgHeight1, imgRef);
            fg.replaceData(imgBytes, imgRef[0]);
        }
        if (bgWidth1 < bgWidth || bgHeight1 < bgHeight)
        {
            imgBytes = bg.getScaledImage(bgWidth1, bgHeight1, imgRef);
            bg.replaceData(imgBytes, imgRef[0]);
        }
    }


    /**
     * Records the given file entry as output image number index
     * (1-based), creating the output array of the given length
     * if it does not exist yet.
     */
    void generateOutputSlide(int len,
                             int index,
                             FileEntry slide)
    {
        // The array length is fixed by the first call; a later call with a different len does not
        // resize it.
        if (outputImages == null)
        {
            outputImages = new PresentationImage [len];
        }

        // Names follow "pptSlide.<slide>.<index><suffix>", with a 1-based index matching the
        // difference name built in generateDifference.
        String imageName = "pptSlide." + slideIndex + "." + index + slide.suffix;
        outputImages[index - 1] = new PresentationImage(imageName, slide);
        // Marks the entry as used in the slide output.
        slide.emitted = true;
    }


    /**
     * Compute the difference between the full-size foreground and background
     * as a PNG image.
     * @return null if no difference image is needed
     */
    PresentationImage generateDifference(int index,
                                         FileEntry fg, FileEntry bg,
                                         PowerPointImport.PowerPointLoadDialog progress)
    {
        String imageBaseName = "pptSlide." + slideIndex + "." + index;
        // Pixel arrays are compared position by position, so unequal sizes are rejected outright.
        if ((fg.getWidth() != bg.getWidth()) || (fg.getHeight() != bg.getHeight()))
        {
            throw new IllegalArgumentException("Foreground and background areas do not " +
                                               "match for slide: " + imageBaseName);
        }

        int [] fgImage = fg.getImageArray();
        int [] bgImage = bg.getImageArray();

        // Clip the foreground against the background.
        boolean [] opaque = new boolean[1];
        // clipImage updates area and opaque[0]; origArea keeps the full size so the result can be
        // compared with it afterwards.
        Rectangle area = new Rectangle(0, 0, bg.getWidth(), bg.getHeight());
        Rectangle origArea = new Rectangle(area);
        Image clippedImage = WBImageUtils.clipImage(fgImage, bgImage, area, opaque);
        Image outputImage = clippedImage;

        progress.checkCancelled();

        if (opaque[0] && area.equals(origArea))
        {
            // If the rectangle of the changed portion of the foreground
            // matches the original size, then the foreground, which is
            // entirely opaque, replaces the background; so, there's no
            // point in having any difference.
            //
            return null;
        }

        // Trivial case.
        if ((area.width <= 0) || (area.height <= 0))
        {
            // An empty changed area yields no difference image, and the background is emitted
            // without a second image.
            return null;
        }

        byte [] data = ImageSupport.encodeAsPNG(outputImage, PNG_COMPRESSION);
        String imageName = imageBaseName + PNG_FILE_SUFFIX;

        // In debug mode, a copy of the difference is written as "SlideDiff<slide>.png" beside the
        // foreground. Write and close errors are ignored.
        if (WhiteboardDebug.POWERPOINT.show())
        {
            File d = new File(fg.getContainingDir(), "SlideDiff" + slideIndex + PNG_FILE_SUFFIX);
            LogSupport.message(this, "generateDifference", " storing " + toKB(data.length) + "K image as " + d.getName());
            FileOutputStream fos = null;
            try
            {
                fos = new FileOutputStream(d);
                fos.write(data);
                fos.flush();
            }
            catch (Throwable thrw)
            {

            }
            finally
            {
                if (fos != null)
                {
                    try
                    {
                        fos.close();
                    }
                    catch (Throwable thrw)
                    {

                    }
                }
            }
        }

        // The encoded bytes are already held in data, so the image's pixel resources can be
        // released.
        outputImage.flush();
        if ((clippedImage != null) && (clippedImage != outputImage))
        {
            clippedImage.flush();
        }

        // The area records where the difference sits on the background, so a partial difference
        // can be drawn at its offset.
        return new PresentationImage(imageName, PNG_MIME_TYPE, data, area);
    }


    /**
     * Counts non-null slots. The result is 0 before processSlide or when the slide had no image
     * data.
     */
    public int getOutputImageCount()
    {
        if (outputImages == null)
        {
            return 0;
        }

        int result = 0;

        for (int ix = 0; ix < outputImages.length; ix++)
        {
            if (outputImages[ix] != null)
            {
                result++;
            }
        }

        return result;
    }


    /**
     * Returns the internal array itself, which is null until processSlide has emitted something.
     */
    public PresentationImage [] getOutputImages()
    {
        return outputImages;
    }


    public int getSlideIndex()
    {
        return slideIndex;
    }


    public String getSlideTitle()
    {
        return title;
    }

    public void setAltText(String s)
    {
        altText = s;
    }


    public String getAltText()
    {
        return altText;
    }

    /**
     * A null list is ignored and the current notes are kept; otherwise the caller's list object is
     * stored as is.
     */
    public void setPresenterNotes(List<String>   notes)
    {
        if (notes != null)
        {
            this.notes = notes;
        }
    }


    public List<String>getPresenterNotes()
    {
        return notes;
    }


    /**
     * Releases the source entries, even if processSlide already did so, and every output image.
     */
    public void dispose()
    {
        if (pngFg != null)
        {
            pngFg.dispose();
        }
        if (pngBkgnd != null)
        {
            pngBkgnd.dispose();
        }
        if (jpegFg != null)
        {
            jpegFg.dispose();
        }
        if (jpegBkgnd != null)
        {
            jpegBkgnd.dispose();
        }
        if (outputImages != null)
        {
            for (int ix = 0; ix < outputImages.length; ix++)
            {
                if (outputImages[ix] != null)
                {
                    outputImages[ix].dispose();
                }
            }
        }
    }
}
