package com.dormelio.framework.session;

/**
 * The value of one annotation (e.g. "PollingAnnotation") of one participant.
 */
public class CRAnnotation
{
	private final String name;
	private final short id;
	private final Object value;

	/**
	 * Creates an annotation value.
	 *
	 * @param name the annotation name
	 * @param id the participant id
	 * @param value the value, or null
	 */
	public CRAnnotation(String name, short id, Object value)
	{
		this.name = name;
		this.id = id;
		this.value = value;
	}

	/**
	 * Returns the annotation name.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Returns the id of the participant.
	 */
	public short getID()
	{
		return id;
	}

	/**
	 * Returns the value, or null.
	 */
	public Object getValue()
	{
		return value;
	}
}
