package com.dormelio.gui.net;

import com.dormelio.util.PropertiesEnum;

/**
 * Property names for message strings in this package.
 */
public enum StringsProperties implements PropertiesEnum
{
    /** Realm name prompt of DlgProxyAuthDataProvider dialog template. */
    DLGPROXYAUTHDATAPROVIDER_REALMPROMPT("DlgProxyAuthDataProvider.realmPrompt"),

    /** User name prompt of DlgProxyAuthDataProvider dialog template. */
    DLGPROXYAUTHDATAPROVIDER_USERPROMPT("DlgProxyAuthDataProvider.userPrompt"),

    /** Password prompt of DlgProxyAuthDataProvider dialog template. */
    DLGPROXYAUTHDATAPROVIDER_PASSPROMPT("DlgProxyAuthDataProvider.passPrompt"),

    /** Title of the DlgProxyAuthDataProvider dialog. */
    DLGPROXYAUTHDATAPROVIDER_TITLE("DlgProxyAuthDataProvider.title"),

    /** Title of certificate query dialog. */
    SSLTARGETQUERYDLG_TITLE("SSLTargetQueryDlg.title"),

    /** Missing name on certificate dialog. */
    SSLTARGETQUERYDLG_NOCERTNAME("SSLTargetQueryDlg.noCertName"),

    /** Target mismatch for certificate dialog. */
    SSLTARGETQUERYDLG_TARGETMISMATCH(
            "SSLTargetQueryDlg.targetMismatch");


    //----------------------------------------------------------------
    //  Member Variables
    //----------------------------------------------------------------

    /** Property name for I18n string access. */
    private String propertyName;


    //----------------------------------------------------------------
    //  Member Functions
    //----------------------------------------------------------------

    /**
     * Constructor for the StringsProperties class.
     *
     */
    private StringsProperties()
    {
        //no data
    }


    /**
     * Constructor for the StringsProperties class.
     *
     * @param propName property name for I18n string access
     */
    private StringsProperties(String propName)
    {
        // This string, not the constant's name, is the I18n key that is looked up. Changing it
        // changes which message entry is used.
        propertyName = propName;
    }


    /**
     * Gets the name to use for accessing the <code>I18n</code> string for this
     * enum value.
     *
     * @return  property name for I18n string
     */
    public String propName()
    {
        // A constant built with the no-argument constructor has no property name, so its enum name
        // is used as the key instead. Every constant declared here passes an explicit name.
        return propertyName == null ? name() : propertyName;
    }
}
