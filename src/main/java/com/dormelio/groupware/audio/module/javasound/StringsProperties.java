package com.dormelio.groupware.audio.module.javasound;

import com.dormelio.util.PropertiesEnum;

/**
 * Keys of the strings of the Java Sound back end, in {@code Strings.properties} of this package.
 */
public enum StringsProperties implements PropertiesEnum
{
	JSA_INPUT_SELECTION_TEXT("JavaSoundAudioSupport.inputSelectionText"),
	JSA_OUTPUT_SELECTION_TEXT("JavaSoundAudioSupport.outputSelectionText"),
	JSA_REFRESH_BTN_NAME("JavaSoundAudioSupport.refreshBtnName"),
	/** Takes the cause as {0}. */
	JSA_CANT_OPEN_MIC("JavaSoundAudioSupport.cantOpenMic"),
	/** Takes the cause as {0}. */
	JSA_CANT_OPEN_SPKR("JavaSoundAudioSupport.cantOpenSpkr");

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
