/*
 * A scroll pane that keeps a list of extra components ("dressings") and paints them over its
 * normal contents, each within its own bounds. Mouse and container listeners are attached to the
 * viewport, and recursively to every component added beneath it. Any mouse move, press, enter or
 * exit on those components therefore repaints each dressing's area. mouseEnabled controls whether
 * dressings are painted at all. The largest visible dressing size, recomputed before repaints,
 * limits the view bounds.
 */
package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.util.log.LogSupport;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

public class WBScroller extends JScrollPane
{
    /**
     * Dressings are painted by paint and never added to the Swing hierarchy here; their own bounds
     * give their place in this pane.
     */
    private List dressings = new Vector();
    /**
     * Starts false; jbInit sets it true through enableMouse, which also triggers the first
     * repaintAll.
     */
    private boolean mouseEnabled = false;
    private MouseAdapter mouseAdapter = null;
    private MouseMotionAdapter mouseMotionAdapter = null;
    private ContainerAdapter containerAdapter = null;
    /**
     * One-time flag: only the first addComponent changes the buffering and scroll mode.
     */
    private boolean setViewport = true;
    /**
     * Width and height of the largest visible dressing, recomputed by getComponentSize.
     */
    private int maxDressingWidth = 0;
    private int maxDressingHeight = 0;

    public WBScroller()
    {
        super();
        try
        {
            jbInit();
        }
        catch(Exception ex)
        {
            LogSupport.exception(this,"constructor",ex, true);
        }
    }

    /**
     * Initialize the GUI components
     */
    private void jbInit() throws Exception
    {
        // Instantiate the mouse adapters
        mouseAdapter = new MouseAdapter()
        {
            public void mouseReleased(MouseEvent e)
            {
                processMouseReleased(e);
            }

             public void mouseEntered(MouseEvent e)
             {
                 processMouseEntered(e);
             }

             public void mouseExited(MouseEvent e)
             {
                 processMouseExited(e);
             }

             public void mousePressed(MouseEvent e)
             {
                 processMousePressed(e);
             }
         };

         mouseMotionAdapter = new MouseMotionAdapter()
         {
             public void mouseMoved(MouseEvent e)
             {
                 processMouseMotionEvent(e);
             }
         };

         containerAdapter = new ContainerAdapter()
         {
             public void componentRemoved(ContainerEvent e)
             {
                 this_componentRemoved(e);
             }

             public void componentAdded(ContainerEvent e)
             {
                 this_componentAdded(e);
             }
         };
        // When a view is later added to the viewport, the container listener walks that view's
        // whole subtree and attaches listeners to it.
        addComponentListener( getViewport() );
        addListeners( getViewport() );
        enableMouse(true);
    }

    public void paint(Graphics g)
    {
        super.paint(g);

        // When mouseEnabled is false, only the normal scroll pane contents are drawn.
        if (!mouseEnabled)
        {
            return;
        }

        Iterator iter = dressings.iterator();
        JComponent component;

        while (iter.hasNext())
        {
            component = (JComponent) iter.next();
            // Painted with a Graphics translated and clipped to the component's own bounds.
            Graphics cg = g.create(component.getX(), component.getY(), component.getWidth(), component.getHeight());
            component.paint(cg);
            cg.dispose();
        }
    }

    private void viewport_Changed(ChangeEvent e)
    {
        if (mouseEnabled)
        {
            repaintAll();
        }
    }

    public void addComponent(JComponent component)
    {
        if(setViewport)
        {
            // Switches the viewport to backing-store scrolling, which keeps an offscreen image of
            // the view while scrolling.
            setDoubleBuffered(true);
            getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
            setViewport = false;
        }

        dressings.add(component);
        // Recomputes the largest sizes first, since the new dressing may now be the largest.
        getComponentSize();
        repaintComponent(component);
    }

    public void processMouseReleased(MouseEvent e)
    {
        Point mouseLocation = new Point(SwingUtilities.convertPoint((Component)e.getSource(), e.getPoint(), getViewport()));
        Iterator iter = dressings.iterator();
        JComponent component;

        while (iter.hasNext())
        {
            component = (JComponent) iter.next();

            if (component.isVisible())
            {
            }
        }
    }

    public void processMousePressed(MouseEvent e)
    {
        processMouseMotionEvent(e);
    }

    public void processMouseEntered(MouseEvent e)
    {
        processMouseMotionEvent(e);
    }

    public void processMouseExited(MouseEvent e)
    {
        processMouseMotionEvent(e);
    }

    public void processMouseMotionEvent(MouseEvent e)
    {
        Point mouseLocation = new Point(SwingUtilities.convertPoint((Component)e.getSource(), e.getPoint(), getViewport()));
        Iterator iter = dressings.iterator();
        JComponent component;

        while (iter.hasNext())
        {
            component = (JComponent) iter.next();
            // Every dressing's area is repainted on any listened mouse event, whatever the pointer
            // position.
            repaintComponent(component);
        }
        super.processMouseEvent(e);
    }

    public void enableMouse(boolean enable)
    {
        // Both masks are disabled whichever value is passed, so mouse events reach this pane only
        // through registered listeners; the argument only sets mouseEnabled.
        disableEvents(AWTEvent.MOUSE_EVENT_MASK);
        disableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);

        // Repaints only on an actual change, so the dressings appear or vanish at once.
        if (mouseEnabled != enable)
        {
            repaintAll();
        }

        mouseEnabled = enable;
    }

    void this_componentRemoved(ContainerEvent e)
    {
        Component comp = e.getChild();
        // Removes only the listeners from the removed component itself; for a JComponent, its
        // container listener is removed as well.
        comp.removeMouseListener(mouseAdapter);
        comp.removeMouseMotionListener(mouseMotionAdapter);

        if (comp instanceof JComponent)
        {
            ((JComponent) comp).removeContainerListener(containerAdapter);
        }

    }

    void this_componentAdded(ContainerEvent e)
    {
        Component comp = e.getChild();
        if (comp instanceof JComponent)
        {
            JComponent jComp = (JComponent) comp;
            // Synthesizes COMPONENT_ADDED events for each child, so a subtree added in one step
            // gets listeners on every level; a non-JComponent gets mouse listeners only.
            addComponentListener(jComp);
            addListeners(jComp);
            Component[] children = jComp.getComponents();
            for (int i = 0; i < children.length; i++)
            {
                this_componentAdded(new ContainerEvent(jComp, ContainerEvent.COMPONENT_ADDED, children[i]));
            }
        }
        else
        {
            addListeners(comp);
        }
    }

    private void addListeners(Component comp)
    {
        comp.addMouseListener(mouseAdapter);
        comp.addMouseMotionListener(mouseMotionAdapter);
    }

    private void addComponentListener(JComponent comp)
    {
        comp.addContainerListener(containerAdapter);
    }

    public void repaintComponent(JComponent component)
    {
        // getBounds(Rectangle) copies the dressing's bounds into the given rectangle and returns
        // it, so the repaint covers that dressing's bounds.
        repaint(component.getBounds(getViewBounds()));
    }

    private void repaintAll()
    {
        getComponentSize();
        Iterator iter = dressings.iterator();
        JComponent component;

        while (iter.hasNext())
        {
            component = (JComponent) iter.next();
            repaintComponent(component);
        }
    }

    private Rectangle getViewBounds()
    {
        // Copies the viewport's bounds and size so that resizing the result leaves the viewport
        // untouched.
        Rectangle viewBounds = new Rectangle(getViewport().getBounds());
        Dimension viewSize = new Dimension(getViewport().getSize());

        if (getViewport().getComponentCount() > 0)
        {
            // Each side is the smallest of the bounds, the viewport size and this pane's maximum
            // size plus the largest dressing; for widths 600, 600 and 400+100, the result is 500.
            viewBounds.setSize(Math.min(Math.min(viewBounds.width, viewSize.width),
                                        getMaximumSize().width + maxDressingWidth),
                               Math.min(Math.min(viewBounds.height, viewSize.
                    height), getMaximumSize().height + maxDressingHeight));
        }

        return viewBounds;
    }

    private void getComponentSize()
    {
        // Resets before the scan, so hidden dressings do not count and a list with no visible
        // dressings gives 0 by 0.
        maxDressingWidth = 0;
        maxDressingHeight = 0;
        Iterator iter = dressings.iterator();
        JComponent component;

        while (iter.hasNext())
        {
            component = (JComponent) iter.next();

            if (component.isVisible())
            {
                maxDressingWidth = Math.max(component.getWidth(),
                                            maxDressingWidth);
                maxDressingHeight = Math.max(component.getHeight(),
                                             maxDressingHeight);
            }
        }
    }
}
