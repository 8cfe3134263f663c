/*
 * Classifies the host from JVM system properties, read once in the constructor, into integer codes
 * for platform family, operating system, CPU architecture, byte order and OS version numbers. The
 * getters return those codes, and the protected name methods turn them into localized strings. A
 * static two-way table maps file extensions to MIME types and back, and is used by getMimeType and
 * getSuffix through the package helpers. The fields are protected and the lookups go through
 * overridable getters, so a subclass can fill in what this generic version leaves at 0, null or
 * false. The default-app lookups and the launch and open methods return null or false here.
 */
package com.dormelio.platform;

import com.dormelio.util.I18n;
import com.dormelio.util.io.FileSysUtils;
import com.dormelio.util.log.LogSupport;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * This class is the Platform API implementation that is most generic in nature.
 * It can be used on any platform that supports (at least) the Java Platform API.
 * 
 */
@SuppressWarnings("unchecked")
public class GenericPlatform implements PlatformAPI
{
   /**
    * Keyed by extension; MimeToExt is the reverse index, keyed by MIME type. Both are filled only
    * by the static block below and are read afterwards without locking.
    */
   private static HashMap ExtToMime = new HashMap();
   private static HashMap MimeToExt = new HashMap();

   /**
    * Writes both directions with HashMap.put, so a later call replaces an earlier one for the same
    * key. For an extension, the last MIME type registered wins, and for a MIME type, the last
    * extension wins.
    */
   private static void extMap(String ext, String mime)
   {
      ExtToMime.put(ext, mime);
      MimeToExt.put(mime, ext);
   }

   /**
    * Order matters because later entries overwrite earlier ones. asf and asx end up mapped to
    * video/x-ms-asf-plugin, and rm to audio/x-pn-realaudio. In reverse, audio/mpeg gives mp3,
    * video/mpeg gives mpg, image/jpeg gives jpg and video/quicktime gives qt.
    */
   static
   {
      extMap("apf", "image/apf");
      extMap("asf", "video/x-ms-asf");
      extMap("asx", "video/x-ms-asf");
      extMap("asx", "video/x-ms-asf-plugin");
      extMap("asf", "video/x-ms-asf-plugin");
      extMap("avi", "video/x-msvideo");
      extMap("bmp", "image/bmp");
      extMap("cur", "image/cur");
      extMap("gif", "image/gif");
      extMap("ico", "image/ico");
      extMap("jpeg", "image/jpeg");
      extMap("jpg", "image/jpeg");
      extMap("jpg2", "image/jpeg2000");
      extMap("jp2", "image/jpeg2000");
      extMap("mov", "video/quicktime");
      extMap("m4a", "audio/x-m4a");
      extMap("m4b", "audio/x-m4b");
      extMap("m4v", "video/x-m4v");
      extMap("mpe", "video/mpeg");
      extMap("mpeg", "video/mpeg");
      extMap("mpega", "audio/mpeg");
      extMap("mpg", "video/mpeg");
      extMap("mpga", "audio/mpeg");
      extMap("mp2", "audio/mpeg");
      extMap("mp3", "audio/mpeg");
      extMap("mp4", "video/mp4");
      extMap("odp", "application/vnd.sun.xml.impress");
      extMap("pcx", "image/pcx");
      extMap("pct", "image/pict");
      extMap("pbm", "image/x-portable-bitmap");
      extMap("pgm", "image/x-portable-graymap");
      extMap("pnm", "image/x-portable-anymap");
      extMap("ppm", "image/x-portable-pixmap");
      extMap("pict", "image/pict");
      extMap("png", "image/png");
      extMap("psd", "image/psd");
      extMap("qt", "video/quicktime");
      extMap("ra", "audio/x-realaudio");
      extMap("ram", "audio/x-pn-realaudio");
      extMap("rm", "application/vnd.rn-realmedia");
      extMap("rm", "audio/x-pn-realaudio");
      extMap("rpm", "audio/x-pn-realaudio-plugin");
      extMap("swf", "application/x-shockwave-flash");
      extMap("tga", "image/targa");
      extMap("tif", "image/tiff");
      extMap("tiff", "image/tiff");
      extMap("ppt", "application/x-ms-powerpoint");
      extMap("ppts", "application/x-ms-powerpoint");
      extMap("pptx", "application/x-ms-powerpoint");
      extMap("sxi", "application/vnd.sun.xml.impress");
      extMap("wav", "audio/x-wav");
      extMap("wbmp", "image/vnd.wap.wbmp");
      extMap("wma", "audio/x-ms-wma");
      extMap("wmv", "video/x-ms-wmv");
   }

   /**
    * Used by getMemoryStatus and getExtendedMemoryStatus for heap figures.
    */
   private Runtime runtime = Runtime.getRuntime();
   protected final I18n i18n = I18n.create(this, false);
   /**
    * A code of 0 means unknown. The constructor sets platform only to 3, and opSystem only to 250
    * or 300. The other codes handled by the name methods can only come from a subclass.
    */
   protected int platform = 0;
   protected int opSystem = 0;
   protected int version = 0;
   protected int release = 0;
   protected int bugfix = 0;
   protected boolean hasBugFix = false;
   protected String patchLevel = null;
   protected int arch = 0;
   protected int byteOrder = 0;
   protected boolean addressable64 = false;
   protected String details = ""; // Detailed platform information
   protected PlatformApp application = null;

   /**
    * Parses the properties in a fixed order: the version numbers first, then the patch level, OS
    * name, architecture, 64-bit flag and byte order. The order matters because later steps read
    * earlier results, for example Solaris needs version and byte order needs arch.
    */
   public GenericPlatform()
   {
      // Get the OS version numbers and patch level:
      String info = System.getProperty("os.version");
      if (info != null)
      {
         // Splits on dot, dash, underscore, comma, colon and space. For example, "2.6.32-5-amd64"
         // gives version 2, release 6 and bugfix 32, and "5.10" gives version 5, release 10 and no
         // bugfix. A token that is not a number leaves that field at 0, and parsing goes on to the
         // next token.
         StringTokenizer parser = new StringTokenizer(info, ".-_,: ");
         if (parser.hasMoreTokens())
         {
            String val = parser.nextToken();
            try
            {
               version = Integer.parseInt(val);
            }
            catch (NumberFormatException ex)
            {
               version = 0;
            }
         }

         if (parser.hasMoreTokens())
         {
            String val = parser.nextToken();
            try
            {
               release = Integer.parseInt(val);
            }
            catch (NumberFormatException ex)
            {
               release = 0;
            }
         }

         if (parser.hasMoreTokens())
         {
            String val = parser.nextToken();
            try
            {
               bugfix = Integer.parseInt(val);
               // Set only when a third token parses, so getVersionString can tell an explicit
               // bugfix of 0 from a missing one.
               hasBugFix = true;
            }
            catch (NumberFormatException ex)
            {
               bugfix = 0;
            }
         }
      }

      String level = System.getProperty("sun.os.patch.level");
      // An empty patch level, or one equal to "unknown" in any case, is treated as absent, and
      // patchLevel stays null.
      if ((level != null) && !"".equals(level)
            && !"unknown".equalsIgnoreCase(level))
      {
         patchLevel = level;
         if (!(hasBugFix) && (bugfix == 0))
         {
            // No bugfix number in os.version, so take the first numeric
            // token of the patch level instead:
            StringTokenizer parser = new StringTokenizer(level);
            // Splits only on whitespace and takes the first integer token. For "Service Pack 2",
            // bugfix becomes 2, but hasBugFix stays false, so the number is not printed a second
            // time by getVersionString.
            while (parser.hasMoreTokens())
            {
               String val = parser.nextToken();
               try
               {
                  int levelVal = Integer.parseInt(val);
                  bugfix = levelVal;
                  break;
               }
               catch (Throwable throwable)
               {
               }
            }
         }
      }

      // Get the OS description/ID.
      info = System.getProperty("os.name");
      // Only SunOS and Linux are recognized here. SunOS with a version below 5 keeps opSystem 0,
      // and any other OS name leaves both platform and opSystem at 0.
      if (info.equalsIgnoreCase("SunOS"))
      {
         platform = 3; // Unix platform
         if (version >= 5)
         {
            opSystem = 250; // Solaris
         }
      }
      else if (info.equalsIgnoreCase("Linux"))
      {
         platform = 3; // Unix platform
         opSystem = 300; // Linux
      }

      // Get the CPU type:
      info = System.getProperty("os.arch").toLowerCase(Locale.ENGLISH);
      if (info != null)
      {
         // The 32-bit and 64-bit x86 names share code 101, and width is tracked separately in
         // addressable64.
         if (info.equalsIgnoreCase("x86")
               || info.equalsIgnoreCase("i386")
               || info.equalsIgnoreCase("i586")
               || info.equalsIgnoreCase("i686")
               || info.equalsIgnoreCase("x86_64")
               || info.equalsIgnoreCase("amd64"))
         {
            arch = 101; // x86
         }
         else if (info.equalsIgnoreCase("ppc")
               || info.equalsIgnoreCase("ppc64")
               || info.equalsIgnoreCase("powerpc"))
         {
            arch = 102; // PowerPC
         }
         else if (info.startsWith("sparc"))
         {
            arch = 103; // SPARC
         }

         // Only three architecture names imply 64-bit directly. For others, such as 64-bit SPARC,
         // the flag depends on sun.arch.data.model being "64".
         if (info.equalsIgnoreCase("x86_64")
               || info.equalsIgnoreCase("amd64")
               || info.equalsIgnoreCase("ppc64"))
         {
            addressable64 = true;
         }
         else
         {
            String archModel = System.getProperty("sun.arch.data.model");
            if ((archModel != null) && "64".equals(archModel))
            {
               addressable64 = true;
            }
         }
      }

      // Get the byte order...
      info = System.getProperty("sun.cpu.endian");
      // Without sun.cpu.endian, the byte order is inferred from the architecture code: x86 is
      // little endian (602), PowerPC and SPARC are big endian (601), and anything else is 0.
      if (info == null)
      {
         if (arch == 101)
         {
            byteOrder = 602; // little endian
         }
         else if ((arch == 102) || (arch == 103))
         {
            byteOrder = 601; // big endian
         }
         else
         {
            byteOrder = 0; // unknown
         }
      }
      else
      {
         info = info.toLowerCase(Locale.ENGLISH);
         if ("little".equals(info))
         {
            byteOrder = 602;
         }
         else if ("big".equals(info))
         {
            byteOrder = 601;
         }
         else
         {
            byteOrder = 0;
         }
      }

      // Logs the raw property values rather than the parsed codes, which helps to compare the two
      // when classification looks wrong.
      if (PlatformDebug.GENERAL.show())
         LogSupport.message(this, "<init>",
               "Initialized Platform data for os=" + System.getProperty("os.name")
                     + " version=" + System.getProperty("os.version")
                     + " patch=" + System.getProperty("sun.os.patch.level")
                     + " arch=" + System.getProperty("os.arch")
                     + " byteOrder=" + System.getProperty("sun.cpu.endian"));
   }

   /**
    * Goes through getPlatform rather than the field, so an overriding getPlatform also changes the
    * code. Platforms 1 to 3 give DW, DM and DL, and anything else gives D?.
    */
   @Override
   public String getDeviceCode()
   {
      switch (getPlatform())
      {
      case 1:
         return "DW";

      case 2:
         return "DM";

      case 3:
         return "DL";

      default:
         return "D?";
      }
   }

   @Override
   public int getPlatform()
   {
      return platform;
   }

   @Override
   public int getOS()
   {
      return opSystem;
   }

   @Override
   public int getArch()
   {
      return arch;
   }

   @Override
   public int getByteOrder()
   {
      return byteOrder;
   }

   /**
    * Each no-argument name getter passes the current code to the matching protected int overload
    * below.
    */
   @Override
   public String getPlatformName()
   {
      return getPlatformName(getPlatform());
   }

   @Override
   public String getArchName()
   {
      return getArchName(getArch());
   }

   @Override
   public String getOSName()
   {
      return getOSName(getOS());
   }

   @Override
   public boolean is64BitAddressable()
   {
      return addressable64;
   }

   @Override
   public int getVersion()
   {
      return version;
   }

   @Override
   public int getRelease()
   {
      return release;
   }

   @Override
   public int getBugfix()
   {
      return bugfix;
   }

   @Override
   public String getPatch()
   {
      return patchLevel;
   }

   /**
    * Always prints version and release. For example, version 2, release 6 and bugfix 32 give
    * "2.6.32". Version 5, release 1 and patch level "Service Pack 2" give "5.1 Service Pack 2",
    * with no bugfix because hasBugFix is false.
    */
   @Override
   public String getVersionString()
   {
      String result = version + "." + release;
      if (hasBugFix)
         result += "." + bugfix;
      if (patchLevel != null)
         result += " " + patchLevel;
      return result;
   }

   /**
    * When the OS or architecture code is 0, the raw os.name or os.arch value is added in
    * parentheses, so the output stays informative on unrecognized systems. The local arch hides
    * the field.
    */
   @Override
   public String getInfo()
   {
      StringBuffer result = new StringBuffer(64);
      int os = getOS();
      int arch = getArch();
      result.append(getOSName(os));
      if (os == 0)
         result.append(" (" + System.getProperty("os.name", "N/A") + ")");
      result.append(" " + getVersionString());
      result.append(" " + getArchName(arch));
      if (arch == 0)
         result.append(" (" + System.getProperty("os.arch", "N/A") + ")");
      if (is64BitAddressable())
         result.append(" 64-bit");
      return result.toString();
   }

   /**
    * Returns "" unless a subclass assigns details.
    */
   @Override
   public String getDetailedInfo()
   {
      return details;
   }

   /**
    * Adds each optional Java property only when it is present. Only the version falls back to
    * "???".
    */
   @Override
   public String getJavaInfo()
   {
      StringBuffer result = new StringBuffer(64);
      result.append("Java " + System.getProperty("java.version", "???")); // Java
                                                                          // RTE
                                                                          // version
      if (is64BitAddressable())
         result.append(" 64-bit");
      String vendor = System.getProperty("java.vendor");
      if (vendor != null)
         result.append(" " + vendor);
      String jre = System.getProperty("java.runtime.version");
      if (jre != null)
         result.append(" JRE=" + jre);
      String jvm = System.getProperty("java.vm.version");
      if (jvm != null)
         result.append(" JVM=" + jvm);
      String jc = System.getProperty("java.compiler");
      if (jc != null)
         result.append(" JITC=" + jc);
      String jws = System.getProperty("javawebstart.version");
      if (jws != null)
         result.append(" JWS=" + jws);
      return result.toString();
   }

   /**
    * Returns -1 if the processor count cannot be obtained, so callers must handle a non-positive
    * result.
    */
   @Override
   public int getCPUCount()
   {
      try
      {
         return Runtime.getRuntime().availableProcessors();
      }
      catch (Throwable t)
      {
         return -1;
      }
   }

   /**
    * Always -1, whatever the index.
    */
   @Override
   public long getCPUFrequency(int index)
   {
      return -1; // No access in underlying JRE/JVM
   }

   @Override
   public void setApplication(PlatformApp app)
   {
      application = app;
   }

   @Override
   public void applicationInit()
   {
   }

   /**
    * Rejects directories with an unchecked exception. For plain files, only the name is used, and
    * the file content is never read.
    */
   @Override
   public String getMimeType(File f)
   {
      if (f.isDirectory())
      {
         throw new RuntimeException("Attempted to use directory " + f
               + " as a file.");
      }

      return getMimeTypeInternal(f.getName());
   }

   @Override
   public String getMimeType(String name)
   {
      return getMimeTypeInternal(name);
   }

   /**
    * Returns "" for an unregistered MIME type. The argument must not be null, because the helper
    * lowercases it.
    */
   @Override
   public String getSuffix(String mime)
   {
      return getExtensionFromMimeInternal(mime);
   }

   /**
    * Uses user.home, then falls back to user.dir and finally to "/".
    */
   @Override
   public File getDefaultDir()
   {
      File f = null;
      String home = System.getProperty("user.home",
            System.getProperty("user.dir", "/"));
      if (home != null)
         f = new File(home);
      return f;
   }

   /**
    * Tries java.io.tmpdir first. Without it, creates and uses .tmpdir under user.home, and as a
    * last resort /tmp. mkdirs failure is not checked, so the returned directory may not exist.
    */
   @Override
   public File getTempDir()
   {
      String prop = System.getProperty("java.io.tmpdir");
      if (prop != null)
      {
         return new File(prop);
      }

      prop = System.getProperty("user.home");
      if (prop != null)
      {
         File f = new File(prop, ".tmpdir");
         f.mkdirs();
         return f;
      }

      File f = new File("/tmp");
      f.mkdirs();
      return f;
   }

   /**
    * Returns null only when user.home is not set.
    */
   @Override
   public File getPreferencesDir()
   {
      String prop = System.getProperty("user.home");
      if (prop != null)
      {
         return new File(prop);
      }

      return null;
   }

   /**
    * Same fallback chain as getDefaultDir.
    */
   @Override
   public File getLogRelPathRoot()
   {
      File f = null;
      String home = System.getProperty("user.home",
            System.getProperty("user.dir", "/"));
      if (home != null)
         f = new File(home);
      return f;
   }

   @Override
   public String getNativePath(File path)
   {
      // Null is rejected here so that the generic version fails the same way a platform-specific
      // conversion would.
      if (path == null)
      {
         throw new IllegalArgumentException(
               "Cannot make native path from null File object.");
      }

      return path.toString();
   }

   @Override
   public String getNativePath(String path)
   {
      if (path == null)
      {
         throw new IllegalArgumentException(
               "Cannot make native path from null String object.");
      }

      return path;
   }

   /**
    * Returns the name unchanged whatever visible is.
    */
   @Override
   public String cleanFilename(String filename, boolean visible)
   {
      return filename;
   }

   @Override
   public String filterFilename(String filename)
   {
      return filename;
   }

   /**
    * percent is a fraction, not a value from 0 to 100. For example, 64 MB used of 256 MB total
    * gives 0.25. Scaling and layout are left to the localized format string.
    */
   @Override
   public String getMemoryStatus()
   {
      long totalMem = runtime.totalMemory();
      long freeMem = runtime.freeMemory();
      long usedMem = totalMem - freeMem;
      double percent = (double) usedMem / totalMem;
      return i18n.getString(StringsProperties.GENERICPLATFORM_MEMORYDISPLAY, new Double(
            percent), new Long(usedMem), new Long(totalMem));
   }

   @Override
   public String getExtendedMemoryStatus()
   {
      // The jnlpx.heapsize property is shown as "unknown" when absent.
      String heapsize = System.getProperty("jnlpx.heapsize");
      if (heapsize == null)
         heapsize = "unknown";

      Number max = null;
      try
      {
         // Calls maxMemory by reflection. Any failure there is reported as -1 rather than thrown.
         Method getMax = runtime.getClass().getMethod("maxMemory");
         max = (Number) getMax.invoke(runtime);
      }
      catch (Throwable ignored)
      {
         max = new Integer(-1);
      }

      return i18n.getString(StringsProperties.GENERICPLATFORM_EXTENDEDMEMORYDISPLAY,
            getMemoryStatus(), max, heapsize);
   }

   @Override
   public int usingScreenReader()
   {
      // Returns 1 only when the debug flag asks for it, and -1 otherwise.
      if (PlatformDebug.PRETEND_USING_SCREEN_READER.isEnabled())
         return 1;
      return -1;
   }

   @Override
   public File findAppByMIME(String mimeType)
   {
      return null;
   }

   @Override
   public File findAppByExtension(String extension)
   {
      return null;
   }

   @Override
   public File findAppByReference(String appRef)
   {
      // Treats the reference as a file path and returns it only if something exists there,
      // otherwise null.
      File app = new File(appRef);
      return app.exists() ? app : null;
   }

   @Override
   public boolean launchApp(File app)
   {
      return false;
   }

   @Override
   public boolean launchApp(File app, File document)
   {
      return false;
   }

   @Override
   public boolean openFile(File file)
   {
      return false;
   }

   // Package helpers:
   String getMimeTypeInternal(String name)
   {
      // Only the lowercased extension is looked up. For example, "Photo.JPG" gives "jpg" and then
      // image/jpeg. A name with no extension, or an unregistered one, gets
      // application/octet-stream, so the result is never null.
      String ext = FileSysUtils.getExtensionString(name);
      String mime = null;
      if (ext != null)
      {
         ext = ext.toLowerCase(Locale.ENGLISH);
         mime = (String) ExtToMime.get(ext);
         if (mime != null)
            return mime;
      }
      return "application/octet-stream"; // fall back if we can't find an
                                         // appropriate mime type
   }

   String getExtensionFromMimeInternal(String mime)
   {
      String ext;
      // Lowercases before lookup because all keys in the table are lowercase. The result is the
      // last extension registered for that type.
      mime = mime.toLowerCase(Locale.ENGLISH);
      ext = (String) MimeToExt.get(mime);
      if (ext != null)
         return ext;
      else
         return "";
   }

   /**
    * Retrieves the current time in milliseconds since the epoch.
    * 
    * @return the current time in milliseconds since the epoch.
    * @see PlatformAPI#currentTimeMillis()
    */
   @Override
   public long currentTimeMillis()
   {
      return System.currentTimeMillis();
   }

   /**
    * Only code 3 is produced by this class. Codes 1 and 2 come from subclasses, and 0 or any
    * unknown value gets the generic name.
    */
   protected String getPlatformName(int plat)
   {
      String result = null;
      switch (plat)
      {
      case 1:
         result = i18n.getString(StringsProperties.GENERICPLATFORM_WINPLATFORMNAME);
         break;

      case 2:
         result = i18n.getString(StringsProperties.GENERICPLATFORM_MACPLATFORMNAME);
         break;

      case 3:
         result = i18n.getString(StringsProperties.GENERICPLATFORM_UNIXPLATFORMNAME);
         break;

      default:
         result = i18n.getString(StringsProperties.GENERICPLATFORM_GENERICPLATFORMNAME);
         break;
      }
      return result;
   }

   /**
    * Codes 101 to 103 match the constructor's x86, PowerPC and SPARC classification. Anything else
    * gets the generic architecture name.
    */
   protected String getArchName(int arch)
   {
      String result = null;
      switch (arch)
      {
      case 101:
         result = i18n.getString(StringsProperties.GENERICPLATFORM_X86ARCHNAME);
         break;

      case 102:
         result = i18n.getString(StringsProperties.GENERICPLATFORM_PPCARCHNAME);
         break;

      case 103:
         result = i18n.getString(StringsProperties.GENERICPLATFORM_SPARCARCHNAME);
         break;

      default:
         result = i18n.getString(StringsProperties.GENERICPLATFORM_GENERICARCHNAME);
         break;
      }
      return result;
   }

   /**
    * Codes 250 and 300 are set by the constructor. Codes 202 and 400 to 407 are only named here
    * for subclasses to use, and 0 gives the generic OS name.
    */
   protected String getOSName(int os)
   {
      String result = null;
      switch (os)
      {
      case 202:
         result = i18n.getString(StringsProperties.GENERICPLATFORM_MACXOS);
         break;

      case 250:
         result = i18n.getString(StringsProperties.GENERICPLATFORM_SOLARISOS);
         break;

      case 300:
         result = i18n.getString(StringsProperties.GENERICPLATFORM_LINUXOS);
         break;

      case 400:
         result = i18n.getString(StringsProperties.GENERICPLATFORM_WIN95OS);
         break;

      case 401:
         result = i18n.getString(StringsProperties.GENERICPLATFORM_WIN98OS);
         break;

      case 402:
         result = i18n.getString(StringsProperties.GENERICPLATFORM_WINMEOS);
         break;

      case 403:
         result = i18n.getString(StringsProperties.GENERICPLATFORM_WINNTOS);
         break;

      case 404:
         result = i18n.getString(StringsProperties.GENERICPLATFORM_WIN2KOS);
         break;

      case 405:
         result = i18n.getString(StringsProperties.GENERICPLATFORM_WINXPOS);
         break;

      case 406:
         result = i18n.getString(StringsProperties.GENERICPLATFORM_WINVISTAOS);
         break;

      case 407:
         result = i18n.getString(StringsProperties.GENERICPLATFORM_WIN7OS);
         break;

      default:
         result = i18n.getString(StringsProperties.GENERICPLATFORM_GENERICOS);
         break;
      }
      return result;
   }
}
