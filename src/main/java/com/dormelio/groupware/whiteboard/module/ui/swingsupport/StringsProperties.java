package com.dormelio.groupware.whiteboard.module.ui.swingsupport;

import com.dormelio.util.PropertiesEnum;

/**
 * An enumeration of string resource keys for this package, available
 * through a locally created I18n instance.
 */
public enum StringsProperties implements PropertiesEnum  {
    DOC_CHARSOVERLIMIT("doc.charsOverLimit"),
    DOC_CHARSOVERLIMITTITLE("doc.charsOverLimitTitle");

    private String propertyName;

    private StringsProperties() {
    }

    private StringsProperties(String propName) {
        propertyName = propName;
    }

    /**
     * Return the properties name associated with this enum item.
     */
    @Override
    public String propName() {
        // Falls back to the constant's own name when no key was given. Both constants here supply
        // one.
        return (propertyName == null) ? this.name() : propertyName;
    }
}
