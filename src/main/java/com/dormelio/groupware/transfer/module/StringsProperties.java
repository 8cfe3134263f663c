/*
 * Lists the keys of the transfer module's localized strings, each constant bound to a dotted
 * property name whose prefix names the class that shows the text. Code in the module passes a
 * constant to I18n.getString, sometimes with an argument array for placeholders, and propName
 * supplies the key that the constant stands for.
 */
package com.dormelio.groupware.transfer.module;

import com.dormelio.util.PropertiesEnum;

public enum StringsProperties implements PropertiesEnum
{
    /**
     * Save column header and the saving and saved icons, each paired with an accessible-name key.
     */
    TRANSFERBEAN_SAVECOL("TransferBean.saveCol"),
    TRANSFERBEAN_SAVECOL_ACCESSIBLENAME("TransferBean.saveCol.accessibleName"),
    TRANSFERBEAN_SAVINGICON("TransferBean.savingIcon"),
    TRANSFERBEAN_SAVINGICON_ACCESSIBLENAME("TransferBean.savingIcon.accessibleName"),
    TRANSFERBEAN_SAVEDICON("TransferBean.savedIcon"),
    TRANSFERBEAN_SAVEDICON_ACCESSIBLENAME("TransferBean.savedIcon.accessibleName"),
    /**
     * Module icons; the load feature icon is the only one in this group without an accessible-name
     * partner.
     */
    TRANSFERMODULE_SHOWICON("TransferModule.showIcon"),
    TRANSFERMODULE_SHOWICON_ACCESSIBLENAME("TransferModule.showIcon.accessibleName"),
    TRANSFERMODULE_COLICON("TransferModule.colIcon"),
    TRANSFERMODULE_COLICON_ACCESSIBLENAME("TransferModule.colIcon.accessibleName"),
    TRANSFERMODULE_ACCESSICON("TransferModule.accessIcon"),
    TRANSFERMODULE_ACCESSICON_ACCESSIBLENAME("TransferModule.accessIcon.accessibleName"),
    TRANSFERMODULE_LOADFEATUREICON("TransferModule.loadFeatureIcon"),
    /**
     * Column headers of the transfer table.
     */
    TRANSFERBEAN_FILENAMECOL("TransferBean.filenameCol"),
    TRANSFERBEAN_SIZECOL("TransferBean.sizeCol"),
    TRANSFERBEAN_OWNERCOL("TransferBean.ownerCol"),
    TRANSFERBEAN_STATUSCOL("TransferBean.statusCol"),
    TRANSFERBEAN_SERVERCOL("TransferBean.serverCol"),
    /**
     * Three length formats, one per unit letter in the key.
     */
    TRANSFERBEAN_FORMATLENGTHB("TransferBean.formatLengthB"),
    TRANSFERBEAN_FORMATLENGTHK("TransferBean.formatLengthK"),
    TRANSFERBEAN_FORMATLENGTHM("TransferBean.formatLengthM"),
    /**
     * Message and title pairs for the dialogs shown when a save aborts, starts and completes.
     */
    TRANSFERBEAN_SAVEABORTMSG("TransferBean.saveAbortMsg"),
    TRANSFERBEAN_SAVEABORTTITLE("TransferBean.saveAbortTitle"),
    TRANSFERBEAN_SAVESTARTMSG("TransferBean.saveStartMsg"),
    TRANSFERBEAN_SAVESTARTTITLE("TransferBean.saveStartTitle"),
    TRANSFERBEAN_SAVECOMPLETEMSG("TransferBean.saveCompleteMsg"),
    TRANSFERBEAN_SAVECOMPLETETITLE("TransferBean.saveCompleteTitle"),
    /**
     * Labels for loading a local file or a URL, as plain text and as menu entries.
     */
    TRANSFERBEAN_LOADFILE("TransferBean.loadFile"),
    TRANSFERBEAN_LOADURL("TransferBean.loadURL"),
    TRANSFERBEAN_LOADFILEMENU("TransferBean.loadFileMenu"),
    TRANSFERBEAN_LOADURLMENU("TransferBean.loadURLMenu"),
    /**
     * Status texts of the server column
     *
     * @see ServerCellRenderer#getTableCellRendererComponent
     */
    TRANSFERBEAN_COMPLETE("TransferBean.complete"),
    TRANSFERBEAN_LOADING("TransferBean.loading"),
    TRANSFERBEAN_PARTIAL("TransferBean.partial"),
    /**
     * Confirmation texts for deleting one file or several, each with its own title.
     */
    TRANSFERBEAN_DELETECONFIRMMSG("TransferBean.deleteConfirmMsg"),
    TRANSFERBEAN_DELETECONFIRMTITLE("TransferBean.deleteConfirmTitle"),
    TRANSFERBEAN_DELETEMULTIPLECONFIRMMSG("TransferBean.deleteMultipleConfirmMsg"),
    TRANSFERBEAN_DELETEMULTIPLECONFIRMTITLE("TransferBean.deleteMultipleConfirmTitle"),
    /**
     * Cancel query text with its title.
     */
    TRANSFERBEAN_CANCELQUERY("TransferBean.cancelQuery"),
    TRANSFERBEAN_CANCELQUERYTITLE("TransferBean.cancelQueryTitle"),
    TRANSFERBEAN_LOADFILETITLE("TransferBean.loadFileTitle"),
    /**
     * Title of the LoadDialog
     *
     * @see LoadDialog#LoadDialog
     */
    TRANSFERBEAN_LOADURLTITLE("TransferBean.loadURLTitle"),
    /**
     * General error title, then the message and title for a failed write.
     */
    TRANSFERBEAN_ERRORTITLE("TransferBean.errorTitle"),
    TRANSFERBEAN_WRITEEXCEPTION("TransferBean.writeException"),
    TRANSFERBEAN_WRITEERRORTITLE("TransferBean.writeErrorTitle"),
    /**
     * Text and title for a file that already exists.
     */
    TRANSFERBEAN_FILEEXISTS("TransferBean.fileExists"),
    TRANSFERBEAN_EXISTSTITLE("TransferBean.existsTitle"),
    /**
     * Save prompt, its preload variant and the prompt title.
     */
    TRANSFERBEAN_SAVEPROMPT("TransferBean.savePrompt"),
    TRANSFERBEAN_SAVEPRELOADPROMPT("TransferBean.savePreloadPrompt"),
    TRANSFERBEAN_PROMPTTITLE("TransferBean.promptTitle"),
    /**
     * Disconnect queries for downloads, uploads and the general case, with one shared title.
     */
    TRANSFERBEAN_DLDISCONNECTQUERY("TransferBean.dlDisconnectQuery"),
    TRANSFERBEAN_ULDISCONNECTQUERY("TransferBean.ulDisconnectQuery"),
    TRANSFERBEAN_DISCONNECTQUERY("TransferBean.disconnectQuery"),
    TRANSFERBEAN_DISCONNECTTITLE("TransferBean.disconnectTitle"),
    /**
     * Tool tips for the add file, add URL, save, delete and prompt buttons.
     */
    TRANSFERBEAN_ADDFILEBUTTONTIP("TransferBean.addFileButtonTip"),
    TRANSFERBEAN_ADDURLBUTTONTIP("TransferBean.addURLButtonTip"),
    TRANSFERBEAN_SAVEFILEBUTTONTIP("TransferBean.saveFileButtonTip"),
    TRANSFERBEAN_DELETEFILEBUTTONTIP("TransferBean.deleteFileButtonTip"),
    TRANSFERBEAN_PROMPTBUTTONTIP("TransferBean.promptButtonTip"),
    /**
     * Module title, the show menu entry and the show and hide tool tips.
     */
    TRANSFERMODULE_TITLE("TransferModule.title"),
    TRANSFERMODULE_SHOWMENU("TransferModule.showMenu"),
    TRANSFERMODULE_SHOWTIP("TransferModule.showTip"),
    TRANSFERMODULE_HIDETIP("TransferModule.hideTip"),
    /**
     * Used for the buttons on the LoadDialog
     *
     * @see LoadDialog#jbInit
     */
    LOADDIALOG_LOAD("LoadDialog.load"),
    LOADDIALOG_CANCEL("LoadDialog.cancel"),
    /**
     * Used as the text label
     *
     * @see LoadDialog#jbInit
     */
    LOADDIALOG_SRCURLLABEL("LoadDialog.srcUrlLabel"),
    /**
     * Used as the label for the push checkbox
     *
     * @see LoadDialog#jbInit
     */
    LOADDIALOG_PUSH("LoadDialog.push"),
    LOADDIALOG_FILENOTFOUND("LoadDialog.fileNotFound"),
    LOADDIALOG_ERRORTITLE("LoadDialog.errorTitle"),
    /**
     * Column tool tip, with a separate variant for the chair.
     */
    TRANSFERMODULE_COLUMNTOOLTIP("TransferModule.columnTooltip"),
    TRANSFERMODULE_COLUMNTOOLTIPCHAIR("TransferModule.columnTooltipChair"),
    CLIENTAPIIMPL_FILETRANSFERPROVIDERNAME("ClientAPIImpl.FileTransferProviderName"),
    /**
     * LoadFileCmd errors: a null or empty file parameter, a protocol other than agenda, http, ftp
     * or https, and a malformed URL; the last two take the URL as their single argument.
     */
    LOADFILECMD_BADPARAMFILENOTSET("LoadFileCmd.badParamFileNotSet"),
    LOADFILECMD_BADPARAMURLNOTSUPPORTED("LoadFileCmd.badParamURLNotSupported"),
    LOADFILECMD_BADPARAMINVALIDURL("LoadFileCmd.badParamInvalidURL"),
    /**
     * PromptToSaveFileCmd errors for a null name and for a name the transfer bean cannot resolve,
     * the latter taking the file name as its argument.
     */
    PROMPTTOSAVEFILECMD_BADPARAMFILENOTSET("PromptToSaveFileCmd.badParamFileNotSet"),
    PROMPTTOSAVEFILECMD_BADPARAMFILENOTFOUND("PromptToSaveFileCmd.badParamFileNotFound"),
    TRANSFERPUBLISHER_DISPLAYNAME("TransferPublisher.displayName"),
    TRANSFERPUBLISHER_ICON("TransferPublisher.icon"),
    TRANSFERPUBLISHER_TYPE_RECEIVE_FILE("TransferPublisher.type.receive.file"),
    /**
     * These two constants start with TRANSFERPUBLISHER yet map to keys under the TransferBean
     * prefix.
     */
    TRANSFERPUBLISHER_MESSAGE_SAVE_PROMPT(
            "TransferBean.messagingSavePrompt"),
    TRANSFERPUBLISHER_MESSAGING_SAVE_PRELOAD_PROMPT(
            "TransferBean.messagingSavePreloadPrompt");
    /**
     * Key returned by propName; null when the constant was declared without an argument.
     */
    private String propertyName;

    /**
     * Leaves propertyName null, so propName falls back to the constant's own name: a constant FOO
     * declared this way would resolve to the key "FOO".
     */
    StringsProperties()
    {}

    StringsProperties(String name)
    {
        propertyName = name;
    }

    @Override
    public String propName()
    {
        // Every constant above passes a name, so each returns its dotted key, for example
        // TRANSFERBEAN_SAVECOL gives "TransferBean.saveCol".
        return propertyName == null ? name() : propertyName;
    }
}
