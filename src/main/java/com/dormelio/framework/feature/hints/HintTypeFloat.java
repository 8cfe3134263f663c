/*
 * Checks hint text as a float within an inclusive range and describes the type. Both bounds start
 * unbounded. They are narrowed by the chaining setters, or by processTypeArg when a "min" or "max"
 * argument is read. validate then parses the text and tests it against the bounds set at that
 * moment.
 */
package com.dormelio.framework.feature.hints;

import org.xml.sax.SAXException;

/**
 * This class provides the type handler for floating point hints.
 */
public class HintTypeFloat extends HintType
{
    public static final String MIN_ARG = "min";
    public static final String MAX_ARG = "max";
    
    public float minValue = Float.NEGATIVE_INFINITY;
    public float maxValue = Float.POSITIVE_INFINITY;

    /**
     * Returns this so bounds can be chained, as in new
     * HintTypeFloat().setMinValue(0).setMaxValue(1).
     */
    public HintTypeFloat setMinValue(float min)
    {
        minValue = min;
        return this;
    }
    
    public HintTypeFloat setMaxValue(float max)
    {
        maxValue = max;
        return this;
    }
    
    @Override
    public Object validate(String value, LocalizationContext ctxt, HintLocalizer localizer)
    {
        // Only unlocalized values are accepted; a CONFIG or FEATURE context yields null, because a
        // number is never resolved through the localizer.
        if (ctxt != LocalizationContext.NONE)
            return null;

        // Verify that the hint's value can successfully be represented as a float
        float v;
        try
        {
            // Any parse failure, including null text, becomes a null result rather than an
            // exception.
            v = Float.parseFloat(value);
        }
        catch (Throwable t)
        {
            return null;
        }
        // Out-of-range values yield null, like unparseable text.
        if (v < minValue)
            return null;
        if (v > maxValue)
            return null;
        
        // Bounds are inclusive: with min 0 and max 10, "10" returns a boxed Float 10.0, while
        // "10.5" returns null.
        return v;
    }
    
    @Override
    public String toString()
    {
        // With the default bounds the description is plain "float"; after min 0 is set it reads
        // "float(0.0..Infinity)".
        if ((minValue == Float.NEGATIVE_INFINITY) && (maxValue == Float.POSITIVE_INFINITY))
            return "float";

        StringBuilder msg = new StringBuilder("float");
        msg.append("(");
        msg.append(minValue);
        msg.append("..");
        msg.append(maxValue);
        msg.append(")");
        return msg.toString();
    }
    
    @Override
    public boolean processTypeArg(String name, String value)
        throws SAXException
    {
        // Returns true only for the "min" and "max" names, so the caller knows the argument was
        // consumed; any other name gives false.
        if (MIN_ARG.equals(name))
        {
            try
            {
                minValue = Float.parseFloat(value);
            }
            catch (Throwable t)
            {
                throw new SAXException("Invalid value for min attribute '"
                    + value + "'");
            }
            // The check runs after the field is assigned, so the new value stays set when the
            // exception is thrown. Equal bounds are also rejected, e.g. min 5 when max is already
            // 5.
            if (minValue >= maxValue)
            {
                throw new SAXException("Invalid value for min attribute - "
                    + "min must be less than max");
            }
            return true;
        }
        else if (MAX_ARG.equals(name))
        {
            try
            {
                maxValue = Float.parseFloat(value);
            }
            catch (Throwable t)
            {
                throw new SAXException("Invalid value for max attribute '"
                    + value + "'");
            }
            // With min 5 already set, a max of "3" fails here; whichever argument comes second,
            // the final pair must have min strictly below max.
            if (minValue >= maxValue)
            {
                throw new SAXException("Invalid value for max attribute - "
                    + "min must be less than max");
            }
            return true;
        }
        return false;
    }
}
