package com.dormelio.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A resource on the class path, named by its full path (such as {@code com/x/Y.class}).
 */
public class Resource
{
	/** The resource path. */
	private final String name;

	/**
	 * Creates the resource.
	 *
	 * @param name the full path on the class path, without a leading slash
	 */
	public Resource(String name)
	{
		this.name = name;
	}

	/**
	 * Tells whether the resource is on the class path.
	 *
	 * @return true if it exists
	 */
	public boolean exists()
	{
		return url() != null;
	}

	/**
	 * Reads the whole resource.
	 *
	 * @return its bytes
	 * @throws IOException if it does not exist or cannot be read
	 */
	public byte[] load() throws IOException
	{
		URL url = url();
		if (url == null)
			throw new IOException("Resource not found: " + name);
		try (InputStream in = url.openStream())
		{
			return in.readAllBytes();
		}
	}

	/**
	 * Returns the resource's URL, or null.
	 */
	private URL url()
	{
		return Resource.class.getClassLoader().getResource(name);
	}

	/**
	 * Returns the resource path.
	 */
	@Override
	public String toString()
	{
		return name;
	}
}
