package com.dormelio.groupware.audio.module.windows;

import com.dormelio.util.PropertiesEnum;

/**
 * Keys of the strings of the Windows wave audio back end, in {@code Strings.properties} of this
 * package (which also holds the legacy keys {@code WinAudio.inputSelectionText} and
 * {@code WinAudio.outputSelectionText}).
 */
public enum StringsProperties implements PropertiesEnum
{
	WINAUDIO_REFRESH_BTN_NAME("WinAudio.refreshBtnName"),
	WINAUDIO_CANT_CONNECT_AUDIO_DEVICE("WinAudio.cantConnectAudioDevice"),
	WINAUDIO_ERROR_TITLE("WinAudio.errorTitle"),
	WINAUDIO_WARNING_TITLE("WinAudio.warningTitle"),
	WINAUDIO_MIC_ECHO_QUERY("WinAudio.micEchoQuery"),
	WINAUDIO_MASTER_MUTE_QUERY("WinAudio.masterMuteQuery"),
	WINAUDIO_SPKR_MUTE_QUERY("WinAudio.spkrMuteQuery"),
	WINAUDIO_MIC_MUTE_QUERY("WinAudio.micMuteQuery"),
	WINAUDIO_MIC_SELECT_QUERY("WinAudio.micSelectQuery"),
	WINAUDIO_MIKE_BOOST_ENABLED_QUERY("WinAudio.mikeBoostEnabledQuery"),
	WINAUDIO_MIKE_BOOST_DISABLED_QUERY("WinAudio.mikeBoostDisabledQuery");

	/** The key in the bundle. */
	private final String propertyName;

	StringsProperties(String propName)
	{
		propertyName = propName;
	}

	/**
	 * @return the key in the bundle
	 */
	public String propName()
	{
		return propertyName;
	}
}
