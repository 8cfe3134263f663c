/*
 * Lists property keys for breakout messages. Each constant stores its dotted key, and propName
 * returns that key, falling back to the constant's own name when no key was given.
 */
package com.dormelio.groupware.breakout;

import com.dormelio.util.PropertiesEnum;

/**
 * This enum is used to centralize string keys for breakout messages
 */
public  enum StringsProperties implements PropertiesEnum
{
    BREAKOUT_GROUPEXISTS("Breakout.groupExists"),
    BREAKOUT_GROUPNOTFOUND("Breakout.groupNotFound"),
    BREAKOUT_FAILED("Breakout.failed");

    private String propertyName;

    private StringsProperties()
    {}

    private StringsProperties(String propName)
    {
        this.propertyName = propName;
    }

    @Override
    public String propName()
    {
        return (propertyName == null) ? name() : propertyName;
    }

}
