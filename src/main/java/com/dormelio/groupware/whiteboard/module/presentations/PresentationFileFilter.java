/*
 * Adds nothing to AbstractWBFileFilter beyond passing the extension through its constructor.
 */
package com.dormelio.groupware.whiteboard.module.presentations;

import com.dormelio.groupware.whiteboard.AbstractWBFileFilter;

/**
 * Base class for presentation file filters.
 */
public abstract class PresentationFileFilter 
    extends AbstractWBFileFilter
{
    public PresentationFileFilter (String extension)
    {
        super(extension);
    }
}
