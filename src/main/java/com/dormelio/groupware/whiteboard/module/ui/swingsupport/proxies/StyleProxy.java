package com.dormelio.groupware.whiteboard.module.ui.swingsupport.proxies;

import com.dormelio.groupware.whiteboard.attributes.subattributes.StyleSubAttribute;

import javax.swing.text.MutableAttributeSet;

/**
 * This class represents a Proxy for a MutableAttributeSet implementation.
 * It takes a subAttribute as parameter, and creates a MutableAttributeSet
 * that represents this subAttribute.
 *
 */
public abstract class StyleProxy
{
	protected StyleSubAttribute sa=null;

	/**
	 * Private, so subclasses must pass a sub-attribute through the one-argument constructor.
	 */
	private StyleProxy()
	{
	}

	public StyleProxy(StyleSubAttribute sa)
	{
		this.sa=sa;
	}

	/**
	 * @return MutableAttributeSet
	 */
	abstract public MutableAttributeSet getAttributeSet();

	/**
	 * @param sa The Style Sub Attribute to set
	 */
	public void setSubAttribute(StyleSubAttribute sa)
	{
		// Subclasses cast sa to their own sub-attribute type, so a replacement must be of that
		// same type.
		this.sa = sa;
	}

	public StyleSubAttribute getSubAttribute()
	{
		return sa;
	}
}
