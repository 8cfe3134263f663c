/*
 * Holds localized scope labels for the chat UI, each read once when the class loads and given a
 * trailing space.
 */
package com.dormelio.groupware.chat.module;

import com.dormelio.util.I18n;

/**
 * UI Constants.
 */
public class ChatConstants
{
    /**
     * Created for ChatModule, not this class, so lookups use ChatModule's I18n.
     */
    private static final I18n i18n = I18n.create(ChatModule.class);
    
    static final String ALL = i18n.getString(StringsProperties.CHATBEAN_ALL) + " "; //$NON-NLS-1$
    static final String ALL_SELECTED = i18n.getString(StringsProperties.CHATBEAN_ALLSELECTED) + " "; //$NON-NLS-1$
    static final String ANY_SELECTED = i18n.getString(StringsProperties.CHATBEAN_ANYSELECTED) + " "; //$NON-NLS-1$
    static final String PUBLIC = i18n.getString(StringsProperties.CHATBEAN_PUBLIC) + " "; //$NON-NLS-1$
    static final String PRIVATE = i18n.getString(StringsProperties.CHATBEAN_PRIVATE) + " "; //$NON-NLS-1$
}
