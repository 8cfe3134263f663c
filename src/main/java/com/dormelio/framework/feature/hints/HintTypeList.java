package com.dormelio.framework.feature.hints;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This class provides the handler for hints with a value of a list of other values.
 */
public class HintTypeList extends HintType
{
	/**
	 * The underlying type of data in the list.
	 */
	private HintType type;
	
	/**
	 * Initialize the list with the underlying type to be chained to.
	 * @param memberType the members of the list
	 */
	public HintTypeList(HintType memberType)
	{
		type = memberType;
	}
    
    @Override
    public HintType.Localization getLocalization()
    {
        // A list is localizable exactly as far as its member type is.
        return type.getLocalization();
    }
	
	@Override
	public Object validate(String value, LocalizationContext ctxt, HintLocalizer localizer)
	{
		// Tokens are split on commas without trimming, so " a" keeps its space. Empty text gives
		// an empty list, and one rejected element rejects the whole list.
		StringTokenizer parser = new StringTokenizer(value, ",");
		List<Object> list = new ArrayList<Object>();
		while (parser.hasMoreTokens())
		{
			String eName = parser.nextToken();
			Object element = type.validate(eName, ctxt, localizer);
			if (element == null)
				return null;
			
			list.add(element);
		}
		
		return list;
	}
	
	@Override
	public String toString()
	{
		return "list(" + type + ")";
	}
}
