/*
 * Ties each string and image resource used by this package to the key it is looked up under
 * through PropertiesEnum. Each constant stores its key, and propName returns it, falling back to
 * the constant's own name when no key was given.
 */
package com.dormelio.groupware.audio.module.macosx;

import com.dormelio.util.PropertiesEnum;

/**
 * This enumeration connects the strings used in this package to the
 * i18n support provided by PropertiesEnum.
 */
public enum StringsProperties implements PropertiesEnum
{
	AUDIOINPUTSELECTIONPANEL_USEDEFAULTBTNNAME("AudioInputSelectionPanel.useDefaultBtnName"),
	AUDIOINPUTSELECTIONPANEL_SELECTFAILEDTITLE("AudioInputSelectionPanel.selectFailedTitle"),
	AUDIOINPUTSELECTIONPANEL_SELECTFAILEDMSG("AudioInputSelectionPanel.selectFailedMsg"),
	AUDIOINPUTSELECTIONPANEL_FIREWIREICON("AudioInputSelectionPanel.firewireIcon"),
	AUDIOINPUTSELECTIONPANEL_USBICON("AudioInputSelectionPanel.USBIcon"),
	AUDIOINPUTSELECTIONPANEL_BLUETOOTHICON("AudioInputSelectionPanel.bluetoothIcon"),
	MACOSXAUDIOSUPPORT_OUTPUTSELECTMESSAGE("MacOSXAudioSupport.outputSelectMessage"),
	MACOSXAUDIOSUPPORT_INPUTSELECTMESSAGE("MacOSXAudioSupport.inputSelectMessage"),
	MACOSXAUDIOSUPPORT_OUTPUTSELECTPREFSBTNICON("MacOSXAudioSupport.outputSelectPrefsBtnIcon"),
	MACOSXAUDIOSUPPORT_OUTPUTSELECTPREFSBTNNAME("MacOSXAudioSupport.outputSelectPrefsBtnName"),
	MACOSXAUDIOSUPPORT_OUTPUTSELECTPREFSBTNDESC("MacOSXAudioSupport.outputSelectPrefsBtnDesc");

	private String propertyName;

	/**
	 * Leaves propertyName null, so propName falls back to name().
	 */
	StringsProperties()
	{
	}

	StringsProperties(String propName)
	{
		propertyName = propName;
	}

	public String propName()
	{
		// Every listed constant passes a key, so each returns its dotted key, such as
		// "AudioInputSelectionPanel.USBIcon".
		return (propertyName == null) ? name() : propertyName;
	}

}
