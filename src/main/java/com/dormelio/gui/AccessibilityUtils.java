package com.dormelio.gui;

import java.awt.Component;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;

/**
 * Helpers for assistive technologies such as screen readers.
 */
public class AccessibilityUtils
{
	/**
	 * No instances.
	 */
	private AccessibilityUtils()
	{
	}

	/**
	 * Set the accessible name and description of a component. A null value leaves that one as it
	 * is, and a component that is not {@link Accessible} is left alone.
	 *
	 * @param comp the component
	 * @param name the accessible name, may be null
	 * @param description the accessible description, may be null
	 */
	public static void setAccessibleInfo(Component comp, String name, String description)
	{
		if (!(comp instanceof Accessible))
			return;
		AccessibleContext ctx = ((Accessible) comp).getAccessibleContext();
		if (ctx == null)
			return;
		if (name != null)
			ctx.setAccessibleName(name);
		if (description != null)
			ctx.setAccessibleDescription(description);
	}
}
