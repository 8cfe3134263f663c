package com.dormelio.groupware.whiteboard.module.ui.swingsupport.proxies;

import com.dormelio.groupware.whiteboard.attributes.subattributes.SmileySubAttribute;
import com.dormelio.groupware.whiteboard.attributes.subattributes.StyleSubAttribute;
import com.dormelio.gui.textparser.TextParser;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;

/**
 * This class creates the proxy for the Smiley attribute style
 *
 */
public class SmileyProxy extends StyleProxy
{
	public SmileyProxy(StyleSubAttribute sa)
	{
		super(sa);
	}

	/**
	 * returns the MutableAttributeSet equivalent to the stored subAttribute
	 * @return MutableAttributeSet
	 */
	public MutableAttributeSet getAttributeSet()
	{
		MutableAttributeSet as=new SimpleAttributeSet();
		SmileySubAttribute ssa=(SmileySubAttribute)sa;
		// A null pattern gives an empty set. Otherwise the set comes from TextParser and must be a
		// MutableAttributeSet, or the cast throws.
		if(ssa.getPattern()!=null)
			as=(MutableAttributeSet)TextParser.getSmiley(ssa.getPattern());
		return as;
	}
}
