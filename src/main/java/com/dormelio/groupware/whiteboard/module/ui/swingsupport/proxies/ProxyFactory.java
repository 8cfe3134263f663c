/*
 * Chooses the StyleProxy subclass by the sub-attribute's runtime type, testing font, then colour,
 * then smiley.
 */
package com.dormelio.groupware.whiteboard.module.ui.swingsupport.proxies;

import com.dormelio.groupware.whiteboard.attributes.subattributes.ColorSubAttribute;
import com.dormelio.groupware.whiteboard.attributes.subattributes.FontSubAttribute;
import com.dormelio.groupware.whiteboard.attributes.subattributes.SmileySubAttribute;
import com.dormelio.groupware.whiteboard.attributes.subattributes.StyleSubAttribute;

public class ProxyFactory
{
	private ProxyFactory()
	{
	}

	public static StyleProxy getProxy(StyleSubAttribute sa)
	{
		StyleProxy sp=null;
		if(sa instanceof FontSubAttribute)
		{
			sp=new FontProxy(sa);
		}
		else if (sa instanceof ColorSubAttribute)
		{
			sp=new ColorProxy(sa);
		}
		else if (sa instanceof SmileySubAttribute)
		{
			sp=new SmileyProxy(sa);
		}
		// Stays null for any other type or for null input, since instanceof is false on null.
		return sp;
	}
}
