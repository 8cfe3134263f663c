package com.dormelio.groupware.whiteboard.module.ui;

/**
 * The interface that must be implemented by any GUI class that needs to
 * implement access restrictions to the overall Whiteboard.
 */
public interface AccessibleListener
{
    /**
     * Called when the access state changes for the Whiteboard module.
     * Implementers should override this method to
     * enable/disable components.
     * @param whiteboardAccess true when the user can access the 
     * whiteboard (modify, add items...). False when one can only see it.
     */
    public void onAccessible(boolean whiteboardAccess);    
}
