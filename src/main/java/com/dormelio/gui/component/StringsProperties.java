package com.dormelio.gui.component;

import com.dormelio.util.PropertiesEnum;

/**
 * Contains the set of String resources used by the component package. Each constant carries the name of the
 * property it stands for.
 *
 */
public enum StringsProperties implements PropertiesEnum
{
   /** property KeyConfigPanel.keyMenuIcon */
   KEYCONFIGPANEL_KEYMENUICON("KeyConfigPanel.keyMenuIcon"),
   /** property DebugDialog.ok */
   DEBUGDIALOG_OK("DebugDialog.ok"),
   /** property DebugDialog.cancel */
   DEBUGDIALOG_CANCEL("DebugDialog.cancel"),
   /** property DebugDialog.apply */
   DEBUGDIALOG_APPLY("DebugDialog.apply"),
   /** property DebugDialog.actionIcon */
   DEBUGDIALOG_ACTIONICON("DebugDialog.actionIcon"),
   /** property DebugDialog.browse */
   DEBUGDIALOG_BROWSE("DebugDialog.browse"),
   /** property DebugDialog.add */
   DEBUGDIALOG_ADD("DebugDialog.add"),
   /** property DebugDialog.remove */
   DEBUGDIALOG_REMOVE("DebugDialog.remove"),
   /** property DebugDialog.noTimestamps */
   DEBUGDIALOG_NOTIMESTAMPS("DebugDialog.noTimestamps"),
   /** property DebugDialog.tsTime */
   DEBUGDIALOG_TSTIME("DebugDialog.tsTime"),
   /** property DebugDialog.tsDateTime */
   DEBUGDIALOG_TSDATETIME("DebugDialog.tsDateTime"),
   /** property DebugDialog.tsMillisecond */
   DEBUGDIALOG_TSMILLISECOND("DebugDialog.tsMillisecond"),
   /** property DebugDialog.destination */
   DEBUGDIALOG_DESTINATION("DebugDialog.destination"),
   /** property DebugDialog.flagBorder */
   DEBUGDIALOG_FLAGBORDER("DebugDialog.flagBorder"),
   /** property DebugDialog.console */
   DEBUGDIALOG_CONSOLE("DebugDialog.console"),
   /** property DebugDialog.logFile */
   DEBUGDIALOG_LOGFILE("DebugDialog.logFile"),
   /** property DebugDialog.addPrompt */
   DEBUGDIALOG_ADDPROMPT("DebugDialog.addPrompt"),
   /** property DebugDialog.addTitle */
   DEBUGDIALOG_ADDTITLE("DebugDialog.addTitle"),
   /** property DebugDialog.blankMsg */
   DEBUGDIALOG_BLANKMSG("DebugDialog.blankMsg"),
   /** property DebugDialog.blankTitle */
   DEBUGDIALOG_BLANKTITLE("DebugDialog.blankTitle"),
   /** property DebugDialog.dupMsg */
   DEBUGDIALOG_DUPMSG("DebugDialog.dupMsg"),
   /** property DebugDialog.dupTitle */
   DEBUGDIALOG_DUPTITLE("DebugDialog.dupTitle"),
   /** property DebugDialog.unknownMsg */
   DEBUGDIALOG_UNKNOWNMSG("DebugDialog.unknownMsg"),
   /** property DebugDialog.unknownTitle */
   DEBUGDIALOG_UNKNOWNTITLE("DebugDialog.unknownTitle"),
   /** property DebugDialog.blankPathMsg */
   DEBUGDIALOG_BLANKPATHMSG("DebugDialog.blankPathMsg"),
   /** property DebugDialog.invalidPathMsg */
   DEBUGDIALOG_INVALIDPATHMSG("DebugDialog.invalidPathMsg"),
   /** property DebugDialog.invalidPathTitle */
   DEBUGDIALOG_INVALIDPATHTITLE("DebugDialog.invalidPathTitle"),
   /** property DebugDialog.actionMenu */
   DEBUGDIALOG_ACTIONMENU("DebugDialog.actionMenu"),
   /** property DebugDialog.actionTitle */
   DEBUGDIALOG_ACTIONTITLE("DebugDialog.actionTitle"),
   /** property DebugDialog.garbageCollect */
   DEBUGDIALOG_GARBAGECOLLECT("DebugDialog.garbageCollect"),
   /** property DebugDialog.threadDump */
   DEBUGDIALOG_THREADDUMP("DebugDialog.threadDump"),
   /** property DebugDialog.showConsoleAction */
   DEBUGDIALOG_SHOWCONSOLEACTION("DebugDialog.showConsoleAction"),
   /** property DebugDialog.trackDeadlocksAction */
   DEBUGDIALOG_TRACKDEADLOCKSACTION("DebugDialog.trackDeadlocksAction"),
   /** property DebugDialog.checkDeadlocksAction */
   DEBUGDIALOG_CHECKDEADLOCKSACTION("DebugDialog.checkDeadlocksAction"),
   /** property DisclosureButton.expandIconXP */
   DISCLOSUREBUTTON_EXPANDICONXP("DisclosureButton.expandIconXP"),
   /** property DisclosureButton.expandIconVista */
   DISCLOSUREBUTTON_EXPANDICONVISTA("DisclosureButton.expandIconVista"),
   /** property DisclosureButton.expandIconGeneric */
   DISCLOSUREBUTTON_EXPANDICONGENERIC("DisclosureButton.expandIconGeneric"),
   /** property DisclosureButton.collapseIconXP */
   DISCLOSUREBUTTON_COLLAPSEICONXP("DisclosureButton.collapseIconXP"),
   /** property DisclosureButton.collapseIconVista */
   DISCLOSUREBUTTON_COLLAPSEICONVISTA("DisclosureButton.collapseIconVista"),
   /** property DisclosureButton.collapseIconGeneric */
   DISCLOSUREBUTTON_COLLAPSEICONGENERIC("DisclosureButton.collapseIconGeneric"),
   /** property EasyDialog.cancelBtn */
   EASYDIALOG_CANCELBTN("EasyDialog.cancelBtn"),
   /** property EasyDialog.okBtn */
   EASYDIALOG_OKBTN("EasyDialog.okBtn"),
   /** property EasyDialog.yesBtn */
   EASYDIALOG_YESBTN("EasyDialog.yesBtn"),
   /** property EasyDialog.noBtn */
   EASYDIALOG_NOBTN("EasyDialog.noBtn"),
   /** property EasyDialog.doneBtn */
   EASYDIALOG_DONEBTN("EasyDialog.doneBtn"),
   /** property FileSaveDialog.noFileMsg */
   FILESAVEDIALOG_NOFILEMSG("FileSaveDialog.noFileMsg"),
   /** property FileSaveDialog.invalidFileSaveTitle */
   FILESAVEDIALOG_INVALIDFILETITLE("FileSaveDialog.invalidFileSaveTitle"),
   /** property FileSaveDialog.fileExistsTitle */
   FILESAVEDIALOG_FILEEXISTSTITLE("FileSaveDialog.fileExistsTitle"),
   /** property FileSaveDialog.noSuffixMsg */
   FILESAVEDIALOG_NOSUFFIXMSG("FileSaveDialog.noSuffixMsg"),
   /** property FileSaveDialog.invalidSuffixMsg */
   FILESAVEDIALOG_BADSUFFIXMSG("FileSaveDialog.invalidSuffixMsg"),
   /** property FileSaveDialog.fileExistsMsg */
   FILESAVEDIALOG_FILEEXISTSMSG("FileSaveDialog.fileExistsMsg"),
   /** property FileSaveDialog.fileExistsOverwriteMsg */
   FILESAVEDIALOG_FILEEXISTSOVERWRITEMSG("FileSaveDialog.fileExistsOverwriteMsg"),
   /** property FileSaveDialog.selectedDirectoryMsg */
   FILESAVEDIALOG_SELECTEDDIRMSG("FileSaveDialog.selectedDirectoryMsg"),
   /** property FileSaveDialog.selectedNotDirectoryMsg */
   FILESAVEDIALOG_SELECTEDNONDIRMSG("FileSaveDialog.selectedNotDirectoryMsg"),
   /** property FileSaveDialog.fileNotWritableMsg */
   FILESAVEDIALOG_FILENOTWRITABLEMSG("FileSaveDialog.fileNotWritableMsg"),
   /** property FileSaveDialog.noParentDirMsg */
   FILESAVEDIALOG_NOPARENTDIRMSG("FileSaveDialog.noParentDirMsg"),
   /** property FileSaveDialog.dirCreationFailedMsg */
   FILESAVEDIALOG_DIRCREATEFAILEDMSG("FileSaveDialog.dirCreationFailedMsg"),
   /** property FileSaveDialog.dirCreationFailedTitle */
   FILESAVEDIALOG_DIRCREATEFAILEDTITLE("FileSaveDialog.dirCreationFailedTitle"),
   /** property FileSaveDialog.parentNotDirMsg */
   FILESAVEDIALOG_PARENTNOTDIRMSG("FileSaveDialog.parentNotDirMsg"),
   /** property FileSaveDialog.parentNotWritableMsg */
   FILESAVEDIALOG_PARENTNOTWRITABLEMSG("FileSaveDialog.parentNotWritableMsg"),
   /** property FileSaveDialog.parentNotWritableTitle */
   FILESAVEDIALOG_PARENTNOTWRITABLETITLE("FileSaveDialog.parentNotWritableTitle"),
   /** property HotKeyPane.prompt */
   HOTKEYPANE_PROMPT("HotKeyPane.prompt"),
   /** property KeyConfigPanel.keyMenu */
   KEYCONFIGPANEL_KEYMENU("KeyConfigPanel.keyMenu"),
   /** property KeyConfigPanel.KeyMenuTip */
   KEYCONFIGPANEL_KEYMENUTIP("KeyConfigPanel.KeyMenuTip"),
   /** property KeyConfigPanel.functionKeyMenu */
   KEYCONFIGPANEL_FUNCTIONKEYMENU("KeyConfigPanel.functionKeyMenu"),
   /** property KeyConfigPanel.numPadKeyMenu */
   KEYCONFIGPANEL_NUMPADKEYMENU("KeyConfigPanel.numPadKeyMenu"),
   /** property KeyConfigPanel.modKeyMenu */
   KEYCONFIGPANEL_MODKEYMENU("KeyConfigPanel.modKeyMenu"),
   /** property KeyConfigPanel.keyFieldTip */
   KEYCONFIGPANEL_KEYFIELDTIP("KeyConfigPanel.keyFieldTip"),
   /** property KeyConfigPanel.noKeyName */
   KEYCONFIGPANEL_NOKEYNAME("KeyConfigPanel.noKeyName"),
   /** property KeyConfigPanel.metaKeyCheckbox */
   KEYCONFIGPANEL_METAKEYCHECKBOX("KeyConfigPanel.metaKeyCheckbox"),
   /** property KeyConfigPanel.metaKeyCheckboxTip */
   KEYCONFIGPANEL_METAKEYCHECKBOXTIP("KeyConfigPanel.metaKeyCheckboxTip"),
   /** property KeyConfigPanel.shiftKeyCheckbox */
   KEYCONFIGPANEL_SHIFTKEYCHECKBOX("KeyConfigPanel.shiftKeyCheckbox"),
   /** property KeyConfigPanel.shiftKeyCheckboxTip */
   KEYCONFIGPANEL_SHIFTKEYCHECKBOXTIP("KeyConfigPanel.shiftKeyCheckboxTip"),
   /** property KeyConfigPanel.controlKeyCheckbox */
   KEYCONFIGPANEL_CONTROLKEYCHECKBOX("KeyConfigPanel.controlKeyCheckbox"),
   /** property KeyConfigPanel.controlKeyCheckboxTip */
   KEYCONFIGPANEL_CONTROLKEYCHECKBOXTIP("KeyConfigPanel.controlKeyCheckboxTip"),
   /** property KeyConfigPanel.altKeyCheckbox */
   KEYCONFIGPANEL_ALTKEYCHECKBOX("KeyConfigPanel.altKeyCheckbox"),
   /** property KeyConfigPanel.altKeyCheckboxTip */
   KEYCONFIGPANEL_ALTKEYCHECKBOXTIP("KeyConfigPanel.altKeyCheckboxTip"),
   /** property KeyConfigPanel.Win.metaKeyCheckbox */
   KEYCONFIGPANEL_WIN_METAKEYCHECKBOX("KeyConfigPanel.Win.metaKeyCheckbox"),
   /** property KeyConfigPanel.Win.metaKeyCheckboxTip */
   KEYCONFIGPANEL_WIN_METAKEYCHECKBOXTIP("KeyConfigPanel.Win.metaKeyCheckboxTip"),
   /** property KeyConfigPanel.Mac.metaKeyCheckbox */
   KEYCONFIGPANEL_MAC_METAKEYCHECKBOX("KeyConfigPanel.Mac.metaKeyCheckbox"),
   /** property KeyConfigPanel.Mac.metaKeyCheckboxTip */
   KEYCONFIGPANEL_MAC_METAKEYCHECKBOXTIP("KeyConfigPanel.Mac.metaKeyCheckboxTip"),
   /** property KeyConfigPanel.Mac.altKeyCheckbox */
   KEYCONFIGPANEL_MAC_ALTKEYCHECKBOX("KeyConfigPanel.Mac.altKeyCheckbox"),
   /** property KeyConfigPanel.Mac.altKeyCheckboxTip */
   KEYCONFIGPANEL_MAC_ALTKEYCHECKBOXTIP("KeyConfigPanel.Mac.altKeyCheckboxTip"),
   /** property OperationDialog.title */
   OPERATIONDIALOG_TITLE("OperationDialog.title"),
   /** property OperationDialog.cancelButton */
   OPERATIONDIALOG_CANCELBUTTON("OperationDialog.cancelButton"),
   /** property PreferencesDialog.revertIcon */
   PREFERENCESDIALOG_REVERTICON("PreferencesDialog.revertIcon"),
   /** property PreferencesDialog.title */
   PREFERENCESDIALOG_TITLE("PreferencesDialog.title"),
   /** property PreferencesDialog.ok */
   PREFERENCESDIALOG_OK("PreferencesDialog.ok"),
   /** property PreferencesDialog.cancel */
   PREFERENCESDIALOG_CANCEL("PreferencesDialog.cancel"),
   /** property PreferencesDialog.close */
   PREFERENCESDIALOG_CLOSE("PreferencesDialog.close"),
   /** property PreferencesDialog.apply */
   PREFERENCESDIALOG_APPLY("PreferencesDialog.apply"),
   /** property PreferencesDialog.restore */
   PREFERENCESDIALOG_RESTORE("PreferencesDialog.restore"),
   /** property PreferencesDialog.restorePanel */
   PREFERENCESDIALOG_RESTOREPANEL("PreferencesDialog.restorePanel"),
   /** property PreferencesDialog.restoreModule */
   PREFERENCESDIALOG_RESTOREMODULE("PreferencesDialog.restoreModule"),
   /** property PreferencesDialog.restoreAll */
   PREFERENCESDIALOG_RESTOREALL("PreferencesDialog.restoreAll"),
   /** property PreferencesDialog.closeConfirmationMessage */
   PREFERENCESDIALOG_CLOSECONFIRMATIONMESSAGE("PreferencesDialog.closeConfirmationMessage"),
   /** property PreferencesDialog.invalidSettingTitle */
   PREFERENCESDIALOG_INVALIDSETTINGTITLE("PreferencesDialog.invalidSettingTitle"),
   /** property PreferencesDialog.invalidSettingMessage */
   PREFERENCESDIALOG_INVALIDSETTINGMESSAGE("PreferencesDialog.invalidSettingMessage"),
   /** property ProgressDialog.defaultTitle */
   PROGRESSDIALOG_DEFAULTTITLE("ProgressDialog.defaultTitle"),
   /** property ProgressDialog.cancelBtn */
   PROGRESSDIALOG_CANCELBTN("ProgressDialog.cancelBtn"),
   /** property ProgressDialog.iconImage */
   PROGRESSDIALOG_ICONIMAGE("ProgressDialog.iconImage"),
   /** property SearchTextField.defaultIcon */
   SEARCHTEXTFIELD_DEFAULTICON("SearchTextField.defaultIcon"),
   /** property SearchTextField.searchCancelIcon */
   SEARCHTEXTFIELD_SEARCHCANCELICON("SearchTextField.searchCancelIcon"),
   /** property SearchTextField.searchHistoryIcon */
   SEARCHTEXTFIELD_SEARCHHISTORYICON("SearchTextField.searchHistoryIcon"),
   /** property SearchTextField.backgroundText */
   SEARCHTEXTFIELD_BACKGROUNDTEXT("SearchTextField.backgroundText"),
   /** property SearchTextField.searchCancelTip */
   SEARCHTEXTFIELD_SEARCHCANCELTIP("SearchTextField.searchCancelTip"),
   /** property SearchTextField.searchHistoryTip */
   SEARCHTEXTFIELD_SEARCHHISTORYTIP("SearchTextField.searchHistoryTip"),
   /** property NotificationWindow.dismiss */
   NOTIFICATIONWINDOW_DISMISS("NotificationWindow.dismiss"),
   /** property NotificationWindow.dismissAll */
   NOTIFICATIONWINDOW_DISMISSALL("NotificationWindow.dismissAll"),
   /** property NotificationWindow.notificationCount */
   NOTIFICATIONWINDOW_NOTIFICATIONCOUNT("NotificationWindow.notificationCount");

   /**
    * The resource key this constant stands for. It stays null only for a constant declared without
    * an argument.
    */
   private String propertyName;

   /**
    * A constant declared without an argument gets no property name, so propName() falls back to
    * the constant's own identifier.
    */
   private StringsProperties()
   {
   }

   /**
    * The string passed here is the key, not the constant's identifier, and the two differ in
    * places. For example, FILESAVEDIALOG_BADSUFFIXMSG carries "FileSaveDialog.invalidSuffixMsg",
    * and KEYCONFIGPANEL_KEYMENUTIP carries "KeyConfigPanel.KeyMenuTip" with a capital K. Renaming
    * a constant never changes its key; only editing this string does.
    */
   private StringsProperties(String propName)
   {
      this.propertyName = propName;
   }

   @Override
   public String propName()
   {
      // DEBUGDIALOG_OK as declared returns "DebugDialog.ok". Had it been declared without an
      // argument, it would return "DEBUGDIALOG_OK".
      return (propertyName == null ? name() : propertyName);
   }
}
