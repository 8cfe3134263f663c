/*
 * Draws a pointer tool as an image scaled into the tool's bounds. A Rectangle2D is kept in the
 * tool's UI data and refreshed from the bounds whenever the tool is marked invalid, with a
 * negative width or height folded into a positive extent. The image is drawn only for a visible
 * pointer with image data, and the image attribute is then told the image was rendered.
 */
package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.groupware.whiteboard.tools.AbstractUI;
import com.dormelio.groupware.whiteboard.tools.PointerToolModel;
import com.dormelio.groupware.whiteboard.tools.PointerUIInterface;
import com.dormelio.util.log.LogSupport;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

public class PointerUI extends AbstractUI implements PointerUIInterface
{
    public PointerUI()
    {
        super();
    }

    public void draw(Graphics g, AbstractToolModel tool)
    {
        // Other tool types and deleted tools draw nothing.
        if (!(tool instanceof PointerToolModel) || tool.isDeleted())
            return;

        PointerToolModel pointerTool = (PointerToolModel) tool;
        Rectangle2D rectangle = (Rectangle2D) tool.getUIData();

        if (rectangle == null)
        {
            tool.setUIData(rectangle = new Rectangle2D.Double());
        }

        if (tool.isUIInvalid())
        {
            Rectangle rect = tool.getBounds();
            // A negative extent moves the origin back; x=50, width=-20 becomes x=30, w=20.
            final int x = (rect.width < 0) ? rect.x + rect.width : rect.x;
            final int y = (rect.height < 0) ? rect.y + rect.height : rect.y;
            final int w = (rect.width < 0) ? -rect.width : rect.width;
            final int h = (rect.height < 0) ? -rect.height : rect.height;
            rectangle.setFrame(x, y, w, h);
            tool.setUIInvalid(false);
        }

        Graphics2D g2 = (Graphics2D)g;

        // Only render visible pointers that have image data
        if (pointerTool.getPointerImageData() != null
            && pointerTool.isVisible() && pointerTool.getPointerImageData() != null)
        {
            // Any Throwable raised while fetching the image is ignored, so the pointer is simply
            // not drawn.
            try
            {
                // Currently doesn't handle rotation!
                Image image = pointerTool.getPointerImageAttribute().getImage();

                if (image != null)
                {
                    try
                    {
                        g2.drawImage(
                            image,
                            pointerTool.getBounds().x,
                            pointerTool.getBounds().y,
                            pointerTool.getBounds().width,
                            pointerTool.getBounds().height,
                            null);
                        // Reached only when drawImage returned without throwing.
                        pointerTool.getPointerImageAttribute().imageRendered();
                    }
                    catch (Throwable ex)
                    {
                        LogSupport.exception(this, "draw", ex, true);
                    }
                }
            }
            catch (Throwable ex)
            {
            }
        }
    }
}
