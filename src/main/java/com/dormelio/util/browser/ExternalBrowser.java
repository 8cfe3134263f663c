package com.dormelio.util.browser;

import java.io.IOException;

/**
 * Provides methods for determining if an external browser application is
 * available and for launching it from within a java application.
 */
public interface ExternalBrowser {

    /**
     * Returns a boolean value indicating whether this external browser instance
     * would be available in the current runtime environment.
     *
     * @return boolean true if and only if this external browser instance can be
     * successfully launched by calling the launch() method.
     */
    public boolean isAvailable();

    /**
     * Launches an external browser process pointed at the specified url.
     *
     * @param url the URL that the browser should be pointed at.
     * @throws java.io.IOException if there was a problem launching the
     * external browser process.
     */
    public void launch(String url) throws IOException;
}
