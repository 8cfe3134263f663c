package com.dormelio.groupware.whiteboard;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter of whiteboard files by extension; directories are always shown. The
 * pattern "*.*" takes every file.
 */
public abstract class AbstractWBFileFilter extends FileFilter
{
	private final String description;

	private final String extension;

	/**
	 * @param extension the extension without the dot, such as "wbd"
	 */
	public AbstractWBFileFilter(String extension)
	{
		this("*." + extension, "*." + extension);
	}

	/**
	 * @param description the text shown for the filter
	 * @param pattern "*.ext", or "*.*" for every file
	 */
	public AbstractWBFileFilter(String description, String pattern)
	{
		this.description = description;
		this.extension = pattern.substring(pattern.lastIndexOf('.') + 1).toLowerCase();
	}

	/**
	 * @return the extension taken, without the dot ("*" for every file)
	 */
	public String getExtension()
	{
		return extension;
	}

	@Override
	public boolean accept(File f)
	{
		if (f.isDirectory() || extension.equals("*"))
		{
			return true;
		}
		return f.getName().toLowerCase().endsWith("." + extension);
	}

	@Override
	public String getDescription()
	{
		return description;
	}
}
