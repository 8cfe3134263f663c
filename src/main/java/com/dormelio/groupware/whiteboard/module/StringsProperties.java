/*
 * Names every localized text of the whiteboard module as an enum constant, so callers pass a
 * constant instead of writing a key. A constant declared with a string keeps that string as its
 * key. A constant declared without one stores no key, and propName() then returns the constant's
 * own name. Callers such as FileUtils and SaveErrors hand a constant to I18n.getString.
 */
package com.dormelio.groupware.whiteboard.module;

import com.dormelio.util.PropertiesEnum;

/**
 * These enums represent the various localized strings utilized by the
 * Whiteboard Module code.
 */
public enum StringsProperties implements PropertiesEnum {
  /**
   * For constants given a string, that string is the key and the constant name plays no part in
   * lookup. A constant can be renamed freely, but its string must match the localized entry
   * character for character, dots included. Nothing here checks that keys are unique, so two
   * constants given the same string would resolve to the same text.
   */
  WHITEBOARDMODULE_AUTOSCALEARGUMENT("WhiteboardModule.autoScaleArgument"),
  /**
   * Carries a WhiteboardBean key though it sits among WhiteboardModule constants; lookup uses only
   * the key, so its place in the list affects only its ordinal and where it appears in values().
   */
  WHITEBOARDBEAN_SCALE_INPUT_TITLE("WhiteboardBean.scaleInputTitle"),
  /**
   * Most constant names are the key upper-cased with the dot turned into an underscore, but the
   * keys keep camel case ("notAutoScaleArgument"), so a key cannot be rebuilt from a name; each
   * new constant needs its exact key written out.
   */
  WHITEBOARDMODULE_NOTAUTOSCALEARGUMENT(
      "WhiteboardModule.notAutoScaleArgument"),
  WHITEBOARDMODULE_FOLLOW("WhiteboardModule.follow"),
  /**
   * Constants keep their declared order: values() and ordinal() follow it, so inserting one in the
   * middle shifts the ordinal of every later constant, while no key changes.
   */
  WHITEBOARDMODULE_LOADARGUMENT("WhiteboardModule.loadArgument"),
  WHITEBOARDMODULE_NOTFOLLOW("WhiteboardModule.notFollow"),
  WHITEBOARDMODULE_PALETTEARGUMENT("WhiteboardModule.paletteArgument"),
  WHITEBOARDMODULE_SCALEBUTTONSARGUMENT(
      "WhiteboardModule.scaleButtonsArgument"),
  WHITEBOARDMODULE_SHOWSCREENCOUNTERARG(
      "WhiteboardModule.showScreenCounterArg"),
  /**
   * Each icon key is followed by a companion key ending in ".accessibleName". The pairing is only
   * by naming, since nothing links the two constants, so adding or removing an icon entry means
   * handling both by hand.
   */
  WHITEBOARDBEAN_NEWICON("WhiteboardBean.newIcon"),
  /**
   * Its key is the icon's key with ".accessibleName" appended, e.g. "WhiteboardBean.newIcon" gives
   * "WhiteboardBean.newIcon.accessibleName", and the constant name gains "_ACCESSIBLENAME" the
   * same way.
   */
  WHITEBOARDBEAN_NEWICON_ACCESSIBLENAME(
      "WhiteboardBean.newIcon.accessibleName"),
  WHITEBOARDBEAN_DELICON("WhiteboardBean.delIcon"),
  WHITEBOARDBEAN_DELICON_ACCESSIBLENAME(
      "WhiteboardBean.delIcon.accessibleName"),
  WHITEBOARDBEAN_NEXTICON("WhiteboardBean.nextIcon"),
  WHITEBOARDBEAN_NEXTICON_ACCESSIBLENAME(
      "WhiteboardBean.nextIcon.accessibleName"),
  WHITEBOARDBEAN_PREVICON("WhiteboardBean.prevIcon"),
  WHITEBOARDBEAN_PREVICON_ACCESSIBLENAME(
      "WhiteboardBean.prevIcon.accessibleName"),
  WHITEBOARDBEAN_OPENICON("WhiteboardBean.openIcon"),
  WHITEBOARDBEAN_OPENICON_ACCESSIBLENAME(
      "WhiteboardBean.openIcon.accessibleName"),
  WHITEBOARDBEAN_SAVEICON("WhiteboardBean.saveIcon"),
  WHITEBOARDBEAN_SAVEICON_ACCESSIBLENAME(
      "WhiteboardBean.saveIcon.accessibleName"),
  WHITEBOARDBEAN_PRINTICON("WhiteboardBean.printIcon"),
  WHITEBOARDBEAN_PRINTICON_ACCESSIBLENAME(
      "WhiteboardBean.printIcon.accessibleName"),
  WHITEBOARDBEAN_IMPORTICON("WhiteboardBean.importIcon"),
  WHITEBOARDBEAN_IMPORTICON_ACCESSIBLENAME(
      "WhiteboardBean.importIcon.accessibleName"),
  WHITEBOARDBEAN_ERASEICON("WhiteboardBean.eraseIcon"),
  WHITEBOARDBEAN_ERASEICON_ACCESSIBLENAME(
      "WhiteboardBean.eraseIcon.accessibleName"),
  WHITEBOARDBEAN_THINCLIENTICON("WhiteboardBean.thinClientIcon"),
  WHITEBOARDBEAN_THINCLIENTICON_ACCESSIBLENAME(
      "WhiteboardBean.thinClientIcon.accessibleName"),
  /**
   * From here the icon pairs use the WhiteboardModule prefix in both key and constant name; the
   * companion rule is unchanged.
   */
  WHITEBOARDMODULE_ACCESSICON("WhiteboardModule.accessIcon"),
  WHITEBOARDMODULE_ACCESSICON_ACCESSIBLENAME(
      "WhiteboardModule.accessIcon.accessibleName"),
  WHITEBOARDMODULE_ACTIVEICON("WhiteboardModule.activeIcon"),
  WHITEBOARDMODULE_ACTIVEICON_ACCESSIBLENAME(
      "WhiteboardModule.activeIcon.accessibleName"),
  WHITEBOARDMODULE_OFFICON("WhiteboardModule.offIcon"),
  WHITEBOARDMODULE_OFFICON_ACCESSIBLENAME(
      "WhiteboardModule.offIcon.accessibleName"),
  /**
   * Its key has no "Icon" in it, yet it still gets a companion ".accessibleName" key by the same
   * rule.
   */
  WHITEBOARDMODULE_OFFACTIVE("WhiteboardModule.offActive"),
  WHITEBOARDMODULE_OFFACTIVE_ACCESSIBLENAME(
      "WhiteboardModule.offActive.accessibleName"),
  WHITEBOARDMODULE_HEADERICON("WhiteboardModule.headerIcon"),
  WHITEBOARDMODULE_HEADERICON_ACCESSIBLENAME(
      "WhiteboardModule.headerIcon.accessibleName"),
  WHITEBOARDMODULE_PALETTERESOURCE("WhiteboardModule.paletteResource"),
  /**
   * This icon key's companion, WHITEBOARDMODULE_TOOLICON_ACCESSIBLENAME, is declared further down
   * after the import entries rather than next to it, and WHITEBOARDMODULE_LOADFEATUREICON just
   * below has no companion constant at all.
   */
  WHITEBOARDMODULE_TOOLICON("WhiteboardModule.toolIcon"),
  WHITEBOARDMODULE_LOADFEATUREICON("WhiteboardModule.loadFeatureIcon"),
  WHITEBOARDMODULE_LOADWHITEBOARD("WhiteboardModule.loadWhiteboard"),
  WHITEBOARDMODULE_IMPORTWITHPOWERPOINT(
      "WhiteboardModule.importWithPowerPoint"),
  WHITEBOARDMODULE_IMPORTWITHOPENOFFICE(
      "WhiteboardModule.importWithOpenOffice"),
  WHITEBOARDMODULE_IMPORTBACKGROUNDS("WhiteboardModule.importBackgrounds"),
  WHITEBOARDMODULE_IMPORTIMAGES("WhiteboardModule.importImages"),
  /**
   * Pairs with WHITEBOARDMODULE_TOOLICON by key name alone; its distance from that constant makes
   * no difference to which text it finds.
   */
  WHITEBOARDMODULE_TOOLICON_ACCESSIBLENAME(
      "WhiteboardModule.toolIcon.accessibleName"),
  /**
   * The DataModel keys capitalize the word after the dot ("DefaultClassScreenName"), unlike most
   * keys here, so the localized entries must use the same capitals.
   */
  DATAMODEL_DEFAULTCLASSSCREENNAME("DataModel.DefaultClassScreenName"),
  DATAMODEL_DEFAULTWORKSCREENNAME("DataModel.DefaultWorkScreenName"),
  DATAMODEL_DEFAULTWORKGROUPNAME("DataModel.DefaultWorkGroupName"),
  DATAMODEL_DEFAULTCLASSGROUPNAME("DataModel.DefaultClassGroupName"),
  /**
   * FileUtils message keys mostly come in pairs, the second adding "Title" to the first; the pair
   * is kept only by naming, so each half must be added or removed by hand.
   */
  FILEUTILS_CANTFINDFILE("FileUtils.cantFindFile"),
  FILEUTILS_CANTFINDFILETITLE("FileUtils.cantFindFileTitle"),
  FILEUTILS_CANTSAVEMSG("FileUtils.cantSaveMsg"),
  FILEUTILS_CANTSAVETITLE("FileUtils.cantSaveTitle"),
  FILEUTILS_UNKNOWNFILE("FileUtils.unknownFile"),
  FILEUTILS_UNKNOWNFILETITLE("FileUtils.unknownFileTitle"),
  FILEUTILS_EMPTYFILE("FileUtils.emptyFile"),
  FILEUTILS_EMPTYFILETITLE("FileUtils.emptyFileTitle"),
  FILEUTILS_FILEEXISTSMSG("FileUtils.fileExistsMsg"),
  FILEUTILS_FILEEXISTSTITLE("FileUtils.fileExistsTitle"),
  FILEUTILS_IMPORTPRESENTATION("FileUtils.importPresentation"),
  FILEUTILS_IMPORTPRESENTATIONERROR("FileUtils.importPresentationError"),
  FILEUTILS_LOADDIALOG("FileUtils.loadDialog"),
  FILEUTILS_LOADDIALOGTITLE("FileUtils.loadDialogTitle"),
  FILEUTILS_ALLREADABLEFILESFILTER("FileUtils.allReadableFilesFilter"),
  /**
   * FileUtils.getSaveFile fetches this as the title of its save chooser.
   */
  FILEUTILS_SAVEDIALOGTITLE("FileUtils.saveDialogTitle"),
  /**
   * FileUtils.saveThisFile fetches this for the WBDSaveDialog that shows the save's progress; its
   * propName() returns "FileUtils.saveDialog", the string given here.
   */
  FILEUTILS_SAVEDIALOG("FileUtils.saveDialog"),
  FILEUTILS_WRONGTYPE("FileUtils.wrongType"),
  FILEUTILS_LOADIMG("FileUtils.loadImg"),
  FILEUTILS_SIZEDIALOGTITLE("FileUtils.sizeDialogTitle"),
  FILEUTILS_OKBUTTON("FileUtils.okButton"),
  FILEUTILS_CANCELBUTTON("FileUtils.cancelButton"),
  /**
   * Four keys that differ only by the suffix after "tooBig"; each is looked up on its own, so each
   * needs its own localized entry.
   */
  FILEUTILS_TOOBIG("FileUtils.tooBig"),
  FILEUTILS_TOOBIGKB("FileUtils.tooBigKB"),
  FILEUTILS_TOOBIGMB("FileUtils.tooBigMB"),
  FILEUTILS_TOOBIGGB("FileUtils.tooBigGB"),
  FILEUTILS_TOOBIGTITLE("FileUtils.tooBigTitle"),
  FILEUTILS_CANNOTREPLACE("FileUtils.cannotReplace"),
  FILEUTILS_CANNOTREPLACETITLE("FileUtils.cannotReplaceTitle"),
  /**
   * The ImageAcceptIMPS keys form one family with a shared prefix; each error text has its own
   * key, and none of them is paired with a title key.
   */
  IMAGEACCEPTIMPS_NAME("ImageAcceptIMPS.name"),
  IMAGEACCEPTIMPS_NOTACCESSIBLE("ImageAcceptIMPS.notAccessible"),
  IMAGEACCEPTIMPS_INVALIDINSERTIONMODE("ImageAcceptIMPS.invalidInsertionMode"),
  IMAGEACCEPTIMPS_INVALIDORIENTATIONMODE(
      "ImageAcceptIMPS.invalidOrientationMode"),
  IMAGEACCEPTIMPS_INVALIDSIZEMODE("ImageAcceptIMPS.invalidSizeMode"),
  IMAGEACCEPTIMPS_CACHEFULLEXCEPTION("ImageAcceptIMPS.cacheFullException"),
  IMAGEACCEPTIMPS_NOSCREEN("ImageAcceptIMPS.noScreen"),
  IMAGEACCEPTIMPS_NOIMAGE("ImageAcceptIMPS.noImage"),
  IMAGEACCEPTIMPS_INVALIDSCREEN("ImageAcceptIMPS.invalidScreen"),
  IMAGEACCEPTIMPS_INVALIDBACKGROUND("ImageAcceptIMPS.invalidBackground"),
  IMAGEACCEPTIMPS_INVALIDIMAGE("ImageAcceptIMPS.invalidImage"),
  IMAGEACCEPTIMPS_CANNOTCREATESCREEN("ImageAcceptIMPS.cannotCreateScreen"),
  IMAGEFILEFILTER_DESCRIPTION("ImageFileFilter.description"),
  IMAGEFILEFILTER_ORDERINGTITLE("ImageFileFilter.orderingTitle"),
  IMAGEFILEFILTER_SELECTEDORDER("ImageFileFilter.selectedOrder"),
  IMAGEFILEFILTER_ALPHAORDER("ImageFileFilter.alphaOrder"),
  IMAGEFILEFILTER_NUMERICORDER("ImageFileFilter.numericOrder"),
  /**
   * SaveErrors.report fetches this with the failing exception's message as an extra argument to
   * getString, while the title key below it is fetched without one, so only the message text
   * receives the exception's message.
   */
  IMAGESAVEPROCESSOR_ERROR("ImageSaveProcessor.error"),
  IMAGESAVEPROCESSOR_ERRORTITLE("ImageSaveProcessor.errorTitle"),
  /**
   * Same message and title pattern as the image pair; SaveErrors.report works with any such pair
   * passed to it.
   */
  PDFSAVEPROCESSOR_ERROR("PDFSaveProcessor.error"),
  PDFSAVEPROCESSOR_ERRORTITLE("PDFSaveProcessor.errorTitle"),
  /**
   * Several ScreenViewDialog keys end in "Tip" rather than the "Tooltip" used elsewhere; the exact
   * suffix is part of the key.
   */
  SCREENVIEWDIALOG_TITLE("ScreenViewDialog.title"),
  SCREENVIEWDIALOG_SCREENNAME("ScreenViewDialog.screenName"),
  SCREENVIEWDIALOG_POPUP("ScreenViewDialog.popup"),
  SCREENVIEWDIALOG_CANCEL("ScreenViewDialog.cancel"),
  SCREENVIEWDIALOG_CANCELTIP("ScreenViewDialog.cancelTip"),
  SCREENVIEWDIALOG_PARTICIPANTTIP("ScreenViewDialog.participantTip"),
  SCREENVIEWDIALOG_SCREENTIP("ScreenViewDialog.screenTip"),
  SCREENVIEWDIALOG_NOSCREENTIP("ScreenViewDialog.noScreenTip"),
  WBDSAVEDIALOG_ELEMENTS("WBDSaveDialog.elements"),
  /**
   * WBDSaveProcessor hands this pair to SaveErrors.report when writing the data file throws; the
   * message again gets the exception's message as its argument.
   */
  WBDSAVEPROCESSOR_ERROR("WBDSaveProcessor.error"),
  WBDSAVEPROCESSOR_ERRORTITLE("WBDSaveProcessor.errorTitle"),
  /**
   * TitleScaleY, X, Both and Same are four separate keys; their order among themselves matters
   * only to their ordinals.
   */
  WHITEBOARDBEAN_TITLE("WhiteboardBean.title"),
  WHITEBOARDBEAN_TITLESCALEY("WhiteboardBean.titleScaleY"),
  WHITEBOARDBEAN_TITLESCALEX("WhiteboardBean.titleScaleX"),
  WHITEBOARDBEAN_TITLESCALEBOTH("WhiteboardBean.titleScaleBoth"),
  WHITEBOARDBEAN_TITLESCALESAME("WhiteboardBean.titleScaleSame"),
  /**
   * Tooltip keys, one constant each; adding a tooltip means adding both a constant here and its
   * localized entry.
   */
  WHITEBOARDBEAN_ELLIPSETOOLTIP("WhiteboardBean.ellipseToolTip"),
  WHITEBOARDBEAN_HIGHLIGHTTOOLTIP("WhiteboardBean.highlightToolTip"),
  WHITEBOARDBEAN_LINETOOLTIP("WhiteboardBean.lineToolTip"),
  WHITEBOARDBEAN_IMAGETOOLTIP("WhiteboardBean.imageToolTip"),
  WHITEBOARDBEAN_PENTOOLTIP("WhiteboardBean.penToolTip"),
  WHITEBOARDBEAN_RECTANGLETOOLTIP("WhiteboardBean.rectangleToolTip"),
  WHITEBOARDBEAN_SELECTTOOLTIP("WhiteboardBean.selectToolTip"),
  WHITEBOARDBEAN_TEXTTOOLTIP("WhiteboardBean.textToolTip"),
  WHITEBOARDBEAN_POINTERTOOLTIP("WhiteboardBean.pointerToolTip"),
  WHITEBOARDBEAN_ADVANCEDCONTROLS("WhiteboardBean.advancedControls"),
  WHITEBOARDBEAN_ONEBUTTONOPERATION("WhiteboardBean.oneButtonOperation"),
  WHITEBOARDBEAN_SHOWPOSITIONOFTEXT("WhiteboardBean.showPositionOfText"),
  WHITEBOARDBEAN_SHOWPOSITIONTOALL("WhiteboardBean.showPositionToAll"),
  /**
   * Each show-position label key has a partner that appends "Tooltip"; like the icon pairs, the
   * two are linked only by name.
   */
  WHITEBOARDBEAN_SHOWPOSITIONTOALLTOOLTIP(
      "WhiteboardBean.showPositionToAllTooltip"),
  WHITEBOARDBEAN_SHOWPOSITIONTOMODERATORS(
      "WhiteboardBean.showPositionToModerators"),
  WHITEBOARDBEAN_SHOWPOSITIONTOMODERATORSTOOLTIP(
      "WhiteboardBean.showPositionToModeratorsTooltip"),
  WHITEBOARDBEAN_SHOWPOSITIONTONONE("WhiteboardBean.showPositionToNone"),
  WHITEBOARDBEAN_SHOWPOSITIONTONONETOOLTIP(
      "WhiteboardBean.showPositionToNoneTooltip"),
  WHITEBOARDBEAN_AUTOSCALE("WhiteboardBean.autoScale"),
  WHITEBOARDBEAN_SHOWTHUMBNAILS("WhiteboardBean.showThumbnails"),
  WHITEBOARDBEAN_SCALEWHITEBOARD("WhiteboardBean.scaleWhiteboard"),
  WHITEBOARDBEAN_MEDIAMONITORLABEL("WhiteboardBean.mediaMonitorLabel"),
  WHITEBOARDBEAN_SELECTUSERTOOLS("WhiteboardBean.selectUserTools"),
  WHITEBOARDBEAN_SELECTSELECTEDTOOLS("WhiteboardBean.selectSelectedTools"),
  WHITEBOARDBEAN_COPYMAINROOMTOROOMSITEM(
      "WhiteboardBean.copyMainRoomToRoomsItem"),
  WHITEBOARDBEAN_COPYROOMSTOMAINROOMITEM(
      "WhiteboardBean.copyRoomsToMainRoomItem"),
  WHITEBOARDBEAN_GETSELECTEDINFO("WhiteboardBean.getSelectedInfo"),
  WHITEBOARDBEAN_SHOWVIEWEDSCREENS("WhiteboardBean.showViewedScreens"),
  WHITEBOARDBEAN_COPYALLROOMSTOMAINROOM(
      "WhiteboardBean.copyAllRoomsToMainRoom"),
  WHITEBOARDBEAN_COPYROOMTOMAINROOM("WhiteboardBean.copyRoomToMainRoom"),
  WHITEBOARDBEAN_COPYROOMSTOMAINROOM("WhiteboardBean.copyRoomsToMainRoom"),
  WHITEBOARDBEAN_PROPRIETARYWHITEBOARD("WhiteboardBean.proprietaryWhiteboard"),
  WHITEBOARDBEAN_BACKGROUNDDIALOGTITLE("WhiteboardBean.backgroundDialogTitle"),
  /**
   * A three-part key; the whole string, including the capitals in "CacheMonitor" and the
   * lower-case "msg", must match the localized entry.
   */
  WHITEBOARDBEAN_CACHEMONITOR_MSG("WhiteboardBean.CacheMonitor.msg"),
  /**
   * The copy dialogs each use three keys, for title, prompt and copy button; the second dialog
   * repeats the pattern with its own prefix.
   */
  WHITEBOARDBEAN_COPYSCREENTOGROUPSDIALOGTITLE(
      "WhiteboardBean.copyScreenToGroupsDialogTitle"),
  WHITEBOARDBEAN_COPYSCREENTOGROUPSDIALOGPROMPT(
      "WhiteboardBean.copyScreenToGroupsDialogPrompt"),
  WHITEBOARDBEAN_COPYSCREENTOGROUPSDIALOGCOPYBUTTON(
      "WhiteboardBean.copyScreenToGroupsDialogCopyButton"),
  WHITEBOARDBEAN_COPYGROUPSTOMAINROOMDIALOGTITLE(
      "WhiteboardBean.copyGroupsToMainRoomDialogTitle"),
  WHITEBOARDBEAN_COPYGROUPSTOMAINROOMDIALOGPROMPT(
      "WhiteboardBean.copyGroupsToMainRoomDialogPrompt"),
  WHITEBOARDBEAN_COPYGROUPSTOMAINROOMDIALOGCOPYBUTTON(
      "WhiteboardBean.copyGroupsToMainRoomDialogCopyButton"),
  /**
   * Four file-filter description keys that differ only in the format letters of the prefix; adding
   * a format means adding a new constant and entry.
   */
  WHITEBOARDWBDFILEFILTER_DESCRIPTION("WhiteboardWBDFileFilter.description"),
  WHITEBOARDWBPFILEFILTER_DESCRIPTION("WhiteboardWBPFileFilter.description"),
  WHITEBOARDPDFFILEFILTER_DESCRIPTION("WhiteboardPDFFileFilter.description"),
  WHITEBOARDPNGFILEFILTER_DESCRIPTION("WhiteboardPNGFileFilter.description"),
  WHITEBOARDMODULE_COLUMNNAME("WhiteboardModule.columnName"),
  WHITEBOARDMODULE_PALETTEORGANIZEDIALOGTITLE(
      "WhiteboardModule.paletteOrganizeDialogTitle"),
  WHITEBOARDMODULE_PALETTEBUILDERDIALOGTITLE(
      "WhiteboardModule.paletteBuilderDialogTitle"),
  WHITEBOARDMODULE_PALETTEEDITMENUTEXT("WhiteboardModule.paletteEditMenuText"),
  WHITEBOARDMODULE_PALETTEBUILDERMENUTEXT(
      "WhiteboardModule.paletteBuilderMenuText"),
  WHITEBOARDMODULE_SHOWMENU("WhiteboardModule.showMenu"),
  WHITEBOARDMODULE_CONTEXTMENU("WhiteboardModule.contextMenu"),
  WHITEBOARDMODULE_CONTEXTMENU_ACCESSIBLENAME(
      "WhiteboardModule.contextMenu.accessibleName"),
  /**
   * This title and message pair puts the title first, the reverse of the FileUtils pairs; lookup
   * does not depend on that order.
   */
  WHITEBOARDMODULE_PALETTELOADINCOMPLETETITLE(
      "WhiteboardModule.paletteLoadIncompleteTitle"),
  WHITEBOARDMODULE_PALETTELOADINCOMPLETEMSG(
      "WhiteboardModule.paletteLoadIncompleteMsg"),
  WHITEBOARDMODULE_BADPRELOAD("WhiteboardModule.badPreload"),
  /**
   * These constant names are built differently from their keys: the keys put the digits after the
   * "WhiteboardBean." prefix. Only the explicit string is looked up, so the constant names can
   * change without touching the localized entries.
   */
  PERCENT25_STRING("WhiteboardBean.25percent"),
  PERCENT50_STRING("WhiteboardBean.50percent"),
  PERCENT75_STRING("WhiteboardBean.75percent"),
  PERCENT100_STRING("WhiteboardBean.100percent"),
  PERCENT150_STRING("WhiteboardBean.150percent"),
  PERCENT200_STRING("WhiteboardBean.200percent"),
  PERCENT300_STRING("WhiteboardBean.300percent"),
  /**
   * These keys have no digits, and the constant names drop the WhiteboardBean part entirely, so
   * neither the key nor the name can be derived from the other.
   */
  FIT_PAGE_STRING("WhiteboardBean.fitPage"),
  FIT_WIDTH_STRING("WhiteboardBean.fitWidth"),
  FIT_HEIGHT_STRING("WhiteboardBean.fitHeight"),
  FILL_SCREEN_STRING("WhiteboardBean.fillScreen"),
  CUSTOM_STRING("WhiteboardBean.custom"),
  /**
   * The StarOffice, StarOfficeImport, StarOfficeFilter and StarOfficeInformation prefixes are
   * separate key families; in the constant names, only the position of the first underscore tells
   * them apart.
   */
  STAROFFICE_TITLE("StarOffice.title"),
  STAROFFICE_PATHBOX("StarOffice.pathBox"),
  STAROFFICE_USEDEFAULTBOX("StarOffice.useDefaultBox"),
  STAROFFICEIMPORT_DESCRIPTION("StarOfficeImport.description"),
  STAROFFICEIMPORT_NOPPTXDESCRIPTION("StarOfficeImport.noPptxDescription"),
  STAROFFICE_BROWSEBUTTON("StarOffice.browseButton"),
  STAROFFICE_STAROFFICEFILTERNAME("StarOffice.starOfficeFilterName"),
  STAROFFICE_NOTAPPLICATION("StarOffice.notApplication"),
  STAROFFICE_NOTAPPLICATIONTITLE("StarOffice.notApplicationTitle"),
  STAROFFICE_VALIDINSTALLATION("StarOffice.validInstallation"),
  STAROFFICE_INVALIDINSTALLATION("StarOffice.invalidInstallation"),
  STAROFFICEFILTER_DESCRIPTION("StarOfficeFilter.description"),
  STAROFFICEINFORMATION_EMPTYAPPPATH("StarOfficeInformation.emptyAppPath"),
  STAROFFICEINFORMATION_MISSINGCLASSPATH(
      "StarOfficeInformation.missingClassPath"),
  STAROFFICEINFORMATION_NOCLASSES("StarOfficeInformation.noClasses"),
  STAROFFICEINFORMATION_NOAPP("StarOfficeInformation.noApp"),
  STAROFFICEINFORMATION_BADMACOOOAPP("StarOfficeInformation.badMacOOoApp"),
  STAROFFICEINFORMATION_OLDMACOOOAPP("StarOfficeInformation.oldMacOOoApp"),
  STAROFFICEINFORMATION_NOMACCLASSES("StarOfficeInformation.noMacClasses"),
  STAROFFICEINFORMATION_MISSINGJAR("StarOfficeInformation.missingJar"),
  /**
   * Another WhiteboardModule key declared apart from its family; its position changes nothing but
   * its ordinal.
   */
  WHITEBOARDMODULE_BADSCREENCOUNTERDEFAULTARG(
      "WhiteboardModule.badScreenCounterDefaultArg"),
  WHITEBOARDMODULE_BUILTINPALETTENAME("WhiteboardModule.builtInPaletteName"),
  WHITEBOARDINFOCOLUMN_COLUMNTOOLTIP("WhiteboardInfoColumn.columnTooltip"),
  WHITEBOARDINFOCOLUMN_COLUMNTOOLTIPCHAIR(
      "WhiteboardInfoColumn.columnTooltipChair"),
  /**
   * A three-part key whose middle part is written "StreamingMediaAPI" with capitals; it must
   * appear the same way in the localized file.
   */
  WHITEBOARDBEAN_STREAMINGMEDIAAPI_PROVIDERWHITEBOARD(
      "WhiteboardBean.StreamingMediaAPI.ProviderWhiteboard"),
  WHITEBOARDBEAN_PROMPTCHANGED("WhiteboardBean.promptChanged"),
  WHITEBOARDBEAN_PROMPTCHANGEDTITLE("WhiteboardBean.promptChangedTitle"),
  /**
   * Command error keys: the constant name joins the command and a BADPARAM, BADCONTEXT or
   * BADRESULT word, while the key writes that word in camel case after the dot, as in
   * "badParamScreenNotSet".
   */
  CHANGEWHITEBOARDSCREENCMD_BADPARAMSCREENNOTSET(
      "ChangeWhiteboardScreenCmd.badParamScreenNotSet"),
  WHITEBOARDCMD_BADRESULTSCREENNOTFOUND("WhiteboardCmd.badResultScreenNotFound"),
  WHITEBOARDCMD_BADRESULTCURRENTSCREENNOTFOUND(
      "WhiteboardCmd.badResultCurrentScreenNotFound"),
  GOTOPREVIOUSWHITEBOARDSCREENCMD_BADCONTEXTFIRSTSCREEN(
      "GoToPreviousWhiteboardScreenCmd.badContextFirstScreen"),
  /**
   * The keys carry the command's full name, e.g. "GoToNextWhiteboardScreenCmd", with capitals
   * inside, so it must be copied exactly.
   */
  GOTONEXTWHITEBOARDSCREENCMD_BADCONTEXTLASTSCREEN(
      "GoToNextWhiteboardScreenCmd.badContextLastScreen"),
  LOADWHITEBOARDCMD_BADPARAMINVALIDACTION(
      "LoadWhiteboardCmd.badParamInvalidAction"),
  LOADWHITEBOARDCMD_BADPARAMFILENOTSET(
      "LoadWhiteboardCmd.badParamFileNotSet"),
  LOADWHITEBOARDCMD_BADPARAMURLNOTSUPPORTED(
      "LoadWhiteboardCmd.badParamURLNotSupported"),
  LOADWHITEBOARDCMD_BADPARAMINVALIDURL(
      "LoadWhiteboardCmd.badParamInvalidURL"),
  LOADWHITEBOARDCMD_BADRESULTERROROCCURRED(
      "LoadWhiteboardCmd.badResultErrorOccurred"),
  COPYWHITEBOARDCMD_BADCONTEXTROOMNOTFOUND(
      "CopyWhiteboardCmd.badContextRoomNotFound"),
  COPYWHITEBOARDCMD_BADCONTEXTNOBREAKOUTROOMS(
      "CopyWhiteboardCmd.badContextNoBreakoutRooms"),
  COPYWHITEBOARDCMD_BADCONTEXTNOMAINROOM(
      "CopyWhiteboardCmd.badContextNoMainRoom"),
  PROTECTWHITEBOARDCMD_BADCONTEXTCANNOTPROTECT(
      "ProtectWhiteboardCmd.badContextCannotProtect"),
  UNPROTECTWHITEBOARDCMD_BADCONTEXTCANNOTUNPROTECT(
      "UnprotectWhiteboardCmd.badContextCannotUnprotect"),
  /**
   * Publisher keys: the ones with "type." have an inner dot that the constant names show as
   * _TYPE_, while the message and header keys have none.
   */
  WHITEBOARDPUBLISHER_DISPLAYNAME(
      "WhiteboardPublisher.displayName"),
  WHITEBOARDPUBLISHER_ICON(
      "WhiteboardPublisher.icon"),
  WHITEBOARDPUBLISHER_TYPE_SLIDE_TRANSITION(
      "WhiteboardPublisher.type.slideTransition"),
  WHITEBOARDPUBLISHER_SLIDE_TRANSITION_MESSAGE(
      "WhiteboardPublisher.slideTransitionMessage"),
  WHITEBOARDPUBLISHER_TYPE_SLIDE_TEXT(
      "WhiteboardPublisher.type.slideText"),
  WHITEBOARDPUBLISHER_SLIDE_TEXT_HEADER(
      "WhiteboardPublisher.slideTextHeader"),
  /**
   * Enabled and disabled each have a type key and a message key, four constants in all.
   */
  WHITEBOARDPUBLISHER_TYPE_ENABLED(
      "WhiteboardPublisher.type.enabled"),
  WHITEBOARDPUBLISHER_TYPE_DISABLED(
      "WhiteboardPublisher.type.disabled"),
  WHITEBOARDPUBLISHER_ENABLED_MESSAGE(
      "WhiteboardPublisher.enabledMessage"),
  WHITEBOARDPUBLISHER_DISABLED_MESSAGE(
      "WhiteboardPublisher.disabledMessage"),
  /**
   * From here on the constants pass no key string, so the no-argument constructor runs and
   * propName() returns the constant name itself. Renaming any of these constants changes the key
   * it looks up, so the matching localized entries have to be renamed along with it.
   */
  WHITEBOARDIMPORT_TITLE,
  /**
   * Like WHITEBOARDIMPORT_TITLE, these resolve to their upper-case names with underscores, a
   * different key style from the dotted keys above, so the localized file must hold both styles.
   */
  WHITEBOARDIMPORT_QUALITYTITLE,
  WHITEBOARDIMPORT_INCLUDENOTES,
  WHITEBOARDIMPORT_INCLUDENOTESTIP,
  /**
   * The key is this identifier exactly as written. The spelling of the three WHIBOARDBEAN_
   * constants must therefore match their localized entries letter for letter.
   */
  WHIBOARDBEAN_ZOOM_NAME,
  WHIBOARDBEAN_ZOOM_TOOLTIP,
  WHIBOARDBEAN_SCALE_FACTOR,
  /**
   * Last constant, ending the list at the semicolon; with no string its key is
   * "INSUFFICIENT_MEMORY_FOR_IMAGE", and any new constant goes before the semicolon, keyed by its
   * string if given one, else by its name.
   */
  INSUFFICIENT_MEMORY_FOR_IMAGE;

  /**
   * Stays null for constants declared without a key string. It is assigned only in the
   * constructor, so each constant's key is fixed once the enum is initialized.
   */
  private String propertyName;

  /**
   * Creates a new instance of <code>StringsProperties</code>.
   */
  private StringsProperties()
  {
  }

  /**
   * Creates a new instance of <code>StringsProperties</code>.
   *
   * @param  propName  localization key name.
   */
  private StringsProperties(String propName)
  {
    // A null argument leaves the field null, which propName() treats the same as the no-argument
    // constructor: the key becomes the constant's own name.
    propertyName = propName;
  }

  /**
   * Returns the name of the string property to use for localization.
   *
   * @return  localization key name.
   */
  public String propName()
  {
    // Constants declared without a key string fall back to their enum name, so
    // WHITEBOARDIMPORT_TITLE resolves to the key "WHITEBOARDIMPORT_TITLE". The result is never
    // null, because name() always returns the declared identifier.
    return (propertyName == null) ? name() : propertyName;
  }
}
