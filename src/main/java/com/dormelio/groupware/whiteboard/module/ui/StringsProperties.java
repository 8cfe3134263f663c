/*
 * Maps each enum constant to the resource key of a localized string used in this package. Each
 * constant passes its key to the constructor, which stores it in propertyName, and propName hands
 * it back unchanged to the I18n lookups (such as ScreenSizePanel's title and labels), which
 * receive the constant through PropertiesEnum.
 */
package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.util.PropertiesEnum;

/**
 * Keys of the localized strings of this package; propName gives the key looked up.
 */
public enum StringsProperties implements PropertiesEnum
{
	/**
	 * In every constant the name is its key upper-cased with the dot turned into an underscore,
	 * e.g. "NewScreenDialog.ok" becomes NEWSCREENDIALOG_OK.
	 */
	CONTROLLERPOPUP_SCREENMENUTAG("ControllerPopup.screenMenuTag"),
	NEWSCREENDIALOG_ADDERROR("NewScreenDialog.addError"),
	NEWSCREENDIALOG_ADDERRORTITLE("NewScreenDialog.addErrorTitle"),
	NEWSCREENDIALOG_APPLY("NewScreenDialog.apply"),
	NEWSCREENDIALOG_CANCEL("NewScreenDialog.cancel"),
	NEWSCREENDIALOG_CANNOTDOOK("NewScreenDialog.cannotDoOk"),
	NEWSCREENDIALOG_CANNOTDOOKTITLE("NewScreenDialog.cannotDoOkTitle"),
	NEWSCREENDIALOG_DIALOGTITLE("NewScreenDialog.dialogTitle"),
	NEWSCREENDIALOG_EMPTYNAME("NewScreenDialog.emptyName"),
	NEWSCREENDIALOG_EMPTYNAMETITLE("NewScreenDialog.emptyNameTitle"),
	NEWSCREENDIALOG_LOCATIONBORDER("NewScreenDialog.locationBorder"),
	NEWSCREENDIALOG_NAMECOLUMN("NewScreenDialog.nameColumn"),
	NEWSCREENDIALOG_NUMBERCOLUMN("NewScreenDialog.numberColumn"),
	NEWSCREENDIALOG_NUMBEROFSCREENS("NewScreenDialog.numberOfScreens"),
	NEWSCREENDIALOG_OK("NewScreenDialog.ok"),
	NEWSCREENDIALOG_SCREENCOUNTRANGE("NewScreenDialog.screenCountRange"),
	NEWSCREENDIALOG_SCREENNUMBERBORDER("NewScreenDialog.screenNumberBorder"),
	SCREENRELATIONPANEL_AFTERCURRENT("ScreenRelationPanel.afterCurrent"),
	SCREENRELATIONPANEL_ATEND("ScreenRelationPanel.atEnd"),
	SCREENRELATIONPANEL_BEFORECURRENT("ScreenRelationPanel.beforeCurrent"),
	SCREENSIZEPANEL_TITLE("ScreenSizePanel.title"),
	SCREENSIZEPANEL_WIDTH("ScreenSizePanel.width"),
	SCREENSIZEPANEL_HEIGHT("ScreenSizePanel.height"),
	WBDDIALOG_CANCEL("WBDDialog.cancel"),
	WBDDIALOG_ERRORWRITINGWBDMSG("WBDDialog.errorWritingWBDMsg"),
	WBDDIALOG_ERRORWRITINGWBDTITLE("WBDDialog.errorWritingWBDTitle"),
	WBDDIALOG_FILEWRITING("WBDDialog.fileWriting");

	/**
	 * Set once per constant; two constants given the same key would look up the same string.
	 */
	private final String propertyName;

	StringsProperties(String propName)
	{
		this.propertyName = propName;
	}

	@Override
	public String propName()
	{
		return propertyName;
	}
}
