package com.dormelio.groupware.whiteboard.tools;

/**
 * A dedicated renderer that can be attached to a tool, identified by its
 * class name, and removed again.
 *
 */
public interface ToolRenderer
{
    /**
     * Detaches this renderer from the tool it was attached to.
     */
    void removeRenderer();
    /**
     * The class name is what identifies this renderer.
     */
    String getRendererClassName();
}
