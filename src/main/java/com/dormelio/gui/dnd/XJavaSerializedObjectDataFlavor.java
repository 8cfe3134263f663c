package com.dormelio.gui.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The "application/x-java-serialized-object" flavor of a String, in which some drag sources send
 * file names or file URIs, one a line.
 */
public class XJavaSerializedObjectDataFlavor extends DataFlavor
{
	private static final long serialVersionUID = 1L;

	/**
	 * The flavor with a serialized String.
	 *
	 * @throws ClassNotFoundException never; the representation class is java.lang.String
	 */
	public XJavaSerializedObjectDataFlavor() throws ClassNotFoundException
	{
		super(javaSerializedObjectMimeType + ";class=java.lang.String");
	}

	/**
	 * The files named in data of this flavor.
	 *
	 * @param xfer the data
	 * @return the files, empty (never null) when the data names none
	 * @throws UnsupportedFlavorException if the data does not come in this flavor
	 * @throws IOException if the data cannot be read
	 */
	public List<Object> getTransferFiles(Transferable xfer) throws UnsupportedFlavorException, IOException
	{
		Object data = xfer.getTransferData(this);
		List<Object> files = new ArrayList<Object>();
		if (data instanceof File)
			files.add(data);
		else if (data instanceof Collection)
		{
			for (Object o : (Collection<?>) data)
			{
				if (o instanceof File)
					files.add(o);
			}
		}
		else if (data != null)
		{
			// Only names of existing files count, so ordinary text yields no files.
			for (Object o : UriListDataFlavor.getTransferFiles(data.toString(), false))
			{
				if (((File) o).exists())
					files.add(o);
			}
		}
		return files;
	}
}
