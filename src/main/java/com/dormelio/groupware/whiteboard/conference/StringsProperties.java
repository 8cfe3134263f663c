/*
 * Maps each constant to a string property key for PropertiesEnum; propName returns the key given
 * to the constructor, or the constant's own name when no key was given.
 */
package com.dormelio.groupware.whiteboard.conference;

import com.dormelio.util.PropertiesEnum;

public enum StringsProperties
        implements PropertiesEnum
{
    CLIENTIDENTIFICATION_MY_NAME("ClientIdentification.MY_NAME"),
    CLIENTIDENTIFICATION_SERVER_NAME("ClientIdentification.SERVER_NAME"),
    CLIENTIDENTIFICATION_RECORDER_NAME("ClientIdentification.RECORDER_NAME");

    private String propertyName;

    /**
     * A constant built this way keeps a null key, so propName falls back to name().
     */
    StringsProperties()
    {
    }

    StringsProperties(String propName)
    {
        propertyName = propName;
    }

    public String propName()
    {
        return propertyName == null ? name() : propertyName;
    }
}
