/*
 * Turns a font sub-attribute into a Swing text attribute set. Family and size are set only when
 * present, bold and italic come from the Font style bitmask, and underline comes from a flag; any
 * other sub-attribute type fails the cast.
 */
package com.dormelio.groupware.whiteboard.module.ui.swingsupport.proxies;

import com.dormelio.groupware.whiteboard.attributes.subattributes.FontSubAttribute;
import com.dormelio.groupware.whiteboard.attributes.subattributes.StyleSubAttribute;

import java.awt.Font;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * This class creates the proxy for the Font attribute style
 *
 */
public class FontProxy extends StyleProxy
{
	public FontProxy(StyleSubAttribute sa)
	{
		super(sa);
	}

	/**
	 * returns the MutableAttributeSet equivalent to the stored subAttribute
	 * @return MutableAttributeSet
	 */
	public MutableAttributeSet getAttributeSet()
	{
		MutableAttributeSet attributeSet = new SimpleAttributeSet();
		FontSubAttribute fsa=((FontSubAttribute)sa);
		// A null name leaves the family unset in the returned set.
		if(fsa.getFontName()!=null)
			StyleConstants.setFontFamily(attributeSet,fsa.getFontName());
		// A size of zero or below leaves the size unset.
		if(fsa.getFontSize()>0)
			StyleConstants.setFontSize(attributeSet,fsa.getFontSize());
		// Style 3 (BOLD|ITALIC) sets both flags true, while style 0 sets both explicitly false.
		StyleConstants.setBold(attributeSet,(fsa.getFontStyle()&Font.BOLD)!=0);
		StyleConstants.setItalic(attributeSet,(fsa.getFontStyle()&Font.ITALIC)!=0);
		StyleConstants.setUnderline(attributeSet,fsa.isUnderline());
		return attributeSet;
	}
}
