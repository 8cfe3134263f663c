package com.dormelio.framework.feature.hints;

/**
 * One named value of a hint enumeration, with its ordinal (given or assigned by its
 * {@link HintEnumSet}).
 */
public class HintEnum
{
	private final String name;
	private int ordinal;
	private boolean hasOrdinal;
	private HintEnumSet enumeration;

	/**
	 * @param name value name
	 */
	public HintEnum(String name)
	{
		this.name = name;
	}

	/**
	 * @param name value name
	 * @param ordinal explicit ordinal
	 */
	public HintEnum(String name, int ordinal)
	{
		this(name);
		setOrdinal(ordinal);
	}

	/** @return true once an ordinal is given or assigned */
	public boolean hasOrdinal()
	{
		return hasOrdinal;
	}

	/** @return the ordinal */
	public int getOrdinal()
	{
		return ordinal;
	}

	/** @param ordinal the ordinal */
	public void setOrdinal(int ordinal)
	{
		this.ordinal = ordinal;
		hasOrdinal = true;
	}

	/** @return the enumeration this value belongs to */
	public HintEnumSet getEnumeration()
	{
		return enumeration;
	}

	/** @param set the enumeration this value belongs to */
	public void setEnumeration(HintEnumSet set)
	{
		enumeration = set;
	}

	/** @return the value name */
	@Override
	public String toString()
	{
		return name;
	}
}
