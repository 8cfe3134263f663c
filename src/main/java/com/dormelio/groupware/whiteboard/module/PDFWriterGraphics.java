/*
 * Renders a sequence of whiteboard tools onto a white RGB image of the given size and appends that
 * image as a page to a PDF writer. Objects that are not VisibleObject are skipped. Each visible
 * one is drawn with antialiasing and advances the progress value by one, and a rendering failure
 * is logged without stopping the loop.
 */
package com.dormelio.groupware.whiteboard.module;

import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.interfaces.VisibleObject;
import com.dormelio.groupware.whiteboard.module.pdf.PDFWhiteboardWriter;
import com.dormelio.util.log.LogSupport;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Iterator;

public class PDFWriterGraphics
{
    public static void processToolToImage(PDFWhiteboardWriter pdf, String title,
            Iterator tools, int width, int height, ProgressUpdate progress)
    {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2Local;

        g2Local = image.createGraphics();
        // The fill is needed because a new TYPE_INT_RGB image starts out black.
        g2Local.setClip(0, 0, width, height); // Need to define this
        // area to clear
        g2Local.setColor(Color.white); // Need to define this color to
        // clear
        g2Local.fill(new Rectangle(width, height)); // Renders the white
        // area
        g2Local.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                RenderingHints.VALUE_FRACTIONALMETRICS_OFF);

        g2Local.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        while (tools.hasNext()) {
            Object obj = tools.next();
            if (obj instanceof VisibleObject) {
                VisibleObject vObj = (VisibleObject) obj;
                try {
                    vObj.render(g2Local);
                } catch (Exception ex) {
                    LogSupport.exception(PDFWriterGraphics.class, "constructor", ex, true);
                }
                // Progress counts every visible object, including those whose rendering failed.
                progress.setValue(progress.getValue() + 1);
            }
        }

        // newPage follows the image, so the next call draws onto a fresh page.
        pdf.addImage(image, title);
        pdf.newPage(title);

        image.flush();
        image = null;

        g2Local.dispose();
        g2Local = null;
    }
}
