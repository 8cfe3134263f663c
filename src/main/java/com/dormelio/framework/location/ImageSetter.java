package com.dormelio.framework.location;

import javax.swing.Icon;

/**
 * Puts an icon into one icon slot of a component.
 */
public interface ImageSetter
{
	/**
	 * @param i the icon, or null to clear the slot
	 */
	void setIcon(Icon i);
}
