package com.teamdev.jxbrowser;

import com.jniwrapper.PlatformContext;

import java.lang.reflect.Field;

/**
 * This class represents the browser type that hosts inside the
 * {@link com.teamdev.jxbrowser.BrowserView} component. Use the {@link BrowserFactory} factory to
 * create a browser of the specified type.
 *
 */
// CS:OFF: JavadocVariable FOOTER
public abstract class BrowserType {

  /**
   * Each constant is never null: create() returns an UnsupportedBrowserType when the class cannot
   * be loaded or built, so callers test isSupported() rather than null.
   */
  public final static BrowserType IE;
  public final static BrowserType Mozilla;

  public final static BrowserType Mozilla15;

  public final static BrowserType Safari;
  // CS:ON: JavadocVariable

  static {
    // Engine classes are loaded by name, so this class needs none of the engine packages at
    // compile time; an engine absent at runtime yields the unsupported marker.
    IE = create("com.teamdev.jxbrowser.ie.IEBrowserType");
    Mozilla = create("com.teamdev.jxbrowser.mozilla.MozillaBrowserType");
    // Mozilla and Mozilla15 use classes with the same simple name in different packages.
    Mozilla15 = create("com.teamdev.jxbrowser.mozilla15.MozillaBrowserType");
    Safari = create("com.teamdev.jxbrowser.safari.SafariBrowserType");
  }

  /**
   * create() uses getConstructor(), which finds only public constructors, so each engine subclass
   * needs a public no-arg constructor.
   */
  protected BrowserType() {
  }

  /**
   * Returns whether this browser type is supported or not.
   *
   * @return <code>true</code> if a browser of this type is supported on the current platform;
   * <code>false</code> - otherwise.
   */
  public abstract boolean isSupported();

  /**
   * Returns the browser type name.
   *
   * @return name of the browser.
   */
  public abstract String getName();

  /**
   * Returns platform-specific browser type. Internet Explorer will be used for windows platform.
   * Mozilla - for Linux platform. Safari - for Mac OS.
   *
   * @return the platform-specific browser type.
   */
  public static BrowserType getPlatformSpecificBrowser() {
    // An OS matching none of these checks falls back to the cross-platform browser, which may
    // itself be unsupported.
    if (PlatformContext.isWindows()) {
      return IE;
    } else if (PlatformContext.isLinux()) {
      return Mozilla;
    } else if (PlatformContext.isMacOS()) {
      return Safari;
    } else {
      return getCrossPlatformBrowser();
    }
  }

  /**
   * Returns the default cross-platform browser.
   *
   * @return default cross-platform browser
   */
  public static BrowserType getCrossPlatformBrowser() {
    return Mozilla;
  }

  /**
   * Any Exception (class not found, not a BrowserType subclass, no public no-arg constructor,
   * constructor threw) yields an unsupported marker; Errors raised while loading are not caught.
   */
  public static BrowserType create(String className) {
    try {
      Class<?> clazz = Class.forName(className);
      Class<? extends BrowserType> subclass = clazz.asSubclass(BrowserType.class);
      return subclass.getConstructor().newInstance();
    } catch (Exception e) {
      // Each failure builds a new instance, so two unsupported constants are distinct objects.
      return new UnsupportedBrowserType();
    }
  }

  /**
   * {@inheritDoc}
   */
  public String toString() {
    return getName();
  }

  /**
   * Returns the enum constant of this type with the specified name.<br>The string must match
   * <i>exactly</i> an identifier used to declare an enum constant of this type. (Extraneous
   * whitespace characters are not permitted.)
   *
   * @param name name to be identified
   * @return corresponding BrowserType or exception
   */
  public static BrowserType valueOf(String name) {
    if (name == null) {
      throw new IllegalArgumentException("Name is null.");
    }

    // Matches the Java field name ("IE", "Mozilla15"), not getName(). Every declared field must be
    // a static BrowserType: field.get(null) on an instance field throws NullPointerException, and
    // another type fails the cast.
    Field[] fields = BrowserType.class.getDeclaredFields();
    for (Field field : fields) {
      String constantName = field.getName();
      if (constantName.equals(name)) {
        try {
          return (BrowserType)field.get(null);
        } catch (IllegalAccessException e) {
          throw new RuntimeException(e);
        }
      }
    }
    throw new IllegalArgumentException("No constant with the '" + name + "' name");
  }

  /**
   * Returns an array containing the constants of this enum type, in the order they're declared.
   * This method may be used to iterate over the constants as follows:
   * <pre>
   *     for (BrowserType c : BrowserType.values())
   *         System.out.println(c);
   * </pre>
   *
   * @return an array of BrowserType
   */
  public static BrowserType[] values() {
    Field[] fields = BrowserType.class.getDeclaredFields();
    // One slot per declared field; unsupported markers are included, so filter with isSupported()
    // where needed.
    BrowserType[] result = new BrowserType[fields.length];
    for (int i = 0; i < fields.length; i++) {
      Field field = fields[i];
      try {
        result[i] = (BrowserType)field.get(null);
      } catch (IllegalAccessException e) {
        throw new RuntimeException(e);
      }
    }
    return result;
  }
}
// CS:ON: FOOTER
