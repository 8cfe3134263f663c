package com.dormelio.groupware.whiteboard.interfaces;

import com.dormelio.groupware.whiteboard.attributes.AbstractAttribute;

import java.util.List;

/**
 * An object that carries attributes, each known by its registered ID.
 */
public interface AttributeList
{
	/**
	 * @return the attributes, in registration order
	 */
	List<AbstractAttribute> getAttributeList();

	/**
	 * @return the attribute with that registered ID, or null
	 */
	AbstractAttribute getAttribute(Short registeredID);
}
