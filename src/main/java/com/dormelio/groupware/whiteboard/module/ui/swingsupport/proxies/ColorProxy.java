package com.dormelio.groupware.whiteboard.module.ui.swingsupport.proxies;

import com.dormelio.groupware.whiteboard.attributes.subattributes.ColorSubAttribute;
import com.dormelio.groupware.whiteboard.attributes.subattributes.StyleSubAttribute;

import java.awt.Color;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * This class creates the proxy for the Color attribute style
 *
 */
public class ColorProxy extends StyleProxy
{
	public ColorProxy(StyleSubAttribute sa)
	{
		super(sa);
	}

	/**
	 * returns the MutableAttributeSet equivalent to the stored subAttribute
	 * @return MutableAttributeSet
	 */
	public MutableAttributeSet getAttributeSet()
	{
		MutableAttributeSet attributeSet=new SimpleAttributeSet();
		// Color(int) ignores the top byte, so the result is always opaque. For example, 0x80FF0000
		// gives full red.
		StyleConstants.setForeground(attributeSet,new Color((int)((ColorSubAttribute)sa).getRgba()));
		return attributeSet;
	}
}
