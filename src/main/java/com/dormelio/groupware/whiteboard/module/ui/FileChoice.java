package com.dormelio.groupware.whiteboard.module.ui;

import java.io.File;

/**
 * The outcome of a file dialog: the file chosen, or none.
 */
public class FileChoice
{
	private final File file;

	/**
	 * @param file the file chosen, or null if the dialog was cancelled
	 */
	public FileChoice(File file)
	{
		this.file = file;
	}

	/** @return the file chosen, or null if none was */
	public File getFile()
	{
		return file;
	}
}
