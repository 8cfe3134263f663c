package com.dormelio.framework.feature.hints;

import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.Map;

/**
 * The hint definitions read from the configuration: the configuration name (which names the
 * per-package hint files) and the type of each hint name. A definition whose name starts with
 * "." applies to every hint ending with it, e.g. ".nameOverride" to "toolbar.nameOverride".
 */
@Singleton
public class HintDefRegistry
{
	private final Map<String, HintType> types = new HashMap<String, HintType>();
	private String configurationName;

	/**
	 * @return the configuration name, or null before a configuration is read
	 */
	public synchronized String getConfigurationName()
	{
		return configurationName;
	}

	/**
	 * @param name the configuration name
	 */
	synchronized void setConfigurationName(String name)
	{
		configurationName = name;
	}

	/**
	 * @param name hint name, or ".suffix"
	 * @param type its type
	 */
	synchronized void define(String name, HintType type)
	{
		types.put(name, type);
	}

	/**
	 * @param hintName hint name
	 * @return its type, or null if it is not defined
	 */
	public synchronized HintType getType(String hintName)
	{
		HintType type = types.get(hintName);
		int dot = hintName.lastIndexOf('.');
		if (type == null && dot > 0)
		{
			type = types.get(hintName.substring(dot));
		}
		return type;
	}
}
