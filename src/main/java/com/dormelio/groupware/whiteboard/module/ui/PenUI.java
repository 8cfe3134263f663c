/*
 * Renders a pen tool's stored path in the tool's color and stroke, and grows a live path point by
 * point while a stroke is drawn. draw caches the GeneralPath built by makePath(PenToolModel) in
 * the tool's UI data and rebuilds it only when there is no cached path or the tool is marked
 * invalid. The second makePath is called with a null path to start a stroke and then with the
 * returned path for each new point; each call repaints only the area around the new segment and
 * refreshes the pen's bounds.
 */
package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.interfaces.ControllerPaneInterface;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.groupware.whiteboard.tools.AbstractUI;
import com.dormelio.groupware.whiteboard.tools.PenToolModel;
import com.dormelio.groupware.whiteboard.tools.PenUIInterface;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;

/**
 * Draws pen strokes and builds the path of a stroke in progress. The last point and the running
 * min/max bounds are instance state that starts at the extreme int values and is reset at each stroke start.
 */
public class PenUI extends AbstractUI implements PenUIInterface
{
    /**
     * Previous point of the stroke in progress, used to size the repaint area of the next segment.
     */
    private int lastX = 0;
    private int lastY = 0;

    private int minX = Integer.MAX_VALUE;
    private int minY = Integer.MAX_VALUE;
    private int maxX = Integer.MIN_VALUE;
    private int maxY = Integer.MIN_VALUE;

    /**
     * One rectangle instance is refilled for every point and handed to the pen as its bounds.
     */
    private Rectangle createRect = new Rectangle();

    public void draw(Graphics g, AbstractToolModel tool)
    {
        PenToolModel penTool = (PenToolModel)tool;
        GeneralPath path = (GeneralPath)tool.getUIData();

        // If makePath yields null there is nothing to draw, and the invalid flag stays set so the
        // next draw tries to rebuild again.
        if (path == null || penTool.isUIInvalid())
        {
            tool.setUIData(path = makePath(penTool));
            if (penTool.getUIData() == null)
                return;
            penTool.setUIInvalid(false);
        }

        Graphics2D g2 = (Graphics2D)g;
        g2.setColor((Color)penTool.getColor().getColor());
        try
        {
            // A RuntimeException from the casts or the drawing is printed and not rethrown, so the
            // caller's painting carries on.
            g2.setStroke((BasicStroke)penTool.getStroke().getStroke());
            g2.draw(path);
        }
        catch (RuntimeException ex)
        {
            ex.printStackTrace();
        }
    }

    public GeneralPath makePath(PenToolModel penTool)
    {
        // Points are stored as interleaved x,y shorts relative to the tool location and scaled per
        // axis; with location (100,50), scale 2 and pair (3,-4) the point becomes (106,42).
        short[] path = penTool.getPath().getPath();
        if (path == null)
            return null;

        float x1 = (float)penTool.getLocation().getX();
        float y1 = (float)penTool.getLocation().getY();

        GeneralPath newPath = new GeneralPath(GeneralPath.WIND_NON_ZERO,
            path.length);
        float scaleX = penTool.getPath().getScaleX();
        float scaleY = penTool.getPath().getScaleY();

        for (int i = 0; i < path.length; i += 2)
        {
            float x = path[i] * scaleX + x1;
            float y = path[i + 1] * scaleY + y1;
            // The first pair opens the subpath; every later pair adds a straight segment.
            if (i == 0)
                newPath.moveTo(x, y);
            else
                newPath.lineTo(x, y);
        }
        return newPath;
    }

    /**
     * pad is half the stroke width rounded up, plus one; width 5 gives ceil(2.5)+1 = 4 pixels of
     * margin on every side of the repaint. The controller must be a ControllerPane or the cast
     * fails.
     */
    public Object makePath(Object path, int x, int y,
                           float strokeWidth, PenToolModel pen,
                           ControllerPaneInterface controller)
    {
        // returns a modified path for the new tool location
        final int pad = (int)Math.ceil(strokeWidth/2.0d)+1;
        GeneralPath newPath;

        // A null path starts a new stroke: the bounds collapse to this point and a square of side
        // 2*pad centred on it is repainted.
        if (path == null)
        {
            newPath = new GeneralPath(GeneralPath.WIND_NON_ZERO, 1024);
            newPath.moveTo(x, y);
            minX = maxX = x;
            minY = maxY = y;
            ((ControllerPane)controller).repaint(x-pad, y-pad, 2*pad, 2*pad);
        }
        else
        {
            // The repaint box spans the previous and the new point plus pad; last (10,10), new
            // (20,5), pad 4 gives x=6, y=1, w=18, h=13.
            newPath = (GeneralPath)path;
            newPath.lineTo(x, y);
            ((ControllerPane)controller).repaint(Math.min(x,lastX)-pad,
                                                 Math.min(y,lastY)-pad,
                                                 Math.abs(x-lastX)+2*pad,
                                                 Math.abs(y-lastY)+2*pad);
        }
        // Updated only after the repaint above, which still needs the previous point.
        lastX = x;
        lastY = y;

        minX = Math.min(minX, x);
        minY = Math.min(minY, y);
        maxX = Math.max(maxX, x);
        maxY = Math.max(maxY, y);
        // The bounds cover every point of the current stroke, so a single point gives zero width
        // and height.
        createRect.setBounds(minX, minY, maxX - minX, maxY - minY);
        pen.setBounds(createRect);

        return newPath;
    }
}
