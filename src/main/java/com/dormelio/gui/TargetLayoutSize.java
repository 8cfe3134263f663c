package com.dormelio.gui;

import java.awt.Dimension;

/**
 * An interface for components that support minimum size explicitly.
 */
public interface TargetLayoutSize
{
    /**
     * Returns the minimum size needed to layout the target container.
     *
     * @return the minimum dimension needed to layout the target container
     */
    Dimension getTargetLayoutSize();
}
