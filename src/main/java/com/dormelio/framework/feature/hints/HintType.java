package com.dormelio.framework.feature.hints;

import org.xml.sax.SAXException;

/**
 * This base class represents the possible types of hints that may be specified.
 */
public abstract class HintType
{
	/**
	 * How far a type's values may come from localized resources.
	 */
	public enum Localization { NONE, ALLOWED, REQUIRED };
	
	public Localization getLocalization()
	{
	    return Localization.NONE;
	}
	
	public abstract Object validate(String token, LocalizationContext context, 
	        HintLocalizer localizer);
	
	/**
	 * Returns true only when the argument was recognized and applied; the base type recognizes
	 * none.
	 */
	public boolean processTypeArg(String name, String value)
	    throws SAXException
	{
	    return false;
	}
}
