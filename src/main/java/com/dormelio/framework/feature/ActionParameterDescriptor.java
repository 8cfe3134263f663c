package com.dormelio.framework.feature;

import java.io.File;

/**
 * Describes one parameter of an {@link ActionFeature}: its name, its type and how many values it
 * takes.
 */
public class ActionParameterDescriptor
{
	/**
	 * Parameter types, each with the class of its values.
	 */
	public enum Type
	{
		/** Files */
		FILE(File.class);

		private final Class<?> implementationType;

		Type(Class<?> implementationType)
		{
			this.implementationType = implementationType;
		}
	}

	private final String name;
	private final Type type;
	private final int minCount;
	private final int maxCount;

	/**
	 * @param name parameter name
	 * @param type parameter type
	 * @param minCount least number of values
	 * @param maxCount greatest number of values
	 */
	public ActionParameterDescriptor(String name, Type type, int minCount, int maxCount)
	{
		this.name = name;
		this.type = type;
		this.minCount = minCount;
		this.maxCount = maxCount;
	}

	/**
	 * @return parameter name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @return the class of the parameter's values
	 */
	public Class<?> getImplementationType()
	{
		return type.implementationType;
	}

	/**
	 * @return true if the parameter takes one value rather than a collection
	 */
	public boolean isSingular()
	{
		return maxCount == 1;
	}

	/**
	 * @return least number of values
	 */
	public int getMinCount()
	{
		return minCount;
	}

	/**
	 * @return greatest number of values
	 */
	public int getMaxCount()
	{
		return maxCount;
	}
}
