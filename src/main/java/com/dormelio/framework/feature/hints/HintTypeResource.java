package com.dormelio.framework.feature.hints;

import com.dormelio.util.Resource;

/**
 * Resource hint value class.  This is a locale-dependent hint value.  When
 * checking the specification, the resource must exist or an error is displayed.
 * When used in actual practice, the state of the resource must be found
 * and handled - it may or may not exist.
 */
public class HintTypeResource extends HintType
{
    @Override
    public HintType.Localization getLocalization()
    {
        // Resources must always come from a resource resolver.
        return HintType.Localization.REQUIRED;
    }
    
    @Override
    public Object validate(String value, LocalizationContext context,
            HintLocalizer localizer)
    {
        Resource resource = localizer.getResource(context, value);
        // A failed lookup and a resource that does not exist both yield null, and the NONE context
        // always does.
        if ((resource != null) && resource.exists())
            return resource;
        else
            return null;
    }

    @Override
    public String toString()
    {
        return "resource";
    }
}
