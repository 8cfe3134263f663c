package com.teamdev.jxbrowser;

import com.jniwrapper.PlatformContext;

/**
 * JxBrowser APIs call this class for getting runtime information about the user
 * environment.
 */
public class Environment {

  /**
   * Created eagerly at class load; there is only this one instance.
   */
  private static final Environment INSTANCE = new Environment();

  public static Environment getInstance() {
    return INSTANCE;
  }

  private Environment() {
  }

  /**
   * Returns full information about the user environment.
   *
   * @return info about the user environment
   */
  public String getInfo() {
    StringBuilder info = new StringBuilder();
    // A missing property is appended as the text "null".
    info.append(System.getProperty("os.name"));
    info.append(", ").append(System.getProperty("os.version"));
    if (PlatformContext.isWindows()) {
      info.append(", ").append(System.getProperty("sun.os.patch.level"));
    }
    info.append(", CPU arch: ").append(System.getProperty("os.arch"));
    info.append(", Java ");
    info.append(System.getProperty("java.vm.vendor"));
    info.append(" ").append(System.getProperty("java.version"));
    // Gives for example "64" followed by "-bit".
    info.append(", ").append(System.getProperty("sun.arch.data.model"));
    info.append("-bit");
    return info.toString();
  }

  /**
   * Returns true if the used Java specification version is 1.7.
   *
   * @return true if the used JRE is 1.7
   */
  public static boolean isJDK7() {
    // Exact float equality holds because the property text "1.7" parses to the same value as the
    // literal 1.7f; the Float is unboxed for ==.
    return getSpecificationVersion() == 1.7f;
  }

  /**
   * Returns true if the used Java specification version is 1.6.
   * @return true if the used JRE is 1.6
   */
  public static boolean isJDK6() {
    return getSpecificationVersion() == 1.6f;
  }

  /**
   * Returns true if the used Java specification version is 1.5.
   * @return true if the used JRE is 1.5
   */
  public static boolean isJDK5() {
    return getSpecificationVersion() == 1.5f;
  }

  /**
   * Throws NumberFormatException if the property is not a decimal number, and NullPointerException
   * if it is absent.
   */
  private static Float getSpecificationVersion() {
    return Float.valueOf(System.getProperty("java.specification.version"));
  }
}
