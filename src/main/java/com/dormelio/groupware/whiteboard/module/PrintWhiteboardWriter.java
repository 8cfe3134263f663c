package com.dormelio.groupware.whiteboard.module;

import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.ImageWriterGraphics;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.tree.TreePath;

/**
 * The class to support printing must implement Printable interface. An invocation of the
 * printDialog method on a PrinterJob calls the <I>print</I> method and prints these pages to the
 * chosen printer. For a multiple-page document, call the printDialog method once.
 * 
 * &nbsp;<BR>
 * The screens to print are collected in the constructor; each page renders one screen to an
 * image that is scaled onto the page.
 */

public class PrintWhiteboardWriter implements Printable
{
    private File file;
    private Object[] allScreens = null;
    private Image image;
    private int depthLimit;
    private ArrayList screenCapture = new ArrayList();

    /**
     * Constructor must be passed a array of TreePaths indicating which Whiteboards are to be
     * printed. Iteratively recurses through all the screens and pushes top level Whiteboards to the
     * screenCapture array for storage.
     * 
     * @param paths
     * @param depth
     */

    public PrintWhiteboardWriter(TreePath[] paths, int depth)
    {
        ScreenModel screen;
        WBNode[] nodes;
        int i;

        screenCapture.clear();

        nodes = ActionUtilities.pruneRootChildren(FileUtils.createScreensFromPaths(paths));

        // depthLimit is reset for each node. A ScreenRoot is collected with all of its
        // descendants, while any other screen is collected alone (limit 1).
        for (i = 0; i < nodes.length; i++) {
            if (nodes[i] instanceof ScreenRoot) {
                this.depthLimit = Integer.MAX_VALUE;
            } else {
                this.depthLimit = 1;
            }
            pushScreenCapture((ScreenModel) nodes[i], 1); // UNSAFE TYPECAST
        }
        allScreens = screenCapture.toArray(); // Populated with all the
        // whiteboards to print
    }

    /**
     * This method pushes whiteboard data into an array to be processed later.
     * 
     * @param screen
     * @param depth
     */

    private void pushScreenCapture(ScreenModel screen, int depth)
    {
        Iterator iter;
        Object object;

        // A screen that cannot print is skipped together with its whole subtree. A root is never
        // added itself, but its children are.
        if (screen.canPrint() && depth <= depthLimit) { // check that parent is Printable
            // and the current depth is within the
            // limits
            if (!(screen instanceof ScreenRoot)) { // and it's not the root
                screenCapture.add(screen);
            }
            // With depthLimit 1, children are never visited.
            if (depth < depthLimit) { // recurse the tree structure
                iter = screen.iterateScreens();
                while (iter.hasNext()) {
                    object = iter.next();
                    if (object instanceof ScreenModel) { // only continue if
                        // object is a
                        // screen
                        pushScreenCapture((ScreenModel) object, depth + 1);
                    }
                }
            }
        }
    }

    /**
     * Returns the number of screens to print.
     * 
     * @return Returns the screenCount.
     */

    public int getScreenCount()
    {
        // allScreens is filled in the constructor, so this is the page count.
        return allScreens.length;
    }

    /**
     * Does nothing.
     */

    public void print(PrinterJob printerJob, PageFormat pf)
    {
    }

    /**
     * Prints one screen per page. <B>Algorithm:</B> 1. If page requested is beyond total, return
     * NO_SUCH_PAGE; 2. Render the screen to an image; 3. Scale the image to the imageable area of
     * the page and draw it; 4. Return PAGE_EXISTS;
     */

    @Override
    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException
    {
        ScreenModel screen;

        try {
            // 1. If page requested is beyond total, return NO_SUCH_PAGE
            if (pageIndex < 0 || pageIndex >= allScreens.length) {
                return Printable.NO_SUCH_PAGE;
            }

            if (!(allScreens[pageIndex] instanceof ScreenModel)) {
                return Printable.NO_SUCH_PAGE;
            }

            // 2. Render the screen to an image
            screen = (ScreenModel) allScreens[pageIndex];
            // The screen is rendered afresh on every call. A PrinterJob may call print more than
            // once for the same page.
            image = ImageWriterGraphics.processToolToImage(screen.getScreenName(), screen
                    .iterateTools(), 0, 0, screen.getScreenSize().width, screen.getScreenSize().height,
                    true, null, null);

            // place the pager into the Graphics object
            double pageWidth = pf.getImageableWidth();
            double pageHeight = pf.getImageableHeight();
            double imageWidth = image.getWidth(null);
            double imageHeight = image.getHeight(null);
            double imageAspectWtoH = imageWidth / imageHeight;

            // The image is fitted to the width first and to the height if it overflows. For a
            // 468x648 area, an 800x600 image gives 468x351. A 600x1000 image gives height 780,
            // which exceeds 648, so it becomes 388x648.
            int width = (int) pageWidth;
            int height = (int) (pageWidth / imageAspectWtoH);

            if (height > (int) pageHeight) {
                height = (int) pageHeight;
                width = (int) (pageHeight * imageAspectWtoH);
            }

            // Drawn at the top-left of the imageable area, not centered.
            g.drawImage(image, (int) pf.getImageableX(), (int) pf.getImageableY(), width, height,
                    null);
        } catch (Exception e) {
            // Rendering errors are passed on so that the print job reports them
            throw (PrinterException) new PrinterException("Unable to print page " + pageIndex).initCause(e);
        }

        // Reached only after drawing.
        return Printable.PAGE_EXISTS;
    }
}
