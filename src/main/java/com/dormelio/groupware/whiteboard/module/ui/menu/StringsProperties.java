/*
 * Each constant carries the key of one localized string, and propName hands that key to the
 * lookup, as when the tool properties panel passes a constant to i18n.getString for its button
 * texts.
 */
package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.util.PropertiesEnum;

/**
 * Keys of the localized strings of this package; propName gives the key looked up.
 */
public enum StringsProperties implements PropertiesEnum
{
	/**
	 * Keys are dotted, naming the class the text belongs to and then its role; the OK, Apply and
	 * Cancel texts are also read by the tool properties panel.
	 */
	SCREENPROPERTIESDIALOG_APPLYTEXT("ScreenPropertiesDialog.applyText"),
	SCREENPROPERTIESDIALOG_CANCELTEXT("ScreenPropertiesDialog.cancelText"),
	SCREENPROPERTIESDIALOG_OKTEXT("ScreenPropertiesDialog.okText"),
	SCREENPROPERTIESDIALOG_TITLE("ScreenPropertiesDialog.title"),
	SCREENPROPERTIESPANEL_EMPTYNAME("ScreenPropertiesPanel.emptyName"),
	SCREENPROPERTIESPANEL_EMPTYNAMETITLE("ScreenPropertiesPanel.emptyNameTitle"),
	SCREENPROPERTIESPANEL_NAMECOLUMNHEADERTEXT("ScreenPropertiesPanel.nameColumnHeaderText"),
	SCREENPROPERTIESPANEL_NAMEPANELTITLE("ScreenPropertiesPanel.namePanelTitle"),
	SCREENPROPERTIESPANEL_NUMBERCOLUMHEADERTEXT("ScreenPropertiesPanel.numberColumnHeaderText"),
	TOOLCREATORACTION_CREATEDBY("ToolCreatorAction.createdBy"),
	TOOLCREATORACTION_MULTIPLE("ToolCreatorAction.multiple"),
	TOOLEXPORTWBDACTION_ERROR("ToolExportWBDAction.error"),
	TOOLEXPORTWBDACTION_ERRORTITLE("ToolExportWBDAction.errorTitle"),
	TOOLPROPERTIESDIALOG_DIALOGTITLE("ToolPropertiesDialog.dialogTitle");

	/**
	 * The lookup key is set once per constant and differs from the constant's name(), so renaming
	 * a constant leaves lookups unchanged.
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
