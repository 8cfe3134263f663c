package com.dormelio.framework.feature.hints;

/**
 * Image hint value class.  This is a locale-dependent hint value.  When
 * checking the specification, an image must open or an error is displayed.
 * When used in actual practice, the state of the resource must be found
 * and handled - it may or may not exist.
 */
public class HintTypeImage extends HintType
{
    @Override
    public HintType.Localization getLocalization()
    {
        // Image hints must always be resolved through a resource resolver.
        return HintType.Localization.REQUIRED;
    }
    
    @Override
    public Object validate(String value, LocalizationContext context,
            HintLocalizer localizer)
    {
        // Returns a HintImage only if the resource opens; a missing resource or the NONE context
        // yields null.
        return localizer.getImage(context, value);
    }

    @Override
    public String toString()
    {
        return "image";
    }
}
