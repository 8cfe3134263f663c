package com.dormelio.framework.feature.hints;

/**
 * String hint value class.  This is a locale-dependent hint value.  When
 * checking the specification, the string value must resolve or an error is
 * displayed.  When used in actual practice, the value is looked up, but if 
 * it cannot be resolved, the display is allowed to move forward anyway and
 * will likely produce a default value.
 */
public class HintTypeString extends HintType
{
    @Override
    public HintType.Localization getLocalization()
    {
        // String values may be literal or localized.
        return HintType.Localization.ALLOWED;
    }
    
    @Override
    public Object validate(String value, LocalizationContext context,
            HintLocalizer localizer)
    {
        String result = null;
        // Lookup failures are absorbed. Null means the token did not resolve in the given context,
        // while NONE returns the token itself.
        try
        {
            result = localizer.getString(context, value);
        }
        catch (Throwable t)
        {
            // IGNORE
        }
        return result;
    }

    @Override
    public String toString()
    {
        return "string";
    }
}
