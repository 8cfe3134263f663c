package com.teamdev.jxbrowser;

/**
 * Used as a marker of unsupported browser types.
 *
 */
public class UnsupportedBrowserType extends BrowserType {
  /**
   * {@inheritDoc}
   */
  public boolean isSupported() {
    // Always false, so BrowserType constants whose engine failed to load report unsupported.
    return false;
  }

  /**
   * {@inheritDoc}
   */
  public String getName() {
    return "Unsupported browser type";
  }
}
