package com.dormelio.util.io;

import java.io.File;

/**
 * File name and directory helpers.
 */
public final class FileSysUtils
{
	private FileSysUtils()
	{
	}

	/**
	 * Returns the extension of a file name or path, without the dot.
	 *
	 * @param name the name
	 * @return the extension, or null when the name has none
	 */
	public static String getExtensionString(String name)
	{
		if (name == null)
			return null;
		int start = Math.max(name.lastIndexOf('/'), name.lastIndexOf(File.separatorChar)) + 1;
		int dot = name.lastIndexOf('.');
		if (dot <= start || dot == name.length() - 1)
			return null;
		return name.substring(dot + 1);
	}

	/**
	 * Returns the extension of a file's name, without the dot.
	 *
	 * @param file the file
	 * @return the extension, or null when the name has none
	 */
	public static String getExtension(File file)
	{
		return getExtensionString(file.getName());
	}

	/**
	 * Returns the file with the extension added, unless its name already ends with it (in any
	 * case). Another extension is kept and the new one added after it.
	 *
	 * @param file the file
	 * @param suffix the extension, without the dot
	 * @return the file with the extension
	 */
	public static File setExtensionDefault(File file, String suffix)
	{
		if (suffix.equalsIgnoreCase(getExtension(file)))
			return file;
		return new File(file.getParentFile(), file.getName() + "." + suffix);
	}

	/**
	 * Returns a file name with its extension replaced, or added when it has none.
	 *
	 * @param name the file name
	 * @param suffix the new extension, without the dot
	 * @return the new name
	 */
	public static String replaceExtension(String name, String suffix)
	{
		String ext = getExtensionString(name);
		String base = ext == null ? name : name.substring(0, name.length() - ext.length() - 1);
		return base + "." + suffix;
	}

	/**
	 * Tells whether a file is a directory that can be entered.
	 *
	 * @param file the file
	 * @return true for a directory that can be entered
	 */
	public static boolean isTraversableDirectory(File file)
	{
		return file.isDirectory() && file.canExecute();
	}
}
