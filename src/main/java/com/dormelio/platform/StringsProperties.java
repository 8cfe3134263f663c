/*
 * Gives each platform text a fixed key in the package's Strings bundle. I18n.getString passes
 * propName() to the bundles in order, formats the first text found, and shows the key itself when
 * no bundle has it.
 */
package com.dormelio.platform;

import com.dormelio.util.PropertiesEnum;

/**
 * Keys of the platform package's {@code Strings} bundle, in the form SimpleClassName.symbol.
 */
public enum StringsProperties implements PropertiesEnum
{
	/**
	 * Each constant is its key in upper case with the dot replaced by an underscore, so a new key
	 * GenericPlatform.fooName becomes GENERICPLATFORM_FOONAME.
	 */
	GENERICPLATFORM_MEMORYDISPLAY("GenericPlatform.memoryDisplay"),
	GENERICPLATFORM_EXTENDEDMEMORYDISPLAY("GenericPlatform.extendedMemoryDisplay"),
	GENERICPLATFORM_WINPLATFORMNAME("GenericPlatform.winPlatformName"),
	GENERICPLATFORM_MACPLATFORMNAME("GenericPlatform.macPlatformName"),
	GENERICPLATFORM_UNIXPLATFORMNAME("GenericPlatform.unixPlatformName"),
	GENERICPLATFORM_GENERICPLATFORMNAME("GenericPlatform.genericPlatformName"),
	GENERICPLATFORM_X86ARCHNAME("GenericPlatform.x86ArchName"),
	GENERICPLATFORM_PPCARCHNAME("GenericPlatform.ppcArchName"),
	GENERICPLATFORM_SPARCARCHNAME("GenericPlatform.sparcArchName"),
	GENERICPLATFORM_GENERICARCHNAME("GenericPlatform.genericArchName"),
	GENERICPLATFORM_MACXOS("GenericPlatform.macXOS"),
	GENERICPLATFORM_SOLARISOS("GenericPlatform.solarisOS"),
	GENERICPLATFORM_LINUXOS("GenericPlatform.linuxOS"),
	/**
	 * Listed in the same order as Windows OS codes 400 to 407.
	 */
	GENERICPLATFORM_WIN95OS("GenericPlatform.win95OS"),
	GENERICPLATFORM_WIN98OS("GenericPlatform.win98OS"),
	GENERICPLATFORM_WINMEOS("GenericPlatform.winMeOS"),
	GENERICPLATFORM_WINNTOS("GenericPlatform.winNTOS"),
	GENERICPLATFORM_WIN2KOS("GenericPlatform.win2kOS"),
	GENERICPLATFORM_WINXPOS("GenericPlatform.winXPOS"),
	GENERICPLATFORM_WINVISTAOS("GenericPlatform.winVistaOS"),
	GENERICPLATFORM_WIN7OS("GenericPlatform.win7OS"),
	GENERICPLATFORM_GENERICOS("GenericPlatform.genericOS");

	/** The name of the property in the resource bundle */
	private final String propertyName;

	private StringsProperties(String propName)
	{
		propertyName = propName;
	}

	/**
	 * @return the key of this constant in the bundle
	 */
	public String propName()
	{
		// Looked up exactly as written, so a misspelled key shows as this raw text instead of
		// raising an error.
		return propertyName;
	}
}
