package com.dormelio.groupware.whiteboard.module;

import java.io.File;

/**
 * Where an OpenOffice/StarOffice installation keeps the classes the StarOffice import loads.
 */
public class StarOfficeInformation
{
	/** The jars, under each class-path directory of the installation, that hold its classes. */
	public static final String[] JARS = { "juh.jar", "jurt.jar", "ridl.jar", "unoil.jar" };

	private StarOfficeInformation()
	{
	}

	/**
	 * Joins paths into one class-path string.
	 *
	 * @param paths the paths, or null
	 * @return the paths joined by the path separator, "" for none
	 */
	public static String concatenatePaths(String[] paths)
	{
		return (paths == null) ? "" : String.join(File.pathSeparator, paths);
	}
}
