package com.dormelio.gui.swing;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

/**
 * The file chooser base class of the client's windows.
 */
public class CFileChooser extends JFileChooser
{
	private static final long serialVersionUID = 1L;

	/** Opens in the user's default directory. */
	public CFileChooser()
	{
	}

	/** @param currentDirectory the directory it opens in */
	public CFileChooser(File currentDirectory)
	{
		super(currentDirectory);
	}

	/** @param currentDirectoryPath the path of the directory it opens in */
	public CFileChooser(String currentDirectoryPath)
	{
		super(currentDirectoryPath);
	}

	/** @param fsv the file system view */
	public CFileChooser(FileSystemView fsv)
	{
		super(fsv);
	}

	/**
	 * @param currentDirectory the directory it opens in
	 * @param fsv the file system view
	 */
	public CFileChooser(File currentDirectory, FileSystemView fsv)
	{
		super(currentDirectory, fsv);
	}

	/**
	 * @param currentDirectoryPath the path of the directory it opens in
	 * @param fsv the file system view
	 */
	public CFileChooser(String currentDirectoryPath, FileSystemView fsv)
	{
		super(currentDirectoryPath, fsv);
	}
}
