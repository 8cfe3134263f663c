package com.dormelio.platform;

import java.io.File;

/**
 * Facts and services of the machine the program runs on. One implementation is made per
 * platform and reached through the static {@link Platform} facade.
 * <p>
 * Codes: platform 1 Windows, 2 Mac, 3 Unix; OS 202 Mac OS X, 250 Solaris, 300 Linux, 400-407
 * Windows 95 to 7; arch 101 x86, 102 PowerPC, 103 SPARC; byte order 601 big, 602 little endian;
 * 0 is unknown throughout.
 */
public interface PlatformAPI
{
	/** @return the two-letter device code of the platform, such as "DL" */
	String getDeviceCode();

	/** @return the platform code */
	int getPlatform();

	/** @return the operating system code */
	int getOS();

	/** @return the CPU architecture code */
	int getArch();

	/** @return the byte order code */
	int getByteOrder();

	/** @return the localized platform name */
	String getPlatformName();

	/** @return the localized architecture name */
	String getArchName();

	/** @return the localized operating system name */
	String getOSName();

	/** @return true on a 64-bit address space */
	boolean is64BitAddressable();

	/** @return the OS major version */
	int getVersion();

	/** @return the OS release (minor version) */
	int getRelease();

	/** @return the OS bugfix number */
	int getBugfix();

	/** @return the OS patch level, or null */
	String getPatch();

	/** @return the OS version as text */
	String getVersionString();

	/** @return a one-line description of OS, version and arch */
	String getInfo();

	/** @return detailed platform information */
	String getDetailedInfo();

	/** @return a one-line description of the Java runtime */
	String getJavaInfo();

	/** @return the number of CPUs, negative when unknown */
	int getCPUCount();

	/**
	 * @param index the CPU index
	 * @return the CPU frequency, negative when unknown
	 */
	long getCPUFrequency(int index);

	/**
	 * Registers the running application with the platform.
	 *
	 * @param app the application
	 */
	void setApplication(PlatformApp app);

	/** Platform set-up once the application is registered. */
	void applicationInit();

	/**
	 * @param f a file (not a directory)
	 * @return the MIME type from the file's name
	 */
	String getMimeType(File f);

	/**
	 * @param name a file name
	 * @return the MIME type from the name's extension
	 */
	String getMimeType(String name);

	/**
	 * @param mime a MIME type
	 * @return the file extension for the type, without the dot
	 */
	String getSuffix(String mime);

	/** @return the user's default directory */
	File getDefaultDir();

	/** @return the directory for temporary files */
	File getTempDir();

	/** @return the directory for preferences */
	File getPreferencesDir();

	/** @return the root of relative log paths */
	File getLogRelPathRoot();

	/**
	 * @param path a path
	 * @return the path in the platform's native form
	 */
	String getNativePath(File path);

	/**
	 * @param path a path
	 * @return the path in the platform's native form
	 */
	String getNativePath(String path);

	/**
	 * @param filename a file name
	 * @param visible whether the file is to be visible
	 * @return the name made valid for the platform
	 */
	String cleanFilename(String filename, boolean visible);

	/**
	 * @param filename a file name
	 * @return the name with characters the platform forbids filtered out
	 */
	String filterFilename(String filename);

	/** @return the localized memory use report */
	String getMemoryStatus();

	/** @return the localized memory report with maximum and heap setting */
	String getExtendedMemoryStatus();

	/** @return 1 if a screen reader is in use, 0 if not, -1 if unknown */
	int usingScreenReader();

	/**
	 * @param mimeType a MIME type
	 * @return the application that opens the type, or null
	 */
	File findAppByMIME(String mimeType);

	/**
	 * @param extension a file extension
	 * @return the application that opens the extension, or null
	 */
	File findAppByExtension(String extension);

	/**
	 * @param appRef a reference to an application
	 * @return the application, or null
	 */
	File findAppByReference(String appRef);

	/**
	 * @param app the application
	 * @return true if it was launched
	 */
	boolean launchApp(File app);

	/**
	 * @param app the application
	 * @param document the document to open with it
	 * @return true if it was launched
	 */
	boolean launchApp(File app, File document);

	/**
	 * @param file the file
	 * @return true if it was opened with its application
	 */
	boolean openFile(File file);

	/** @return the current time in milliseconds since the epoch */
	long currentTimeMillis();
}
