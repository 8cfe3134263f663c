package com.dormelio.framework.feature.hints;

/**
 * This class provides the handler for hints with a value of an enumeration value.
 */
public class HintTypeEnum extends HintType
{
	/**
	 * The {@link HintEnumSet} that defines the possible values for this hint.
	 */
	private HintEnumSet type;
	
	/**
	 * Initialize the type handler with the valid enumeration.
	 * @param values the legal hint values
	 */
	public HintTypeEnum(HintEnumSet values)
	{
		type = values;
	}
	
	@Override
	public Object validate(String value, LocalizationContext ctxt, HintLocalizer localizer)
	{
		// Enumeration values are literal tokens, so any localized context is rejected.
		if (ctxt != LocalizationContext.NONE)
		    return null;
		
		HintEnum v = type.get(value);
		if (v != null)
			return v;
		
		// Names are tried first, so a value named "2" wins over ordinal 2. Non-numeric text or an
		// unknown ordinal yields null.
		try
		{
			int ordinal = Integer.parseInt(value);
			return type.get(ordinal);
		}
		catch (Throwable t)
		{
			return null;
		}
	}
	
	@Override
	public String toString()
	{
		return "enum(" + type + ")";
	}
}
