/*
 * Names the bundle keys for the telephony module's strings: error texts for commands used in the
 * wrong state or with invalid parameters, a connect confirmation, menu entries and field labels.
 * Each constant holds one key, and propName returns it for I18n lookups.
 */
package com.dormelio.groupware.telephony.module;

import com.dormelio.util.PropertiesEnum;

/**
 * Keys of the telephony module's strings.
 */
public enum StringsProperties implements PropertiesEnum
{
	/**
	 * These three keys cover a teleconference command given when telephony is unavailable, not
	 * configured or not connected.
	 */
	TELECONFERENCECMD_BADCONTEXTTELEPHONYNOTAVAILABLE("TeleconferenceCmd.badContextTelephonyNotAvailable"),
	TELECONFERENCECMD_BADCONTEXTNOTCONFIGURED("TeleconferenceCmd.badContextNotConfigured"),
	TELECONFERENCECMD_BADCONTEXTNOTCONNECTED("TeleconferenceCmd.badContextNotConnected"),
	/**
	 * This key is used when connecting while a connection already exists.
	 */
	CONNECTTELECONFERENCECMD_BADCONTEXTALREADYCONNECTED("ConnectTeleconferenceCmd.badContextAlreadyConnected"),
	/**
	 * These six keys each name one configuration field whose value was invalid, in the same order
	 * as the field labels below.
	 */
	CONFIGURETELECONFERENCECMD_BADPARAMETERPARTICIPANTNUMBERINVALID("ConfigureTeleconferenceCmd.badParameterParticipantNumberInvalid"),
	CONFIGURETELECONFERENCECMD_BADPARAMETERPARTICIPANTPININVALID("ConfigureTeleconferenceCmd.badParameterParticipantPINInvalid"),
	CONFIGURETELECONFERENCECMD_BADPARAMETERMODERATORNUMBERINVALID("ConfigureTeleconferenceCmd.badParameterModeratorNumberInvalid"),
	CONFIGURETELECONFERENCECMD_BADPARAMETERMODERATORPININVALID("ConfigureTeleconferenceCmd.badParameterModeratorPINInvalid"),
	CONFIGURETELECONFERENCECMD_BADPARAMETERSESSIONNUMBERORSIPINVALID("ConfigureTeleconferenceCmd.badParameterSessionNumberOrSIPInvalid"),
	CONFIGURETELECONFERENCECMD_BADPARAMETERSESSIONPININVALID("ConfigureTeleconferenceCmd.badParameterSessionPINInvalid"),
	CONNECTIONDIALOGS_CONFIRMCONNECTREANNOUNCE("ConnectionDialogs.confirmConnectReannounce"),
	/**
	 * These keys are the menu and its three commands; the keys after them label the configuration
	 * fields.
	 */
	TELEPHONYMODULE_MENU("TelephonyModule.menu"),
	TELEPHONYMODULE_CONNECT("TelephonyModule.connect"),
	TELEPHONYMODULE_DISCONNECT("TelephonyModule.disconnect"),
	TELEPHONYMODULE_CONFIGURE("TelephonyModule.configure"),
	TELEPHONYMODULE_PARTICIPANTNUMBER("TelephonyModule.participantNumber"),
	TELEPHONYMODULE_PARTICIPANTPIN("TelephonyModule.participantPIN"),
	TELEPHONYMODULE_MODERATORNUMBER("TelephonyModule.moderatorNumber"),
	TELEPHONYMODULE_MODERATORPIN("TelephonyModule.moderatorPIN"),
	TELEPHONYMODULE_SESSIONNUMBERORSIP("TelephonyModule.sessionNumberOrSIP"),
	TELEPHONYMODULE_SESSIONPIN("TelephonyModule.sessionPIN");

	private final String propertyName;

	StringsProperties(String name)
	{
		propertyName = name;
	}

	/**
	 * Returns the bundle key given to the constructor, unchanged.
	 */
	@Override
	public String propName()
	{
		return propertyName;
	}
}
