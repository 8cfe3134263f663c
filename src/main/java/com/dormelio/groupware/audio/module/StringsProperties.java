/*
 * Maps each constant to the dotted key of a localized string or icon resource. Keys are grouped by
 * the prefix before the first dot, such as AudioBean, AudioSetupWizard or SpeakerSettings. Code
 * that receives a constant reads its key through propName(), which gives the explicit string when
 * one was passed and otherwise the constant's name(). Every constant listed passes a key, so the
 * fallback is not reached for them. Declaration order fixes ordinal() and the order of values(),
 * so moving or inserting a constant changes both.
 */
package com.dormelio.groupware.audio.module;

import com.dormelio.util.PropertiesEnum;

/**
 * <code>Enum</code> used to define the property keys for Strings Properties.
 */
public enum StringsProperties implements PropertiesEnum
{
    /**
     * Each constant's string is the exact key looked up in the resource file, including case and
     * dots, and a mismatch is not caught at compile time. The language guarantees unique constant
     * names but does not check the key strings, so two constants given the same string would read
     * the same entry.
     */
    AUDIOBEAN_AUDIOSETUPERRORCAP("AudioBean.audioSetupErrorCap"),
    /**
     * Most constants are the key upper-cased with dots turned into underscores, so
     * "AudioBean.maxTalkersMsg" becomes AUDIOBEAN_MAXTALKERSMSG. Where a constant breaks that
     * rule, its name cannot be derived from the key, or the key from the name.
     */
    AUDIOBEAN_MAXTALKERSMSG("AudioBean.maxTalkersMsg"),
    /**
     * The echo-on and echo-off messages are entries of their own, apart from the plain
     * maxTalkersMsg, so a wording change made to one of the three is not seen in the other two.
     */
    AUDIOBEAN_MAXTALKERSECHOONMSG("AudioBean.maxTalkersEchoOnMsg"),
    AUDIOBEAN_MAXTALKERSECHOOFFMSG("AudioBean.maxTalkersEchoOffMsg"),
    /**
     * Here DESC in the constant stands for "AccessibleDescription" in the key. The key has no dot
     * before that part, unlike the ".accessibleName" keys that follow.
     */
    AUDIOBEAN_MAXTALKERS_ACCESSIBLE_DESC("AudioBean.maxTalkersAccessibleDescription"),
    AUDIOBEAN_CONFIRMSPKRMUTE("AudioBean.confirmSpkrMute"),
    AUDIOBEAN_CONFIRMSPKRUNMUTE("AudioBean.confirmSpkrUnmute"),
    /**
     * Icons come in pairs: the icon key, and the same key with ".accessibleName" appended. Each
     * pair is two separate entries, so a new icon's accessible name has to be added to the
     * resource file as an entry of its own.
     */
    AUDIOBEAN_DECICON("AudioBean.decIcon"),
    AUDIOBEAN_DECICON_ACCESSIBLENAME("AudioBean.decIcon.accessibleName"),
    AUDIOBEAN_DECTIP("AudioBean.decTip"),
    AUDIOBEAN_DIALOGTELEPHONEICON("AudioBean.dialogTelephoneIcon"),
    AUDIOBEAN_DIALOGTELEPHONEICON_ACCESSIBLENAME("AudioBean.dialogTelephoneIcon.accessibleName"),
    AUDIOBEAN_GETFLR("AudioBean.getFlr"),
    AUDIOBEAN_INCICON("AudioBean.incIcon"),
    AUDIOBEAN_INCICON_ACCESSIBLENAME("AudioBean.incIcon.accessibleName"),
    AUDIOBEAN_INCTIP("AudioBean.incTip"),
    /**
     * The matching output title is AUDIOBEAN_OUTPUTSELECTIONDLGTITLE further down. Paired keys are
     * not always next to each other in this list, so search for the quoted key rather than
     * scanning nearby lines.
     */
    AUDIOBEAN_INPUTSELECTIONDLGTITLE("AudioBean.inputSelectionDlgTitle"),
    AUDIOBEAN_INPUTSELECTIONWHILETALKINGMSG("AudioBean.inputSelectionWhileTalkingMsg"),
    AUDIOBEAN_MAXTALKERSTITLE("AudioBean.maxTalkersTitle"),
    AUDIOBEAN_MIKEBORDER("AudioBean.mikeBorder"),
    AUDIOBEAN_MIKEICON("AudioBean.mikeIcon"),
    AUDIOBEAN_MIKEICON_ACCESSIBLENAME("AudioBean.mikeIcon.accessibleName"),
    /**
     * The opened and closed alerts each use the same three suffixes, Name, Desc and Sound. These
     * are joined to the key without a dot, unlike the ".accessibleName" suffix used for icons.
     */
    AUDIOBEAN_MIKEOPENEDALERTNAME("AudioBean.mikeOpenedAlertName"),
    AUDIOBEAN_MIKEOPENEDALERTDESC("AudioBean.mikeOpenedAlertDesc"),
    AUDIOBEAN_MIKEOPENEDALERTSOUND("AudioBean.mikeOpenedAlertSound"),
    AUDIOBEAN_MIKECLOSEDALERTNAME("AudioBean.mikeClosedAlertName"),
    AUDIOBEAN_MIKECLOSEDALERTDESC("AudioBean.mikeClosedAlertDesc"),
    AUDIOBEAN_MIKECLOSEDALERTSOUND("AudioBean.mikeClosedAlertSound"),
    AUDIOBEAN_MULTIPLETALKERSDESC("AudioBean.multipleTalkersDesc"),
    AUDIOBEAN_MUTEDICON("AudioBean.mutedIcon"),
    AUDIOBEAN_MUTEDICON_ACCESSIBLENAME("AudioBean.mutedIcon.accessibleName"),
    /**
     * Paired with AUDIOBEAN_UNMUTESELECTEDTALKERSSPKRS near the end of the AudioBean group. The
     * two are separate entries, and the key of one is not derived from the other.
     */
    AUDIOBEAN_MUTESELECTEDTALKERSSPKRS("AudioBean.muteSelectedTalkersSpkrs"),
    /**
     * The two keys differ only by the trailing "Msg". They read different entries, so picking the
     * wrong constant still finds a string, just the other one.
     */
    AUDIOBEAN_MUTEWHENTALKINGMSG("AudioBean.muteWhenTalkingMsg"),
    AUDIOBEAN_MUTEWHENTALKING("AudioBean.muteWhenTalking"),
    AUDIOBEAN_NOAUDIOMSG("AudioBean.noAudioMsg"),
    AUDIOBEAN_ONTHEAIRICON("AudioBean.onTheAirIcon"),
    AUDIOBEAN_ONTHEAIRICON_ACCESSIBLENAME("AudioBean.onTheAirIcon.accessibleName"),
    AUDIOBEAN_OUTPUTSELECTIONDLGTITLE("AudioBean.outputSelectionDlgTitle"),
    /**
     * The key is spelled "VoIP" here, while the switchToVoip and voipMode keys below use other
     * casings. Each key has to be written exactly as it appears in the resource file.
     */
    AUDIOBEAN_REMOTEMODECHANGEVOIP("AudioBean.remoteModeChangeVoIP"),
    AUDIOBEAN_REMOTEMODECHANGETELEPHONE("AudioBean.remoteModeChangeTelephone"),
    AUDIOBEAN_SERVICENOTRESPONDING("AudioBean.serviceNotResponding"),
    AUDIOBEAN_SETUPWHILETALKINGMSG("AudioBean.setupWhileTalkingMsg"),
    AUDIOBEAN_SPEAKERBORDER("AudioBean.speakerBorder"),
    AUDIOBEAN_SPEAKERICON("AudioBean.speakerIcon"),
    AUDIOBEAN_SPEAKERICON_ACCESSIBLENAME("AudioBean.speakerIcon.accessibleName"),
    /**
     * These keys shorten speaker to "Spkrs", while AUDIOBEAN_SPEAKERVOLUME and
     * AUDIOBEAN_SPEAKERBORDER spell it out. Both forms occur, so search for the exact key.
     */
    AUDIOBEAN_SPKRSMUTEDBYCHAIR("AudioBean.spkrsMutedByChair"),
    AUDIOBEAN_SPKRSUNMUTEDBYCHAIR("AudioBean.spkrsUnmutedByChair"),
    AUDIOBEAN_START("AudioBean.start"),
    AUDIOBEAN_STOP("AudioBean.stop"),
    AUDIOBEAN_SWITCHTOTELECONFERENCETITLE("AudioBean.switchToTeleconferenceTitle"),
    AUDIOBEAN_SWITCHTOTELECONFERENCENOINFOMSG("AudioBean.switchToTeleconferenceNoInfoMsg"),
    /**
     * The switch messages come once per role, Chair or Participant, plus a NoInfo or NoPhone
     * variant. This enum only names the keys; which one is shown is decided by the code that reads
     * them.
     */
    AUDIOBEAN_SWITCHTOTELECONFERENCECHAIRMSG("AudioBean.switchToTeleconferenceChairMsg"),
    AUDIOBEAN_SWITCHTOTELECONFERENCEPARTICIPANTMSG("AudioBean.switchToTeleconferenceParticipantMsg"),
    AUDIOBEAN_SWITCHTOVOIPTITLE("AudioBean.switchToVoipTitle"),
    AUDIOBEAN_SWITCHTOVOIPCHAIRMSG("AudioBean.switchToVoipChairMsg"),
    AUDIOBEAN_SWITCHTOVOIPPARTICIPANTMSG("AudioBean.switchToVoipParticipantMsg"),
    AUDIOBEAN_SWITCHTOVOIPNOPHONEMSG("AudioBean.switchToVoipNoPhoneMsg"),
    /**
     * The constant ends in TXT while the key ends in "Text". Only the quoted key has to match the
     * resource file.
     */
    AUDIOBEAN_SWITCHTOVOIPOKBTNTXT("AudioBean.switchToVoipOkBtnText"),
    AUDIOBEAN_SWITCHTOVOIPCANCELBTNTXT("AudioBean.switchToVoipCancelBtnText"),
    /**
     * The with-PIN and no-PIN texts each exist as a plain key and an html key. The html pair is a
     * separate entry, so a wording change has to be made in both forms.
     */
    AUDIOBEAN_PHONEWITHPIN("AudioBean.phoneWithPin"),
    AUDIOBEAN_PHONENOPIN("AudioBean.phoneNoPin"),
    AUDIOBEAN_HTMLPHONEWITHPIN("AudioBean.htmlPhoneWithPin"),
    AUDIOBEAN_HTMLPHONENOPIN("AudioBean.htmlPhoneNoPin"),
    /**
     * talk, talkPlain and talkWithKeystroke are three distinct entries. None of them is built from
     * another by this enum.
     */
    AUDIOBEAN_TALK("AudioBean.talk"),
    AUDIOBEAN_TALKPLAIN("AudioBean.talkPlain"),
    AUDIOBEAN_TALKWITHKEYSTROKE("AudioBean.talkWithKeystroke"),
    AUDIOBEAN_TALKTIP("AudioBean.talkTip"),
    /**
     * Here "accessible" is a middle segment of the key ("AudioBean.accessible.talk"), not the
     * ".accessibleName" suffix used for icons. The constant follows the key's dots, giving
     * ACCESSIBLE in the middle.
     */
    AUDIOBEAN_ACCESSIBLE_TALK("AudioBean.accessible.talk"),
    AUDIOBEAN_SPEAKERVOLUME("AudioBean.speakerVolume"),
    AUDIOBEAN_MIKEVOLUME("AudioBean.mikeVolume"),
    AUDIOBEAN_ACCESSIBLE_MIKE_LEVEL("AudioBean.accessible.mikeLevel"),
    /**
     * The constant shortens to SPKR, while the key spells out "speakerLevel". The microphone
     * counterpart above keeps "mike" in both its constant and its key.
     */
    AUDIOBEAN_ACCESSIBLE_SPKR_LEVEL("AudioBean.accessible.speakerLevel"),
    AUDIOBEAN_TALKICON("AudioBean.talkIcon"),
    AUDIOBEAN_TALKICON_ACCESSIBLENAME("AudioBean.talkIcon.accessibleName"),
    AUDIOBEAN_TALKINGTIP("AudioBean.talkingTip"),
    AUDIOBEAN_TITLE("AudioBean.title"),
    AUDIOBEAN_OTHERTALKINGTIP("AudioBean.otherTalkingTip"),
    AUDIOBEAN_TELECONFERENCINGMSG("AudioBean.teleconferencingMsg"),
    AUDIOBEAN_TELEPHONEICON("AudioBean.telephoneIcon"),
    AUDIOBEAN_TELEPHONEICON_ACCESSIBLENAME("AudioBean.telephoneIcon.accessibleName"),
    AUDIOBEAN_TELEPHONETALKINGTIP("AudioBean.telephoneTalkingTip"),
    AUDIOBEAN_TELEPHONEMODEMSG("AudioBean.telephoneModeMsg"),
    AUDIOBEAN_TELEPHONEMODENOINFOMSG("AudioBean.telephoneModeNoInfoMsg"),
    AUDIOBEAN_TELEPHONEMODEICON("AudioBean.telephoneModeIcon"),
    AUDIOBEAN_TELEPHONEMODEICON_ACCESSIBLENAME("AudioBean.telephoneModeIcon.accessibleName"),
    AUDIOBEAN_VOIPMODEMSG("AudioBean.voipModeMsg"),
    AUDIOBEAN_VOIPMODEICON("AudioBean.voipModeIcon"),
    AUDIOBEAN_VOIPMODEICON_ACCESSIBLENAME("AudioBean.voipModeIcon.accessibleName"),
    AUDIOBEAN_VOIPMODEWARNICON("AudioBean.voipModeWarnIcon"),
    AUDIOBEAN_VOIPMODEWARNICON_ACCESSIBLENAME("AudioBean.voipModeWarnIcon.accessibleName"),
    AUDIOBEAN_UNMUTESELECTEDTALKERSSPKRS("AudioBean.unmuteSelectedTalkersSpkrs"),
    AUDIOBEAN_WAITFORLISTENERS("AudioBean.waitForListeners"),
    AUDIOBEAN_WAITFORSELECTEDLISTENERS("AudioBean.waitForSelectedListeners"),
    /**
     * The AudioEngine group starts here. The support messages that follow each carry a platform or
     * environment name in the key, for example browser, java, mac, macOSX or win.
     */
    AUDIOENGINE_BACKLOGMSG("AudioEngine.backlogMsg"),
    AUDIOENGINE_BROWSERSUPPORT("AudioEngine.browserSupport"),
    AUDIOENGINE_CANTCONNECTMIKEMSG("AudioEngine.cantConnectMikeMsg"),
    AUDIOENGINE_CANTCONNECTSPKRMSG("AudioEngine.cantConnectSpkrMsg"),
    AUDIOENGINE_CANTLOAD("AudioEngine.cantLoad"),
    AUDIOENGINE_CANTREADMIKEMSG("AudioEngine.cantReadMikeMsg"),
    AUDIOENGINE_CANTWRITESPKRMSG("AudioEngine.cantWriteSpkrMsg"),
    AUDIOENGINE_JAVASUPPORT("AudioEngine.javaSupport"),
    AUDIOENGINE_MACSUPPORT("AudioEngine.macSupport"),
    /**
     * MACSUPPORT and MACOSXSUPPORT are separate keys. The second is cased "macOSX" in the key, so
     * each reads its own entry.
     */
    AUDIOENGINE_MACOSXSUPPORT("AudioEngine.macOSXSupport"),
    AUDIOENGINE_NOAUDIOSUPPORT("AudioEngine.noAudioSupport"),
    AUDIOENGINE_WINSUPPORT("AudioEngine.winSupport"),
    AUDIOMODULE_AUDIOACCESSICON("AudioModule.audioAccessIcon"),
    AUDIOMODULE_AUDIOACCESSICON_ACCESSIBLENAME("AudioModule.audioAccessIcon.accessibleName"),
    AUDIOMODULE_AUDIOACTIVEICON("AudioModule.audioActiveIcon"),
    AUDIOMODULE_AUDIOACTIVEICON_ACCESSIBLENAME("AudioModule.audioActiveIcon.accessibleName"),
    AUDIOMODULE_AUDIOTOOLICON("AudioModule.audioToolIcon"),
    AUDIOMODULE_AUDIOTOOLICON_ACCESSIBLENAME("AudioModule.audioToolIcon.accessibleName"),
    /**
     * Each adjustment has a base key and separate Up and Down keys, for mike gain and for speaker
     * volume alike. That gives three entries per control.
     */
    AUDIOMODULE_ADJUSTMIKEGAIN("AudioModule.adjustMikeGain"),
    AUDIOMODULE_ADJUSTMIKEGAINDOWN("AudioModule.adjustMikeGainDown"),
    AUDIOMODULE_ADJUSTMIKEGAINUP("AudioModule.adjustMikeGainUp"),
    AUDIOMODULE_ADJUSTSPKRVOLUME("AudioModule.adjustSpkrVolume"),
    AUDIOMODULE_ADJUSTSPKRVOLUMEDOWN("AudioModule.adjustSpkrVolumeDown"),
    AUDIOMODULE_ADJUSTSPKRVOLUMEUP("AudioModule.adjustSpkrVolumeUp"),
    /**
     * Within this block the telephone keys list the menu item before the button tip, and the VoIP
     * keys list them the other way round. Only declaration order differs; each key is looked up on
     * its own.
     */
    AUDIOMODULE_AUDIOMODETELEPHONEMENUITEM("AudioModule.audioModeTelephoneMenuItem"),
    AUDIOMODULE_AUDIOMODETELEPHONEBUTTONTIP("AudioModule.audioModeTelephoneButtonTip"),
    AUDIOMODULE_AUDIOMODEVOIPBUTTONTIP("AudioModule.audioModeVoipButtonTip"),
    AUDIOMODULE_AUDIOMODEVOIPMENUITEM("AudioModule.audioModeVoipMenuItem"),
    /**
     * The key string, not the constant name, decides which resource entry is read. These three
     * VOIPMODE constants resolve to the audioModePhone* keys, and the PHONEMODE constants below
     * resolve to audioModeVoip*. Renaming the constants or the keys so that they line up would
     * change which icon each caller gets.
     */
    AUDIOMODULE_VOIPMODE_ICON("AudioModule.audioModePhoneIcon"),
    AUDIOMODULE_VOIPMODE_PRESSED_ICON("AudioModule.audioModePhonePressedIcon"),
    AUDIOMODULE_VOIPMODE_ROLLOVER_ICON("AudioModule.audioModePhoneRolloverIcon"),
    /**
     * These are paired with the VOIPMODE constants above and resolve to the audioModeVoip* keys.
     * Keep the two groups in step when adding a new icon state such as another pressed or rollover
     * variant.
     */
    AUDIOMODULE_PHONEMODE_ICON("AudioModule.audioModeVoipIcon"),
    AUDIOMODULE_PHONEMODE_PRESSED_ICON("AudioModule.audioModeVoipPressedIcon"),
    AUDIOMODULE_PHONEMODE_ROLLOVER_ICON("AudioModule.audioModeVoipRolloverIcon"),
    /**
     * The aux mike icons, like the off and header icons below, carry three keys: the icon,
     * ".accessibleName" and ".accessibleDescription". A description therefore needs its own entry
     * alongside the name.
     */
    AUDIOMODULE_AUXMIKEICON("AudioModule.auxMikeIcon"),
    AUDIOMODULE_AUXMIKEICON_ACCESSIBLENAME("AudioModule.auxMikeIcon.accessibleName"),
    AUDIOMODULE_AUXMIKEICON_ACCESSIBLEDESCRIPTION("AudioModule.auxMikeIcon.accessibleDescription"),
    AUDIOMODULE_AUXMIKEACTIVEICON("AudioModule.auxMikeActiveIcon"),
    AUDIOMODULE_AUXMIKEACTIVEICON_ACCESSIBLENAME("AudioModule.auxMikeActiveIcon.accessibleName"),
    AUDIOMODULE_AUXMIKEACTIVEICON_ACCESSIBLEDESCRIPTION("AudioModule.auxMikeActiveIcon.accessibleDescription"),
    AUDIOMODULE_COLUMNNAME("AudioModule.columnName"),
    AUDIOMODULE_HEADERICON("AudioModule.headerIcon"),
    AUDIOMODULE_HEADERICON_ACCESSIBLENAME("AudioModule.headerIcon.accessibleName"),
    AUDIOMODULE_HEADERICON_ACCESSIBLEDESCRIPTION("AudioModule.headerIcon.accessibleDescription"),
    AUDIOMODULE_INPUTSELECT("AudioModule.inputSelect"),
    AUDIOMODULE_MENUTEXT("AudioModule.menuText"),
    AUDIOMODULE_MENUTEXT_ACCESSIBLENAME("AudioModule.menuText.accessibleName"),
    AUDIOMODULE_MODULETITLE("AudioModule.moduleTitle"),
    AUDIOMODULE_OFFACTIVE("AudioModule.offActive"),
    AUDIOMODULE_OFFACTIVE_ACCESSIBLENAME("AudioModule.offActive.accessibleName"),
    AUDIOMODULE_OFFACTIVE_ACCESSIBLEDESCRIPTION("AudioModule.offActive.accessibleDescription"),
    AUDIOMODULE_OFFICON("AudioModule.offIcon"),
    AUDIOMODULE_OFFICON_ACCESSIBLENAME("AudioModule.offIcon.accessibleName"),
    AUDIOMODULE_OFFICON_ACCESSIBLEDESCRIPTION("AudioModule.offIcon.accessibleDescription"),
    /**
     * Unlike the off icons above, the telephony keys come only as icon and ".accessibleName"
     * pairs, with no ".accessibleDescription" entry.
     */
    AUDIOMODULE_TELEPHONYACTIVE("AudioModule.telephonyActive"),
    AUDIOMODULE_TELEPHONYACTIVE_ACCESSIBLENAME("AudioModule.telephonyActive.accessibleName"),
    AUDIOMODULE_TELEPHONYOFF("AudioModule.telephonyOff"),
    AUDIOMODULE_TELEPHONYOFF_ACCESSIBLENAME("AudioModule.telephonyOff.accessibleName"),
    AUDIOMODULE_OUTPUTSELECT("AudioModule.outputSelect"),
    AUDIOMODULE_SETMAXTALKERS("AudioModule.setMaxTalkers"),
    /**
     * The key is cased "setUpAudio" with a capital U, while AUDIOSETUPWIZARD_SETUPAUDIO uses
     * "setupAudio". They are different keys under different prefixes.
     */
    AUDIOMODULE_SETUPAUDIO("AudioModule.setUpAudio"),
    AUDIOMODULE_SETUPAUDIOTIP("AudioModule.setUpAudioTip"),
    /**
     * The constant names are inconsistent (SETUPAUDIOICON, then SETUPAUDIO_PRESSED_ICON), but the
     * keys follow one pattern: setUpAudioIcon, setUpAudioPressedIcon and setUpAudioRolloverIcon.
     */
    AUDIOMODULE_SETUPAUDIOICON("AudioModule.setUpAudioIcon"),
    AUDIOMODULE_SETUPAUDIO_PRESSED_ICON("AudioModule.setUpAudioPressedIcon"),
    AUDIOMODULE_SETUPAUDIO_ROLLOVER_ICON("AudioModule.setUpAudioRolloverIcon"),
    AUDIOMODULE_TALKHOTKEYDESC("AudioModule.talkHotKeyDesc"),
    /**
     * The AudioSetupWizard group starts here. Its keys cover dialog titles, body texts and button
     * labels, each in its own entry.
     */
    AUDIOSETUPWIZARD_TITLE("AudioSetupWizard.title"),
    AUDIOSETUPWIZARD_CANCELBTNLABEL("AudioSetupWizard.cancelBtnLabel"),
    AUDIOSETUPWIZARD_CHECKPLAYTEXT("AudioSetupWizard.checkPlayText"),
    AUDIOSETUPWIZARD_CHECKPLAYTITLE("AudioSetupWizard.checkPlayTitle"),
    AUDIOSETUPWIZARD_CHECKREPLAYTEXT("AudioSetupWizard.checkReplayText"),
    AUDIOSETUPWIZARD_CHECKREPLAYTITLE("AudioSetupWizard.checkReplayTitle"),
    AUDIOSETUPWIZARD_ERRORCAP("AudioSetupWizard.errorCap"),
    AUDIOSETUPWIZARD_FINALETEXT("AudioSetupWizard.finaleText"),
    AUDIOSETUPWIZARD_FINALETITLE("AudioSetupWizard.finaleTitle"),
    /**
     * Both the play help and the record help have a Dynamic and a Static text key. The reader of
     * these keys chooses between them; this enum only supplies both.
     */
    AUDIOSETUPWIZARD_HELPPLAYTEXTDYNAMIC("AudioSetupWizard.helpPlayTextDynamic"),
    AUDIOSETUPWIZARD_HELPPLAYTEXTSTATIC("AudioSetupWizard.helpPlayTextStatic"),
    AUDIOSETUPWIZARD_HELPPLAYTITLE("AudioSetupWizard.helpPlayTitle"),
    AUDIOSETUPWIZARD_HELPRECORDTEXTDYNAMIC("AudioSetupWizard.helpRecordTextDynamic"),
    AUDIOSETUPWIZARD_HELPRECORDTEXTSTATIC("AudioSetupWizard.helpRecordTextStatic"),
    AUDIOSETUPWIZARD_HELPRECORDTITLE("AudioSetupWizard.helpRecordTitle"),
    /**
     * These two keys differ in a single letter, "Rel" against "Req". An exchanged constant still
     * finds a string, just the other message.
     */
    AUDIOSETUPWIZARD_MIKERELFAILMSG("AudioSetupWizard.mikeRelFailMsg"),
    AUDIOSETUPWIZARD_MIKEREQFAILMSG("AudioSetupWizard.mikeReqFailMsg"),
    AUDIOSETUPWIZARD_NOBTNLABEL("AudioSetupWizard.noBtnLabel"),
    AUDIOSETUPWIZARD_OKBTNLABEL("AudioSetupWizard.okBtnLabel"),
    AUDIOSETUPWIZARD_PLAYBTNICON("AudioSetupWizard.playBtnIcon"),
    AUDIOSETUPWIZARD_PLAYBTNICON_ACCESSIBLENAME("AudioSetupWizard.playBtnIcon.accessibleName"),
    AUDIOSETUPWIZARD_PLAYBTNLABEL("AudioSetupWizard.playBtnLabel"),
    AUDIOSETUPWIZARD_PLAYTEXT("AudioSetupWizard.playText"),
    AUDIOSETUPWIZARD_PLAYTITLE("AudioSetupWizard.playTitle"),
    AUDIOSETUPWIZARD_RECORDBTNICON("AudioSetupWizard.recordBtnIcon"),
    AUDIOSETUPWIZARD_RECORDBTNICON_ACCESSIBLENAME("AudioSetupWizard.recordBtnIcon.accessibleName"),
    AUDIOSETUPWIZARD_RECORDBTNLABEL("AudioSetupWizard.recordBtnLabel"),
    /**
     * The wait label is a separate entry from recordBtnLabel. Both exist so the record button can
     * carry either text.
     */
    AUDIOSETUPWIZARD_RECORDBTNWAITLABEL("AudioSetupWizard.recordBtnWaitLabel"),
    AUDIOSETUPWIZARD_RECORDTEXT("AudioSetupWizard.recordText"),
    AUDIOSETUPWIZARD_RECORDTEXTLEGACYADDITION("AudioSetupWizard.recordTextLegacyAddition"),
    AUDIOSETUPWIZARD_RECORDTITLE("AudioSetupWizard.recordTitle"),
    AUDIOSETUPWIZARD_REPLAYTEXT("AudioSetupWizard.replayText"),
    AUDIOSETUPWIZARD_REPLAYTITLE("AudioSetupWizard.replayTitle"),
    AUDIOSETUPWIZARD_SELECTINPUTTITLE("AudioSetupWizard.selectInputTitle"),
    AUDIOSETUPWIZARD_SELECTOUTPUTTITLE("AudioSetupWizard.selectOutputTitle"),
    AUDIOSETUPWIZARD_SETUPAUDIO("AudioSetupWizard.setupAudio"),
    AUDIOSETUPWIZARD_SETUPAUDIOBACKUP("AudioSetupWizard.setupAudioBackup"),
    AUDIOSETUPWIZARD_STOPBTNICON("AudioSetupWizard.stopBtnIcon"),
    AUDIOSETUPWIZARD_STOPBTNICON_ACCESSIBLENAME("AudioSetupWizard.stopBtnIcon.accessibleName"),
    AUDIOSETUPWIZARD_STOPBTNLABEL("AudioSetupWizard.stopBtnLabel"),
    AUDIOSETUPWIZARD_TRYAGAINBTNLABEL("AudioSetupWizard.tryAgainBtnLabel"),
    AUDIOSETUPWIZARD_YESBTNLABEL("AudioSetupWizard.yesBtnLabel"),
    /**
     * The wizard's range texts are separate from the MicrophoneSettings narrowRangeButton and
     * wideRangeButton keys. Changing one entry does not change the other.
     */
    AUDIOSETUPWIZARD_NARROWRANGE("AudioSetupWizard.narrowRange"),
    AUDIOSETUPWIZARD_WIDERANGE("AudioSetupWizard.wideRange"),
    /**
     * AudioSystem provides three generic dialog titles, for error, query and warning dialogs.
     */
    AUDIOSYSTEM_ERRORTITLE("AudioSystem.errorTitle"),
    AUDIOSYSTEM_QUERYTITLE("AudioSystem.queryTitle"),
    AUDIOSYSTEM_WARNINGTITLE("AudioSystem.warningTitle"),
    BROWSERAUDIOSUPPORT_THINCLIENTICON("BrowserAudioSupport.thinClientIcon"),
    BROWSERAUDIOSUPPORT_THINCLIENTICON_ACCESSIBLENAME("BrowserAudioSupport.thinClientIcon.accessibleName"),
    /**
     * The MicrophoneSettings group starts here. Its keys name check boxes ("Box"), explanatory
     * texts ("Text"), labels and buttons.
     */
    MICROPHONESETTINGS_TITLE("MicrophoneSettings.title"),
    MICROPHONESETTINGS_GAINCONTROLBOX("MicrophoneSettings.gainControlBox"),
    MICROPHONESETTINGS_PEAKLIMITERBOX("MicrophoneSettings.peakLimiterBox"),
    MICROPHONESETTINGS_NARROWRANGEBUTTON("MicrophoneSettings.narrowRangeButton"),
    MICROPHONESETTINGS_WIDERANGEBUTTON("MicrophoneSettings.wideRangeButton"),
    MICROPHONESETTINGS_TRANSMITSILENCEBOX("MicrophoneSettings.transmitSilenceBox"),
    MICROPHONESETTINGS_TRANSMITSILENCETEXT("MicrophoneSettings.transmitSilenceText"),
    MICROPHONESETTINGS_ECHOCANCELLATIONBOX("MicrophoneSettings.echoCancellationBox"),
    MICROPHONESETTINGS_ECHOCANCELLATIONTEXT("MicrophoneSettings.echoCancellationText"),
    MICROPHONESETTINGS_SAMPLERATELABEL("MicrophoneSettings.sampleRateLabel"),
    MICROPHONESETTINGS_SAMPLERATETEXT("MicrophoneSettings.sampleRateText"),
    MICROPHONESETTINGS_BOOSTBOX("MicrophoneSettings.boostBox"),
    MICROPHONESETTINGS_INPUTSELECTIONTEXT("MicrophoneSettings.inputSelectionText"),
    /**
     * Platform variants of the input selection text carry the platform in the key. In the
     * constant, JS stands for "JavaSound" in the key.
     */
    MICROPHONESETTINGS_INPUTSELECTIONTEXTWINPREVISTA("MicrophoneSettings.inputSelectionTextWinPreVista"),
    MICROPHONESETTINGS_INPUTSELECTIONTEXTMACOSX("MicrophoneSettings.inputSelectionTextMacOSX"),
    MICROPHONESETTINGS_INPUTSELECTIONTEXTJS("MicrophoneSettings.inputSelectionTextJavaSound"),
    /**
     * The underscores in REFRESH_BTN_NAME are not in the key "refreshBtnName".
     * SPEAKERSETTINGS_REFRESHBTNNAME and MICROPHONESETTINGS_USEDEFAULTBTNNAME write the same form
     * without underscores.
     */
    MICROPHONESETTINGS_REFRESH_BTN_NAME("MicrophoneSettings.refreshBtnName"),
    MICROPHONESETTINGS_USEDEFAULTBTNNAME("MicrophoneSettings.useDefaultBtnName"),
    MICROPHONESETTINGS_SELECTFAILEDMSG("MicrophoneSettings.selectFailedMsg"),
    MICROPHONESETTINGS_SELECTFAILEDTITLE("MicrophoneSettings.selectFailedTitle"),
    MICROPHONESETTINGS_LEGACYPANEL("MicrophoneSettings.legacyPanel"),
    /**
     * This key is separate from gainControlBox above. The two check box labels are read from
     * different entries.
     */
    MICROPHONESETTINGS_WEBRTCGAINCONTROLBOX("MicrophoneSettings.webrtcGainControlBox"),
    SPEAKERSETTINGS_TITLE("SpeakerSettings.title"),
    SPEAKERSETTINGS_MUTESPEAKERSBOX("SpeakerSettings.muteSpeakersBox"),
    SPEAKERSETTINGS_SAMPLERATELABEL("SpeakerSettings.sampleRateLabel"),
    SPEAKERSETTINGS_SAMPLERATETEXT("SpeakerSettings.sampleRateText"),
    SPEAKERSETTINGS_OUTPUTSELECTIONTEXT("SpeakerSettings.outputSelectionText"),
    SPEAKERSETTINGS_OUTPUTSELECTIONTEXTWINPREVISTA("SpeakerSettings.outputSelectionTextWinPreVista"),
    /**
     * As on the microphone side, JS in the constant stands for "JavaSound" in the key.
     */
    SPEAKERSETTINGS_OUTPUTSELECTIONTEXTJS("SpeakerSettings.outputSelectionTextJavaSound"),
    /**
     * The key ("outputSelectMessageMacOSX") does not follow the ...outputSelectionText... form its
     * neighbours use. Searching the resource file by a name derived from the constant will not
     * find it; search by the quoted string.
     */
    SPEAKERSETTINGS_OUTPUTSELECTIONTEXTMACOSX("SpeakerSettings.outputSelectMessageMacOSX"),
    /**
     * The preferences button has three keys: its icon, its name and its description. These are
     * joined without dots, unlike the ".accessibleName" keys.
     */
    SPEAKERSETTINGS_OUTPUTSELECTPREFSBTNICON("SpeakerSettings.outputSelectPrefsBtnIcon"),
    SPEAKERSETTINGS_OUTPUTSELECTPREFSBTNNAME("SpeakerSettings.outputSelectPrefsBtnName"),
    SPEAKERSETTINGS_OUTPUTSELECTPREFSBTNDESC("SpeakerSettings.outputSelectPrefsBtnDesc"),
    SPEAKERSETTINGS_REFRESHBTNNAME("SpeakerSettings.refreshBtnName"),
    /**
     * The tooltip has a general key and a Chair variant, and each is a separate entry.
     */
    AUDIOINFOCOLUMN_COLUMNTOOLTIP("AudioInfoColumn.columnTooltip"),
    AUDIOINFOCOLUMN_COLUMNTOOLTIPCHAIR("AudioInfoColumn.columnTooltipChair"),
    /**
     * These long constants are wrapped over two lines but follow the usual rule exactly: the
     * prefix and the key, upper-cased, joined by an underscore.
     */
    PARTICIPANTKEEPTELECONFERENCEALWAYSFIRST_KEEPTELECONFERENCEONTOP(
            "ParticipantKeepTeleconferenceAlwaysFirst.keepTeleconferenceOnTop"),
    PARTICIPANTKEEPTELECONFERENCEALWAYSFIRST_KEEPTELECONFERENCEONTOPDESC(
            "ParticipantKeepTeleconferenceAlwaysFirst.keepTeleconferenceOnTopDesc"),
    PARTICIPANTKEEPTELECONFERENCEALWAYSLAST_KEEPTELECONFERENCEONBOTTOM(
            "ParticipantKeepTeleconferenceAlwaysLast.keepTeleconferenceOnBottom"),
    PARTICIPANTKEEPTELECONFERENCEALWAYSLAST_KEEPTELECONFERENCEONBOTTOMDESC(
            "ParticipantKeepTeleconferenceAlwaysLast.keepTeleconferenceOnBottomDesc"),
    PARTICIPANTKEEPTELECONFERENCEFIRSTWHENMUTED_KEEPTELECONFERENCEONTOPWHENMUTED(
            "ParticipantKeepTeleconferenceFirstWhenMuted.keepTeleconferenceOnTopWhenMuted"),
    PARTICIPANTKEEPTELECONFERENCEFIRSTWHENMUTED_KEEPTELECONFERENCEONTOPWHENMUTEDDESC(
            "ParticipantKeepTeleconferenceFirstWhenMuted.keepTeleconferenceOnTopWhenMutedDesc"),
    /**
     * Command error keys are named by kind of failure: badParam, badResult and badContext. In each
     * key that part follows the command's prefix.
     */
    SETMAXIMUMTALKERSCMD_BADPARAMTALKERCOUNTINVALID("SetMaximumTalkersCmd.badParamTalkerCountInvalid"),
    SETMAXIMUMTALKERSCMD_BADRESULTERROROCCURRED("SetMaximumTalkersCmd.badResultErrorOccurred"),
    STOPAUDIOCMD_BADCONTEXTCANNOTSTOP("StopAudioCmd.badContextCannotStop"),
    TRANSMITAUDIOCMD_BADCONTEXTCANNOTTRANSMIT("TransmitAudioCmd.badContextCannotTransmit"),
    AUDIOPUBLISHER_DISPLAYNAME("AudioPublisher.displayName"),
    AUDIOPUBLISHER_ICON("AudioPublisher.icon"),
    /**
     * The type keys sit under a "type." segment. They are distinct from the plain MicOn and MicOff
     * keys below.
     */
    AUDIOPUBLISHER_TYPE_MIC_ON("AudioPublisher.type.micOn"),
    AUDIOPUBLISHER_TYPE_MIC_OFF("AudioPublisher.type.micOff"),
    AUDIOPUBLISHER_TYPE_USER_TALKING("AudioPublisher.type.userTalking"),
    /**
     * These keys start with a capital letter ("MicOn", "MicOff"), unlike the lower-case
     * "type.micOn" keys above. They are separate entries.
     */
    AUDIOPUBLISHER_MIC_ON("AudioPublisher.MicOn"),
    AUDIOPUBLISHER_MIC_OFF("AudioPublisher.MicOff"),
    AUDIOPUBLISHER_TYPE_TALK_ENABLED("AudioPublisher.type.talkEnabled"),
    AUDIOPUBLISHER_TYPE_TALK_DISABLED("AudioPublisher.type.talkDisabled"),
    /**
     * The message keys add a ".message" segment after talkEnabled and talkDisabled. They are
     * distinct from the "type." keys above.
     */
    AUDIOPUBLISHER_TALK_ENABLED_MESSAGE("AudioPublisher.talkEnabled.message"),
    /**
     * The semicolon ends the constant list. A new constant goes before it, with the semicolon
     * moved to the new last entry and a comma left after this one.
     */
    AUDIOPUBLISHER_TALK_DISABLED_MESSAGE("AudioPublisher.talkDisabled.message");

    /**
     * Holds the resource key. It is assigned only in a constructor, so each constant's key is
     * fixed once the enum is initialised. It stays null when the no-argument constructor is used,
     * and propName() relies on that null to pick name() instead.
     */
    private String propertyName;

    /**
     * Creates a new <code>StringsProperties</code> whose property key is the enum name.
     */
    private StringsProperties()
    {
    }


    /**
     * Creates a new <code>StringsProperties</code> with the given property key. This is used when the property key used
     * in the resource file doesn't match the enum name.
     *
     * @param propName the name of the property resource reference.
     */
    private StringsProperties(String propName)
    {
        // A null argument is stored as is, which makes propName() fall back to name() for that
        // constant.
        propertyName = propName;
    }


    /**
     * Returns the name of key used in the resource that this <code>Enum</code> entry is a part of.
     *
     * @return the name of key used in the resource that this <code>Enum</code> entry is a part of.
     */
    public String propName()
    {
        // Falls back to the constant's own name only when propertyName is null. That happens for a
        // constant declared with no argument or given a null key. Every constant listed here
        // passes an explicit key, so lookups use the dotted string: "AudioBean.title" for
        // AUDIOBEAN_TITLE, not "AUDIOBEAN_TITLE". Since name() is never null, this method never
        // returns null.
        return propertyName == null ? name() : propertyName;
    }
}
