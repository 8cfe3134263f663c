package com.dormelio.framework.feature.hints;

import com.dormelio.util.ArraySet;

import java.util.Set;
import java.util.StringTokenizer;

/**
 * This class provides the handler for hints with a value of a set of other values.
 */
public class HintTypeSet extends HintType
{
	/**
	 * The underlying type of data in the set.
	 */
	private HintType type;
	
	/**
	 * Initialize the set with the underlying type to be chained to.
     * @param memberType the members of the set
	 */
	public HintTypeSet(HintType memberType)
	{
		type = memberType;
	}
	
	@Override
    public HintType.Localization getLocalization()
    {
        // A set is localizable exactly as far as its member type is.
        return type.getLocalization();
    }
    
    @Override
    public Object validate(String value, LocalizationContext ctxt, HintLocalizer localizer)
	{
		// Parsing matches the list type: comma split with no trimming, empty text gives an empty
		// set, and any rejected element rejects the whole set. Equal elements collapse into one.
		StringTokenizer parser = new StringTokenizer(value, ",");
		Set<Object> set = new ArraySet();
		while (parser.hasMoreTokens())
		{
			String eName = parser.nextToken();
			Object element = type.validate(eName, ctxt, localizer);
			if (element == null)
				return null;
			
			set.add(element);
		}
		
		return set;
	}
	
	@Override
	public String toString()
	{
		return "set(" + type + ")";
	}
}
