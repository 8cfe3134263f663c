package com.dormelio.gui.print;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.util.ArrayList;

import javax.swing.JEditorPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * <code>DocumentPageable</code> is a <code>Pageable</code> implementation that
 * is close in function to a <code>DocumentPrintable</code>, except that it
 * performs pagination as a separate step prior to requesting printing of
 * actual data.  Once constructed, a <code>DocumentPageable</code> instance can
 * be invoked directly in the same fashion as its superclass, but all layout
 * logic is performed during construction and document modification instead
 * of at print time.  Use of a DocumentPageable can simplify modal dialogs
 * that need to display print preview information at some point during
 * printing configuration, as reliable document statistics (such as page
 * count) are available prior to actual print time.  Modifications to the
 * document being rendered can occur during printing, but a new
 * DocumentPageable may need to be constructed once these changes occur.
 * Pagination information available from one instance will be lost when a new
 * object is created.
 *
 * @see   DocumentPrintable
 */
public class DocumentPageable extends DocumentPrintable
        implements Pageable, DocumentListener
{
    /** Format to use during pagination for rendered pages. */
    private PageFormat pageFormat = null;

    /** Number of pages discovered during pagination. */
    private int pageCount = -1;

    /** Bounding rectangles for each page, populated by pagination logic. */
    private ArrayList<Rectangle> pageBounds = new ArrayList<Rectangle>();


    /**
     * Creates a new <code>DocumentPageable</code> instance for use with the
     * contents of the given document.
     *
     * @param doc         document to be rendered during printing.  Not
     *                    <code>null</code>.
     * @param contentType MIME type to use when choosing the mechanism for
     *                    rendering the given document.  Not <code>null</code>.
     * @param fmt         format to use during document pagination.  Not
     *                    <code>null</code>.
     */
    public DocumentPageable(Document doc, String contentType, PageFormat fmt)
    {
        // The superclass creates the editor pane that paginate() reads through getEditorPane().
        super(doc, contentType);

        pageFormat = fmt;

        // pageFormat must be assigned before this call. Paginating here means getNumberOfPages()
        // is valid before any printing starts.
        paginate();
    }


    //----------------------------------------------------------------
    //  DocumentListener Support
    //----------------------------------------------------------------

    /**
     * Repaginates after the document changed.
     *
     * @param ev document event
     */
    public void changedUpdate(DocumentEvent ev)
    {
        // Each document event rebuilds pageBounds and pageCount from scratch.
        paginate();
    }


    /**
     * Repaginates after content was inserted.
     *
     * @param ev document event
     */
    public void insertUpdate(DocumentEvent ev)
    {
        paginate();
    }


    /**
     * Repaginates after content was removed.
     *
     * @param ev document event
     */
    public void removeUpdate(DocumentEvent ev)
    {
        paginate();
    }


    //----------------------------------------------------------------
    //  Pageable Support
    //----------------------------------------------------------------

    /**
     * Returns the number of pages in this <code>DocumentPageable</code>.
     *
     * @return page count
     */
    public int getNumberOfPages()
    {
        return pageCount;
    }


    /**
     * Returns the <code>PageFormat</code> of the page specified by {@code
     * pageIndex}.
     *
     * @param pageIdx the zero based index of the page whose
     *                <code>PageFormat</code> is being requested
     *
     * @return the <code>PageFormat</code> describing the size and orientation.
     *
     */
    public PageFormat getPageFormat(int pageIdx)
    {
        // Every page uses the same format, whatever the index.
        return pageFormat;
    }


    /**
     * Returns the <code>Printable</code> instance responsible for rendering
     * the page specified by pageIndex. This method is useful since some
     * <code>Pageable</code> implementations may wish to render different
     * pages through different <code>Printable</code> implementations. However
     * for <code>DocumentPageable</code>, an internal <code>Printable</code> is
     * used to render all pages in the underlying document.
     *
     * @param pageIdx the zero based index of the page whose
     *                <code>Printable</code> is being requested.
     *
     * @return the <code>Printable</code> that renders the page.
     *
     */
    public Printable getPrintable(int pageIdx)
    {
        // print() moves to page N by adding the stored height of page N-1 to its top. If the
        // superclass is already at N-1, that step works as it is. Otherwise its state is rebuilt
        // from the bounds recorded by paginate().
        if ( super.getCurrentPage() != pageIdx - 1 )
        {
            if ( pageIdx == 0 )
            {
                // Page 0 starts from the initial state: top 0, height 0, current page -1.
                super.reset();
            }
            else
            {
                // An index past the recorded pages throws IndexOutOfBoundsException. For example,
                // bounds of y=0, height=700 give print() a top of 700 for page 1.
                Rectangle b = pageBounds.get(pageIdx - 1);
                super.setPageBounds(pageIdx - 1, b);
            }
        }
        return this;
    }


    //----------------------------------------------------------------
    //  Layout Logic
    //----------------------------------------------------------------

    /**
     * Performs document pagination and populates internal information about
     * the various pages in this <code>DocumentPageable</code>.
     *
     * @throws RuntimeException if the page size provided during construction
     *                          is invalid
     */
    public void paginate()
    {
        // Clearing first means a failed size check leaves pageCount at -1 and no bounds.
        pageCount = -1;
        pageBounds.clear();

        JEditorPane editorPane = super.getEditorPane();
        int pageX = (int)pageFormat.getImageableX();
        int pageY = (int)pageFormat.getImageableY();
        int pageWidth = (int)pageFormat.getImageableWidth();
        int pageHeight = (int)pageFormat.getImageableHeight();
        int wrapWidth = pageWidth;

        // A page smaller than 1 unit in either direction would give a step of zero or less and no
        // progress through the document.
        if ( pageHeight < 1 || pageWidth < 1 )
        {
            throw new RuntimeException("Invalid page size: " +
                                       pageWidth + "x" + pageHeight);
        }

        double scale = 1.0;
        int minWidth = (int)editorPane.getMinimumSize().getWidth();
        // This scaling must stay identical to DocumentPrintable.print(), or the page breaks will
        // not match what gets rendered.
        if ( isScaleToFit() && minWidth > pageWidth )
        {
            // document is wider than area we can actually print on --
            // calculate scaling factor to use during printing
            scale = (double)pageWidth / (double)minWidth;
            wrapWidth = minWidth;
        }

        // With an unlimited height the whole document is laid out, so any y position can be mapped
        // to the model.
        editorPane.setSize(wrapWidth, Integer.MAX_VALUE);
        editorPane.validate();

        // pagination stops once this model position is reached
        int docLen = editorPane.getDocument().getLength();

        // dy is our step size
        int dy = (int)(pageHeight / scale + 0.5);
        Point pt = new Point(0, 0);
        int pos; // next model position to start scanning from

        // now we have our step size, start at beginning of document
        // and proceed towards its end
        do
        {
            // bottom will become height
            Rectangle bounds = new Rectangle(pt.x, pt.y, wrapWidth, 0);

            // Fake the location of the next page by using (0, y)
            // and finding the corresponding position in the model.
            pt.y += dy;
            // For example, a pageHeight of 720 at scale 0.5 gives a dy of 1440, so the probe point
            // sits 1440 document units below the previous break.
            pos = editorPane.viewToModel(pt);

            // viewToModel returns the position closest to the point,
            // so the page break is moved up to the top of the line
            // holding that position.

            Rectangle r = null;

            try // to calculate page breaks
            {
                // Moving the break up to the top of the line holding pos keeps that line whole on
                // the next page. If this fails, pt.y keeps the full dy step.
                r = editorPane.modelToView(pos);
                if ( r.y > bounds.y )
                {
                    pt.y = r.y;
                }
            }

            // hit exception, swallow it and continue progress
            catch ( Throwable t )
            {
                //noinspection CallToPrintStackTrace
                t.printStackTrace();
            }

            // Adding the break point stretches the height from the page top down to the next
            // break. So y + height is where the following page starts.
            bounds.add(pt);
            pageBounds.add(bounds);
        }
        // repeat if we're not at end of document yet
        while ( pos < docLen );

        // record how many pages we found
        pageCount = pageBounds.size();
    }
}
