package com.dormelio.util;

/**
 * Data brought in from outside the program, such as a dropped file or pasted image, with its
 * MIME content type.
 */
public class ExternalDataBean
{
	/** The MIME content type. */
	private String contentType;

	/** The data. */
	private Object data;

	/**
	 * Creates an empty bean.
	 */
	public ExternalDataBean()
	{
	}

	/**
	 * Creates a bean.
	 *
	 * @param contentType the MIME content type
	 * @param data the data
	 */
	public ExternalDataBean(String contentType, Object data)
	{
		this.contentType = contentType;
		this.data = data;
	}

	/**
	 * Returns the MIME content type.
	 *
	 * @return the type
	 */
	public String getContentType()
	{
		return contentType;
	}

	/**
	 * Sets the MIME content type.
	 *
	 * @param contentType the type
	 */
	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	/**
	 * Returns the data.
	 *
	 * @return the data
	 */
	public Object getData()
	{
		return data;
	}

	/**
	 * Sets the data.
	 *
	 * @param data the data
	 */
	public void setData(Object data)
	{
		this.data = data;
	}
}
