/*
 * Checks hint text as an int within an inclusive range and describes the type. Both bounds start
 * at the full int range. They are narrowed by the chaining setters, or by processTypeArg when a
 * "min" or "max" argument is read. validate then parses the text and tests it against the bounds
 * set at that moment.
 */
package com.dormelio.framework.feature.hints;

import org.xml.sax.SAXException;

/**
 * This class provides the type handler for integer hints.
 */
public class HintTypeInteger extends HintType
{
    public static final String MIN_ARG = "min";
    public static final String MAX_ARG = "max";
    
    private int minValue = Integer.MIN_VALUE;
    private int maxValue = Integer.MAX_VALUE;

    /**
     * Returns this so bounds can be chained, as in new
     * HintTypeInteger().setMinValue(1).setMaxValue(9).
     */
    public HintTypeInteger setMinValue(int min)
    {
        minValue = min;
        return this;
    }
    
    public HintTypeInteger setMaxValue(int max)
    {
        maxValue = max;
        return this;
    }
    
    @Override
    public Object validate(String value, LocalizationContext ctxt, HintLocalizer localizer)
    {
        // Only unlocalized values are accepted; a CONFIG or FEATURE context yields null.
        if (ctxt != LocalizationContext.NONE)
            return null;
        
        // Verify that the hint's value can successfully be represented as an integer
        int v;
        try
        {
            // Fractional text such as "2.5", text beyond the int range, and null all fail to parse
            // and give null.
            v = Integer.parseInt(value);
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
        
        // Bounds are inclusive: with min 1 and max 9, "9" returns a boxed Integer 9, while "0"
        // returns null.
        return v;
    }
    
    @Override
    public String toString()
    {
        // With the default bounds the description is plain "integer"; with min 1 and max 9 it
        // reads "integer(1..9)".
        if ((minValue == Integer.MIN_VALUE) && (maxValue == Integer.MAX_VALUE))
            return "integer";

        StringBuilder msg = new StringBuilder("integer");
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
        if (MIN_ARG.equals(name))
        {
            try
            {
                // Unparseable text, such as "2.5", is reported as a SAXException naming the bad
                // value.
                minValue = Integer.parseInt(value);
            }
            catch (Throwable t)
            {
                throw new SAXException("Invalid value for min attribute '"
                    + value + "'");
            }
            // The field is already assigned when this check fails, and equal bounds count as
            // invalid.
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
                maxValue = Integer.parseInt(value);
            }
            catch (Throwable t)
            {
                throw new SAXException("Invalid value for max attribute '"
                    + value + "'");
            }
            // With min 5 already set, a max of "5" or lower fails here.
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
