package com.dormelio.gui.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * The "text/uri-list" flavor (RFC 2483) in which X11 desktops drag files: one URI a line, lines
 * starting with '#' are comments.
 */
public class UriListDataFlavor extends DataFlavor
{
	private static final long serialVersionUID = 1L;

	/**
	 * The flavor with the list as a String.
	 *
	 * @throws ClassNotFoundException never; the representation class is java.lang.String
	 */
	public UriListDataFlavor() throws ClassNotFoundException
	{
		super("text/uri-list;class=java.lang.String");
	}

	/**
	 * Read the list from data of this flavor.
	 *
	 * @param xfer the data
	 * @return the entries as by {@link #getTransferFiles(String, boolean)} with other URIs kept
	 * @throws UnsupportedFlavorException if the data does not come in this flavor
	 * @throws IOException if the data cannot be read
	 */
	public List<Object> getTransferFiles(Transferable xfer) throws UnsupportedFlavorException, IOException
	{
		return getTransferFiles(String.valueOf(xfer.getTransferData(this)), true);
	}

	/**
	 * Turn a URI list into files.
	 *
	 * @param uriList the list, one entry a line; a line without a scheme that is an absolute
	 *            path is taken as a file
	 * @param keepOtherUris true to keep entries that are not files (e.g. http URIs) as Strings;
	 *            false to leave them out
	 * @return the entries in order: a {@link File} for each file URI or path, a String for the others
	 */
	public static List<Object> getTransferFiles(String uriList, boolean keepOtherUris)
	{
		List<Object> result = new ArrayList<Object>();
		for (String line : uriList.split("\r\n|\r|\n|\u0000"))
		{
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			File file = toFile(line);
			if (file != null)
				result.add(file);
			else if (keepOtherUris)
				result.add(line);
		}
		return result;
	}

	/**
	 * @return the file an entry names, or null if it names something else
	 */
	private static File toFile(String entry)
	{
		try
		{
			URI uri = new URI(entry);
			if (uri.getScheme() == null)
				return absolute(entry);
			if (!"file".equalsIgnoreCase(uri.getScheme()))
				return null;
			// "file://localhost/path" names a local file too.
			if ("localhost".equalsIgnoreCase(uri.getAuthority()))
				uri = new URI("file", null, uri.getPath(), null);
			return new File(uri);
		}
		catch (Exception e)
		{
			// Not a well-formed URI (e.g. a path with spaces): a plain path is kept as a file.
			return absolute(entry);
		}
	}

	/**
	 * @return the file of an absolute path, or null for other text
	 */
	private static File absolute(String path)
	{
		File f = new File(path);
		return f.isAbsolute() ? f : null;
	}
}
