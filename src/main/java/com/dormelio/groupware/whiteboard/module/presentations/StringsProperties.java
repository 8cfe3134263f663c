/*
 * Maps each presentation-import message constant to a dotted property name made of a component
 * prefix and a key, such as "PowerPointImport.callFailure". Each constant passes its string to the
 * one-argument constructor, which stores it in propertyName. propName() returns that string, or
 * the constant's own name() when nothing was stored. Callers need propName() rather than name(),
 * because the stored strings differ in case and spelling from the constant identifiers.
 */
package com.dormelio.groupware.whiteboard.module.presentations;

import com.dormelio.util.PropertiesEnum;

public enum StringsProperties implements PropertiesEnum
{
    /**
     * Each constant identifier is an upper-cased form of its stored string, but the string keeps
     * its mixed case. Renaming a constant therefore leaves its property name unchanged, while
     * editing the string changes the name propName() returns.
     */
    POWERPOINTIMPORT_CALLFAILURE("PowerPointImport.callFailure"),
    POWERPOINTIMPORT_OOMEFAILURE("PowerPointImport.oomeFailure"),
    POWERPOINTIMPORT_INUSENARRATIVE("PowerPointImport.inUseNarrative"),
    POWERPOINTIMPORT_LOADDIALOGTITLE("PowerPointImport.loadDialogTitle"),
    POWERPOINTIMPORT_NOTINSTALLED("PowerPointImport.notInstalled"),
    POWERPOINTIMPORT_SOFTWAREERROR("PowerPointImport.softwareError"),
    POWERPOINTIMPORT_USERCANCELLEDMSG("PowerPointImport.userCancelledMsg"),
    POWERPOINTIMPORT_WRONGVERSION("PowerPointImport.wrongVersion"),
    POWERPOINTIMPORT_DESCRIPTION("PowerPointImport.description"),
    POWERPOINTIMPORT_DESCRIPTIONNOXML("PowerPointImport.descriptionNoXML"),
    POWERPOINTIMPORT_LOADERTITLE("PowerPointImport.loaderTitle"),
    POWERPOINTIMPORT_CONVERTING("PowerPointImport.converting"),
    POWERPOINTIMPORT_LOADING("PowerPointImport.loading"),
    POWERPOINTIMPORT_PROCESSINGSLIDE("PowerPointImport.processingSlide"),
    POWERPOINTIMPORT_CANCELBTN("PowerPointImport.cancelBtn"),
    POWERPOINTIMPORT_CANCELMSG("PowerPointImport.cancelMsg"),
    POWERPOINTIMPORT_DEFAULTSLIDETITLE("PowerPointImport.defaultSlideTitle"),
    POWERPOINTIMPORT_ACCESSIBILITYOPTION("PowerPointImport.accessibilityOption"),
    PRESENTATIONIMPORT_CANTLOAD("PresentationImport.cantLoad"),
    STAROFFICEIMPORT_LOADDIALOGTITLE("StarOfficeImport.loadDialogTitle"),
    STAROFFICEIMPORT_CALLFAILURE("StarOfficeImport.callFailure"),
    STAROFFICEIMPORT_NOTINSTALLED("StarOfficeImport.notInstalled"),
    STAROFFICEIMPORT_CANNOTSTART("StarOfficeImport.cannotStart"),
    STAROFFICEIMPORT_SOFTWAREERROR("StarOfficeImport.softwareError"),
    STAROFFICEIMPORT_USERCANCELLEDMSG("StarOfficeImport.userCancelledMsg"),
    STAROFFICEIMPORT_ACCESSIBILITYOPTION("StarOfficeImport.accessibilityOption"),
    STAROFFICEIMPORT_CONVERTING("StarOfficeImport.converting"),
    STAROFFICEIMPORT_LOADERTITLE("StarOfficeImport.loaderTitle"),
    STAROFFICEIMPORT_LOADING("StarOfficeImport.loading"),
    STAROFFICEIMPORT_PROCESSINGSLIDE("StarOfficeImport.processingSlide"),
    STAROFFICEIMPORT_CANCELBTN("StarOfficeImport.cancelBtn"),
    STAROFFICEIMPORT_CANCELMSG("StarOfficeImport.cancelMsg"),
    STAROFFICEIMPORT_DESCRIPTION("StarOfficeImport.description"),
    STAROFFICEIMPORT_NOPPTXDESCRIPTION("StarOfficeImport.noPptxDescription"),
    /**
     * These strings have irregular case and spelling, such as the capital C in
     * "StarOfficeLoader.Connecting_to" and the trailing underscore in "Incomplete_read_of_". They
     * cannot be rebuilt from the constant names.
     */
    STAROFFICELOADER_CONNECTING_TO("StarOfficeLoader.Connecting_to"),
    STAROFFICELOADER_STARTING_STAROFFICE("StarOfficeLoader.Starting_StarOffice"),
    STAROFFICELOADER_PROGRESS_STRING("StarOfficeLoader.progress_String"),
    STAROFFICELOADER_INCOMPLETE_READ_OF_("StarOfficeLoader.Incomplete_read_of_"),
    STAROFFICELOADER_SCREEN("StarOfficeLoader.Screen"),
    STAROFFICELOADER_PROGRESS_STRING1("StarOfficeLoader.progress_String1"),
    STAROFFICELOADER_PROGRESS_STRING2("StarOfficeLoader.progress_String2"),
    STAROFFICELOADER_PROGRESS_STRING3("StarOfficeLoader.progress_String3"),
    STAROFFICELOADER_PROGRESS_STRING4("StarOfficeLoader.progress_String4"),
    STAROFFICELOADER_MEMORYERROR("StarOfficeLoader.memoryError"),
    STAROFFICELOADER_MEMORYERRORTITLE("StarOfficeLoader.memoryErrorTitle");
    /**
     * This field is null only for a constant built by the no-argument constructor; every constant
     * above supplies a string.
     */
    private String propertyName;

    /**
     * A constant declared with no argument would leave propertyName null, so propName() would fall
     * back to name().
     */
    private StringsProperties()
    {
    }

    private StringsProperties(String propName)
    {
        propertyName = propName;
    }

    /**
     * For example, POWERPOINTIMPORT_LOADING.propName() yields "PowerPointImport.loading", while a
     * no-argument constant named X would yield "X".
     */
    public String propName()
    {
        return propertyName == null ? name() : propertyName;
    }
}
