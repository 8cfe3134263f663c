package com.dormelio.groupware.whiteboard.module;

import com.dormelio.groupware.whiteboard.AbstractWBFileFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.filechooser.FileFilter;

/**
 * This is a generic file filter that accepts any file accepted by one of the file filters it
 * encloses. Other ReadableFileFilters are never added as enclosed filters, which prevents
 * infinite recursion.
 */

public class ReadableFileFilter extends AbstractWBFileFilter
{
    /**
     * Every method synchronizes on this list, so filters can be added or removed while accept
     * runs.
     */
    private ArrayList filters = new ArrayList();

    /**
     * Admits and returns all files that admitted by one of the enclosed file filters
     * 
     * @param description
     *            The description of this filter.
     * @see AbstractWBFileFilter
     */
    public ReadableFileFilter(String description)
    {
        // accept is overridden, so the "*.*" pattern does not decide acceptance.
        super(description, "*.*"); //$NON-NLS-1$
    }

    /**
     * Only files that are accepted by one of the enclosed file filters are accepted.
     * 
     * @param f
     *            file to be checked
     * @return true if the file is acceptable
     */
    @Override
    public boolean accept(File f)
    {
        // With no enclosed filters, nothing is accepted, directories included.
        synchronized (filters) {
            FileFilter fltr;
            Iterator itr = filters.iterator();

            while (itr.hasNext()) {
                fltr = (FileFilter) itr.next();
                if (fltr.accept(f))
                    return true;
            }

            return false;
        }
    }

    /**
     * Return true if {@code filter} is included in this filter's list of files that it will accept.
     * 
     * @param filter
     *            the filter to test for
     * @return true if {@code filter} is found in this {@code ReadableFilter}
     */
    public boolean containsFileFilter(FileFilter filter)
    {
        synchronized (filters) {
            FileFilter fltr;
            Iterator itr = filters.iterator();

            while (itr.hasNext()) {
                fltr = (FileFilter) itr.next();
                // Identity comparison. removeChoosableFileFilter uses equals instead.
                if (fltr == filter)
                    return true;
            }

            return false;
        }
    }

    /**
     * Add a file filter to the list of files that can be combined and accepted by this filter.
     * ReadableFileFilters are ignored.
     * 
     * @param filter
     *            FileFilter to be added
     */
    public void addChoosableFileFilter(FileFilter filter)
    {
        synchronized (filters) {
            // Any ReadableFileFilter, subclasses included, is skipped. Duplicates are kept, and a
            // remove drops only the first occurrence.
            if (!(filter instanceof ReadableFileFilter)) {
                filters.add(filter);
            }
        }
    }

    public void removeChoosableFileFilter(FileFilter filter)
    {
        synchronized (filters) {
            filters.remove(filter);
        }
    }
}
