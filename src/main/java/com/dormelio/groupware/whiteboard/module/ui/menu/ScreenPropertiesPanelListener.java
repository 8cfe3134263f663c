package com.dormelio.groupware.whiteboard.module.ui.menu;

/**
 * Interface for listener to the ScreenPropertiesPanel.
 * 
 */
public interface ScreenPropertiesPanelListener
{
    /**
     * Called on each name edit, size change or name column click in the panel.
     */
    public void onScreenPropertiesPanel();
}
