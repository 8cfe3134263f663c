package com.dormelio.groupware.whiteboard.module.presentations;

/**
 * Imports presentations through OpenOffice/StarOffice: the same conversion and reading as
 * {@link PowerPointImport}, with the office converter named by {@link #CONVERTER_PROPERTY}.
 */
public class StarOfficeImport extends PowerPointImport
{
	/** The system property that names the office converter command. */
	public static final String CONVERTER_PROPERTY = "com.dormelio.whiteboard.starOfficeConverter";

	/**
	 * Creates the importer (*.odp, *.sxi, *.ppt, *.pptx).
	 */
	public StarOfficeImport()
	{
		super("STAROFFICEIMPORT_", CONVERTER_PROPERTY, "odp", "sxi", "ppt", "pptx");
	}

	/**
	 * @return true if the office converter is installed
	 */
	public static boolean isAvailable()
	{
		return System.getProperty(CONVERTER_PROPERTY) != null;
	}
}
