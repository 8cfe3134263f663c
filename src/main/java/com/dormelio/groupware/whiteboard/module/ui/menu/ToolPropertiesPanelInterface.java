/*
 * Exposes a ToolPropertiesPanel together with window-style calls to show, hide and pack it.
 */
package com.dormelio.groupware.whiteboard.module.ui.menu;

public interface ToolPropertiesPanelInterface {
    public abstract ToolPropertiesPanel getPanel();

    public abstract void setVisible(boolean setVis);

    public abstract void pack();
}
