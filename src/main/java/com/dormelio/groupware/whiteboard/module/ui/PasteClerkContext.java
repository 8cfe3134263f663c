package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.dataModel.DPoint;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.util.ExternalDataBean;

/**
 * Context interface required in order to use a {@link PasteClerk} instance.
 *
 */
public interface PasteClerkContext
{
    /**
     * Method for generating a tool out of an content that was pasted in on
     * the whiteboard.
     *
     * @param toolName name of the tool to be generated
     * @param screen   screen to create the tool on
     * @param content  content that should be used as the tool data
     *
     * @return a new tool instance or null if a tool of the expected type
     *         was not found
     */
    public abstract AbstractToolModel getToolByName(String toolName,
        ScreenModel screen, ExternalDataBean content);

    /**
     * Method to perform the final action of a paste.
     *
     * @param screen screen to paste in the content to
     * @param loc    location on the screen to paste in the tools at
     * @param nodes  tools to be pasted
     */
    @SuppressWarnings("all")
    public abstract void pasteTools(ScreenModel screen, DPoint loc,
        WBNode[] nodes);

    /**
     * Method to set the whiteboard into local select mode.
     */
    public abstract void setLocalSelectMode();

    /**
     * Method to get the current screen from the whiteboard.
     *
     * @return current screen
     */
    public abstract ScreenModel getScreen();
}
