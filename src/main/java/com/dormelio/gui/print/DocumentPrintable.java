package com.dormelio.gui.print;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JEditorPane;
import javax.swing.text.Document;
import javax.swing.text.View;

/**
 * <code>DocumentPrintable</code> is a <code>Printable</code> implementation
 * that handles printing of <code>Document</code> objects.  Since the type of
 * document being rendered can vary, a MIME type must be chosen when creating a
 * <code>DocumentPrintable</code> instance, which will determine the document
 * rendering mechanism to choose at print time.
 *
 * @see   DocumentPageable
 */
public class DocumentPrintable implements Printable
{
    /** Editor pane that is responsible for rendering document during print. */
    private JEditorPane editorPane;

    /** Whether or not to scale each page rendered to fit the printable width. */
    private boolean scaleToFit = false;

    /** Page that is currently being rendered by print() method. */
    private volatile int currentPage = -1;

    /** Y coordinate of top of the document "page" currently being rendered. */
    private volatile int top = 0;

    /** Height of the document "page" currently being rendered. */
    private volatile int bottom = 0;


    /**
     * Creates a new <code>DocumentPrintable</code> instance for use with the
     * contents of the given document.
     *
     * @param doc         document to be rendered during printing.  Not
     *                    <code>null</code>.
     * @param contentType MIME type to use when choosing the mechanism for
     *                    rendering the given document.  Not <code>null</code>.
     */
    public DocumentPrintable(Document doc, String contentType)
    {
        // The content type is set before the document. Setting the type installs a new editor kit,
        // and that replaces the pane's document with a fresh one.
        editorPane = new JEditorPane();
        editorPane.setContentType(contentType);
        editorPane.setDocument(doc);
    }


    /**
     * Sets the flag that governs whether or not the document is scaled down
     * to fit the printable width.
     *
     * @param scaleToFit whether or not to scale-to-fit for each page
     */
    public void setScaleToFit(boolean scaleToFit)
    {
        this.scaleToFit = scaleToFit;
    }


    /**
     * Returns whether or not this <code>DocumentPrintable</code> scales pages
     * to fit their printable width.
     *
     * @return scaleToFit whether or not to scale-to-fit for each page
     */
    public boolean isScaleToFit()
    {
        return scaleToFit;
    }


    /** Resets internal state so that rendering can begin again. */
    public void reset()
    {
        // A current page of -1 makes a request for page 0 count as an advance in print().
        currentPage = -1;
        top = 0;
        bottom = 0;
    }


    /**
     * b.height is stored as the page's height in bottom, which print() adds to top when it
     * advances.
     */
    protected void setPageBounds(int pageIndex, Rectangle b)
    {
        currentPage = pageIndex;
        top = b.y;
        bottom = b.height;
    }

    protected int getCurrentPage()
    {
        return currentPage;
    }


    /**
     * Renders a portion of this document that corresponds to its current page
     * onto the given graphics context.
     *
     * @param  graphics   the context into which the page is drawn.  Not
     *                    <code>null</code>.
     * @param  pageFormat the size and orientation of the page being drawn.
     *                    Not <code>null</code>.
     * @param  pageIndex  the zero based index of the page to be drawn.
     *
     * @return <code>PAGE_EXISTS</code> if the page is rendered successfully,
     *         or <code>NO_SUCH_PAGE</code> if <code>pageIndex</code>
     *         specifies a non-existent page.
     */
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
    {
        // This scaling must match DocumentPageable.paginate(). For example, a pageWidth of 500 and
        // a minWidth of 1000 give scale 0.5 and a clip 1000 document units wide.
        int pageX = (int)pageFormat.getImageableX();
        int pageY = (int)pageFormat.getImageableY();
        int pageWidth = (int)pageFormat.getImageableWidth();
        int pageHeight = (int)pageFormat.getImageableHeight();
        int wrapWidth = pageWidth;

        Graphics2D g2 = (Graphics2D)graphics;

        double scale = 1.0;
        int minWidth = (int)editorPane.getMinimumSize().getWidth();
        if ( scaleToFit && minWidth > pageWidth )
        {
            // document is wider than area we can actually print on --
            // calculate scaling factor to use during printing
            wrapWidth = minWidth;
            scale = (double)pageWidth / (double)minWidth;
            // The scale is applied before setClip, so the clip below is given in document units by
            // dividing by scale.
            g2.scale(scale, scale);
        }
        editorPane.setSize(wrapWidth, Integer.MAX_VALUE);
        editorPane.validate();
        g2.setClip((int)(pageX / scale), (int)(pageY / scale),
                   (int)(pageWidth / scale), (int)(pageHeight / scale));

        // translate so that we preserve clip boundaries but use
        // top left corner of clip region as origin for page
        g2.translate(g2.getClipBounds().getX(), g2.getClipBounds().getY());

        // Pages must be requested in non-decreasing order. A repeated request for the same index
        // reuses top without advancing, and a higher index advances by exactly one page height
        // whatever the gap.
        if ( pageIndex > currentPage )
        {
            // advance to the next page, starting below the previous one
            currentPage = pageIndex;
            top += bottom;
            // The page height starts as the full clip height. printView() may lower it to the top
            // of a view that crosses the page end.
            bottom = (int)g2.getClipBounds().getHeight();
        }

        // get the height of the document so we can calculate
        // the end of each page requested by Printable object
        int prefHeight = (int)editorPane.getPreferredSize().getHeight();

        // lay out the whole document shifted up by the top of the
        // current page; the clip bounds select the visible part
        Rectangle allocation = new Rectangle(0, -top, minWidth, prefHeight);
        // The allocation is shifted up by top, so document position top lands at the clip's
        // origin.
        View view = editorPane.getUI().getRootView(editorPane);

        // try to print and return if we successfully rendered
        // part of the document
        if ( printView(g2, view, allocation) )
        {
            // At least one leaf view ends at or below the top of this page, so document content
            // remains.
            return Printable.PAGE_EXISTS;
        }

        // reset if we fail (so paging works on new print requests too)
        // and return no such page to stop printing
        reset();
        // Resetting before NO_SUCH_PAGE lets a later print job start again at page 0.
        return Printable.NO_SUCH_PAGE;
    }


    /**
     * Determines which part of the given view is printed on the graphics
     * context, and prints the given view.
     *
     * @param  g2         graphics context to print onto
     * @param  view       portion of document to print
     * @param  allocation allocated rectangle bounds
     *
     * @return whether or not the view contains content that can be printed
     */
    protected boolean printView(Graphics2D g2, View view, Shape allocation)
    {
        boolean pageExists = false;

        // Views named "td" are handled as leaves, so a table cell is either painted whole or
        // pushed to the next page rather than split between its children.
        if ( ( view.getViewCount() > 0 )
             && ( !view.getElement().getName().equalsIgnoreCase("td") ) )
        {
            for ( int i = 0; i < view.getViewCount(); i++ )
            {
                Shape childAllocation = view.getChildAllocation(i, allocation);

                if ( childAllocation == null )
                {
                    // A child with no allocation has no space in the layout and is skipped.
                    continue;
                }

                View childView = view.getView(i);

                if ( printView(g2, childView, childAllocation) )
                {
                    pageExists = true;
                }
            }
        }
        else
        {
            // Only render the visible part of the view
            Rectangle clip = g2.getClipBounds();

            // A view that ends at or below the page top counts as remaining content even if it
            // lies wholly below this page.
            if ( allocation.getBounds().getMaxY() >= clip.getY() )
            {
                pageExists = true;

                // A view taller than the page can never fit on one page, so whatever part of it
                // falls in the clip is painted.
                if ( ( allocation.getBounds().getHeight() > clip.getHeight() )
                     && ( allocation.intersects(clip) ) )
                {
                    view.paint(g2, allocation);
                }
                else
                {
                    // Views that start above the page top were already printed on an earlier page
                    // and are skipped.
                    if ( allocation.getBounds().getY() >= clip.getY() )
                    {
                        if ( allocation.getBounds().getMaxY() <= clip.getMaxY() )
                        {
                            view.paint(g2, allocation);
                        }
                        // a view crossing the end of the page moves
                        // the page end up to its top
                        else if ( allocation.getBounds().getY() < bottom)
                        {
                            // A view that starts on this page but runs past its end is left for
                            // the next page. The page end moves up to the view's top, and only
                            // ever moves up.
                            bottom = (int)allocation.getBounds().getY();
                        }
                    }
                }
            }
        }
        return pageExists;
    }


    /**
     * Gets the editor pane object used to display content for this printable.
     *
     * @return editor pane instance
     */
    protected JEditorPane getEditorPane()
    {
        return editorPane;
    }
}
