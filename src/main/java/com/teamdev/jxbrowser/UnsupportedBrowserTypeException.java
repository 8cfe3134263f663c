/*
 * Runtime exception that keeps the BrowserType whose request failed, next to a message and an
 * optional cause; getType returns whatever type either constructor was given.
 */
package com.teamdev.jxbrowser;

/**
 * Thrown to indicate that a browser of the requested type is not supported.
 *
 */
public class UnsupportedBrowserTypeException extends RuntimeException {

  private final BrowserType browserType;

  public UnsupportedBrowserTypeException(BrowserType browserType,
                                         String message) {
    super(message);
    this.browserType = browserType;
  }

  public UnsupportedBrowserTypeException(BrowserType browserType,
                                         String errorMessage,
                                         Throwable cause) {
    super(errorMessage, cause);
    this.browserType = browserType;
  }

  public BrowserType getType() {
    return browserType;
  }
}
