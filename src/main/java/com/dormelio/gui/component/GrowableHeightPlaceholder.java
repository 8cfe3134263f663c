package com.dormelio.gui.component;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JComponent;

/**
 * This represents an invisible placeholder with a growable height
 * when visibility is turned off when added to a container. This can
 * be used to hold a container's position between two elements
 * whose container may be visible or not depending on content,
 * e.g., a vertical field box.
 * The dimension of the placeholder is the maximum size of the
 * placeholders parent's children. (The parents children must be
 * JComponents and the placeholder must be a child of it).
 */
public class GrowableHeightPlaceholder
    extends JComponent
    implements ContainerListener
{
    
    /**
     * Both size getters return this same object, so setSize changes what layout sees without a new
     * Dimension. It also serves as the lock, and the width always stays 1.
     */
    private Dimension minSize = new Dimension(1,1);
    private boolean fixedHeight = false;
    
    public GrowableHeightPlaceholder()
    {
        // invisible - will pick up size
        setVisible(false);
    }
    
    /* (non-Javadoc)
     *
     * @see java.awt.event.ContainerListener#componentAdded(java.awt.event.ContainerEvent)
     */
    public void componentAdded(ContainerEvent e)
    {
        // This is called only when the placeholder is added as a ContainerListener of the
        // container. After setHeight, added components no longer change the height.
        if (e == null || e.getComponent() == null || fixedHeight)
        {
            return;
        }
        synchronized (minSize)
        {
            Component addedComp = e.getChild();
            // The height only grows. A shorter component leaves it unchanged and gets no hierarchy
            // listener.
            if (addedComp.getPreferredSize().getHeight() >
                  minSize.getHeight())
            {
                minSize.setSize(1, addedComp.getPreferredSize()
                        .getHeight());
                
                registerComponent(addedComp);
                // Only the direct children of the added component are registered, not deeper
                // descendants.
                registerChildren(addedComp);
                
            }
        }
    }
    
    private void registerChildren(Component comp)
    {
        if (comp == null)
        {
            return;
        }
        if (comp instanceof JComponent)
        {
            Component[] children = ((JComponent)comp).getComponents();
            for (int i = 0; i < children.length; i++)
            {
                registerComponent(children[i]);
            }
        }
    }
    
    private void registerComponent(Component comp)
    {
        if (comp == null)
        {
            return;
        }
        // Listeners are never removed, so every time the height grows, more of them are added.
        comp.addHierarchyListener(
        new HierarchyListener()
        {
            
            /* (non-Javadoc)
             *
             * @see java.awt.event.HierarchyListener#hierarchyChanged(java.awt.event.HierarchyEvent)
             */
            public void hierarchyChanged(HierarchyEvent e)
            {
                if (GrowableHeightPlaceholder.this.isVisible())
                {
                    return;
                }
                // The flags must equal SHOWING_CHANGED exactly, so an event carrying other flags
                // as well is ignored. Once the placeholder is visible it stays so until reset().
                if (e.getChangeFlags() == HierarchyEvent.SHOWING_CHANGED)
                {
                    Component changed = e.getChanged();
                    if (changed != null && changed.isVisible())
                    {
                        GrowableHeightPlaceholder.this.setVisible(true);
                    }
                }
            }
            
        });
    }
    
    /**
     * Clearing fixedHeight lets later added components grow the height again.
     */
    public void reset()
    {
        synchronized (minSize)
        {
            minSize.setSize(1,1);
            fixedHeight = false;
            setVisible(false);
        }
    }
    
    public void setHeight(double height)
    {
        synchronized (minSize)
        {
            // A fixed height may be smaller than the components already seen. It holds until
            // reset().
            fixedHeight = true;
            minSize.setSize(1, height);
        }
    }
    
    /* (non-Javadoc)
     *
     * @see java.awt.event.ContainerListener#componentRemoved(java.awt.event.ContainerEvent)
     */
    public void componentRemoved(ContainerEvent e)
    {
        // deliberately ignored.
        
    }
    
    /* (non-Javadoc)
     *
     * @see java.awt.Component#getPreferredSize()
     */
    public Dimension getPreferredSize()
    {
        return minSize;
    }
    
    /* (non-Javadoc)
     *
     * @see java.awt.Component#getMinimumSize()
     */
    public Dimension getMinimumSize()
    {
        return minSize;
    }
    
}
