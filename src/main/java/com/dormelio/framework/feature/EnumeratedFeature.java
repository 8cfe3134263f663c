package com.dormelio.framework.feature;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A feature whose value is one of a fixed list of allowed values, each with its own text,
 * description and icon.
 *
 * @param <T> the value type
 */
public class EnumeratedFeature<T>
	extends ValueFeature<T>
{
	private final List<T> allowed = new ArrayList<T>();
	private final Map<Object, String> texts = new HashMap<Object, String>();
	private final Map<Object, String> descriptions = new HashMap<Object, String>();
	private final Map<Object, Image> icons = new HashMap<Object, Image>();
	private Image defaultIcon;

	/**
	 * @param values the allowed values
	 */
	public void initEnumeration(T[] values)
	{
		initEnumeration(Arrays.asList(values));
	}

	/**
	 * @param values the allowed values
	 */
	public void initEnumeration(Collection<T> values)
	{
		allowed.addAll(values);
	}

	@Override
	protected void checkValue(T value)
	{
		if (value != null && !allowed.contains(value))
		{
			throw new IllegalArgumentException("Value " + value + " is not allowed: " + this);
		}
	}

	/** @return display text of the value, or null */
	public String getValueText(Object value)
	{
		return texts.get(value);
	}

	/**
	 * @param value allowed value
	 * @param text its display text
	 */
	public void setValueText(T value, String text)
	{
		String old = texts.put(value, text);
		fireIfChanged("EnumeratedFeature.valueText", old, text);
	}

	/** @return description of the value, or null */
	public String getValueDescription(Object value)
	{
		return descriptions.get(value);
	}

	/**
	 * @param value allowed value
	 * @param desc its description
	 */
	public void setValueDescription(T value, String desc)
	{
		descriptions.put(value, desc);
	}

	/** @return icon of the value, or null */
	public Image getValueIconImage(Object value)
	{
		return icons.get(value);
	}

	/**
	 * @param value allowed value
	 * @param img its icon
	 */
	public void setValueIconImage(T value, Image img)
	{
		Image old = icons.put(value, img);
		fireIfChanged("EnumeratedFeature.valueIconImage", old, img);
	}

	/** @return icon of the feature itself, or null */
	public Image getDefaultIcon()
	{
		return defaultIcon;
	}

	/** @param img icon of the feature itself */
	public void setDefaultIcon(Image img)
	{
		Image old = defaultIcon;
		defaultIcon = img;
		fireIfChanged("EnumeratedFeature.defaultIcon", old, img);
	}
}
