package com.dormelio.groupware.transfer.module;

import com.dormelio.groupware.imps.filetransfer.FileTransferItem;
import com.dormelio.util.net.URLProtocolMgr;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The {@code agenda:} URL protocol: {@code agenda:name} reads the loaded file of that name
 * from the session's transfer index (the session's agenda of files).
 */
class AgendaURLHandler extends URLStreamHandler
{
	private static final List<ClientTransferLibrary> LIBRARIES = new CopyOnWriteArrayList<ClientTransferLibrary>();

	/**
	 * Registers the protocol with the URL protocol manager once, and the library whose files it
	 * reads.
	 */
	static synchronized void register(ClientTransferLibrary lib)
	{
		if (LIBRARIES.isEmpty())
		{
			URLProtocolMgr.getInstance().addHandler("agenda", new AgendaURLHandler());
		}
		LIBRARIES.add(lib);
	}

	@Override
	protected URLConnection openConnection(URL u)
	{
		String name = u.getPath().startsWith("/") ? u.getPath().substring(1) : u.getPath();
		return new URLConnection(u)
		{
			private FileTransferItem item;

			@Override
			public void connect() throws FileNotFoundException
			{
				for (ClientTransferLibrary lib : LIBRARIES)
				{
					for (FileTransferItem i : lib.getItems())
					{
						if (i.getName().equals(name) && i.getLoaded() == i.getSize())
						{
							item = i;
							return;
						}
					}
				}
				throw new FileNotFoundException(url.toString());
			}

			@Override
			public InputStream getInputStream() throws FileNotFoundException
			{
				connect();
				return new ByteArrayInputStream(item.getData());
			}
		};
	}
}
