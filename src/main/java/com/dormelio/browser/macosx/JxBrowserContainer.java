/*
 * Embeds a JxBrowser instance as a browser pane that is created lazily, on the first call to
 * getComponent or getInitState. When a navigation finishes, the URL is handed to a serializer
 * thread. There, repeats of the last URL are dropped, new URLs are added to the history and
 * listeners get the URL, title and back/forward state. Back and forward requests move the history
 * at once but open the target only after a timer, so a newer request cancels an older pending one.
 * Windows that pages try to open are suppressed through a window manager shared by all instances.
 */
package com.dormelio.browser.macosx;

import com.dormelio.browser.BrowserDebug;
import com.dormelio.browser.BrowserPaneImplAdapter;
import com.dormelio.util.LightweightTimer;
import com.dormelio.util.SerializerThread;
import com.dormelio.util.log.LogSupport;
import com.teamdev.jxbrowser.Browser;
import com.teamdev.jxbrowser.BrowserFactory;
import com.teamdev.jxbrowser.NewWindowContainer;
import com.teamdev.jxbrowser.NewWindowManager;
import com.teamdev.jxbrowser.NewWindowParams;
import com.teamdev.jxbrowser.events.NavigationEvent;
import com.teamdev.jxbrowser.events.NavigationFinishedEvent;
import com.teamdev.jxbrowser.events.NavigationListener;

import java.awt.Component;

public class JxBrowserContainer extends BrowserPaneImplAdapter {

    /**
     * Delay passed to the history timer before a back or forward target is opened.
     */
    private static final int HISTORY_WAIT = 1000;

    private boolean initialized = false;
    private Browser browser = null;
    private NavigationListener jxNavListener;
    private static NewWindowManager jxWindowManager = null;
    /**
     * 0 until init has run, 1 once a browser exists, -1 if creating it threw or returned null.
     */
    private byte state = 0;
    private BrowserHistory history = new BrowserHistory();
    /**
     * Starts empty, so the first finished navigation always counts as new.
     */
    private String lastUrl = "";
    private LightweightTimer historyTimer = null;
    private SerializerThread helperThread = new SerializerThread("Web Tour Serializer");

    /**
     * Sets initialized only on success, so after a failure each later getComponent or getInitState
     * call tries again. The listener is built before the browser so setupNavigationListener has it
     * ready.
     */
    private void init() {
        jxNavListener = new NavigationListener() {
            @Override
            public void navigationStarted(NavigationEvent evt) {
            }

            @Override
            public void navigationFinished(NavigationFinishedEvent evt) {
                final String url = evt.getUrl();

                Runnable doHandleNavFinished = new Runnable() {
                    @Override
                    public void run() {
                        handleNavigateFinished(url);
                    }
                };

                // Passes the work to the serializer so history and listener updates run one at a
                // time, not on the browser's event thread.
                helperThread.invokeLater(doHandleNavFinished);
            }
        };

        try {
            browser = BrowserFactory.createBrowser();
        } catch (Exception e) {
            LogSupport.error(this, "init", "Unable to load browser: " + e.getMessage());
            state = -1;
            return;
        }

        if (browser == null) {
            state = -1;
            return;
        } else {
            state = 1;
        }

        setupNavigationListener();
        setupPopupListener();
        initialized = true;
    }

    /**
     * Installs a shared NewWindowManager that keeps windows opened by page
     * content from being displayed.
     */
    private void setupPopupListener() {
        // The manager is static, so it is created and registered only by the first instance that
        // reaches here; later instances skip the block.
        if (jxWindowManager == null) {
            jxWindowManager = new NewWindowManager() {
                @Override
                public NewWindowContainer evaluateWindow(final NewWindowParams params) {
                    // New windows are never displayed.
                    return NewWindowContainer.NO_DISPLAY;
                }
            };

            browser.getServices().setNewWindowManager(jxWindowManager);
        }
    }

    /**
     * Hooks the navigation listener up to the browser instance.
     */
    private void setupNavigationListener() {
        browser.addNavigationListener(jxNavListener);
    }

    @Override
    public Component getComponent() {
        if (!initialized) {
            init();
        }

        return browser != null ? browser.getComponent() : null;
    }

    @Override
    public void openURL(final String url) {
        if (browser == null) {
            return;
        }
        // Reopening the page already shown only refreshes the listeners, so no navigation is
        // repeated.
        if (url.equals(browser.getCurrentLocation())) {
            updateListeners(url);
        } else {
            helperThread.invokeLater(new Runnable() {
                @Override
                public void run() {
                    browser.navigate(url);
                    // Runs on the helper thread, so waiting for the page to load blocks the
                    // serializer rather than the caller.
                    browser.waitReady();
                }
            });
        }
    }

    private void updateListeners(final String url) {
        helperThread.invokeLater(new Runnable() {
            @Override
            public void run() {
                fireSetCurrentURL(url);
                // The URL also serves as the page title.
                fireSetPageTitle(url);

                if (BrowserDebug.FWD_BACK.show()) {
                    LogSupport.message("History forward[" + history.canGoForward() + "] back[" + history.canGoBack() + "]");
                }

                fireSetBackEnabled(history.canGoBack());
                fireSetFwdEnabled(history.canGoForward());
            }
        });
    }

    @Override
    public void goForward() {
        if (history.canGoForward()) {
            navigateHistory(1);
        }
    }

    @Override
    public void goBack() {
        if (history.canGoBack()) {
            navigateHistory(-1);
        }
    }

    /**
     * With count -1 issued twice within the delay, history.go runs twice, the first timer is
     * cancelled, and only the page two steps back is opened.
     */
    private void navigateHistory(final int count) {
        // cancel any pending history-navigation requests
        if (historyTimer != null) {
            historyTimer.cancel();
            historyTimer = null;
        }

        final String navigateTo = history.go(count);

        // Navigation happens after a delay, so that quick successive
        // history requests replace each other instead of piling up.
        Runnable historyTask = new Runnable() {
            @Override
            public void run() {
                // Both buttons are disabled until the next finished navigation calls
                // updateListeners.
                fireSetFwdEnabled(false);
                fireSetBackEnabled(false);
                openURL(navigateTo);

                if (BrowserDebug.FWD_BACK.show()) {
                    LogSupport.message("History.go(" + navigateTo + ") - " + history);
                }
            }
        };

        historyTimer = new LightweightTimer((byte) 2, historyTask);
        historyTimer.scheduleIn(HISTORY_WAIT);
    }

    @Override
    public void stop() {
        if (browser == null) {
            return;
        }
        // The blank page is only queued on the helper thread, while clearing history and stopping
        // happen right away.
        clearPage();
        clearHistory();
        browser.stop();
    }

    /**
     * Clears the content of the current page
     */
    private void clearPage() {
        openURL("about:blank");
    }

    /**
     * Discards all recorded history
     */
    private void clearHistory() {
        history.clear();
    }

    @Override
    public void dispose() {
    }

    @Override
    public byte getInitState() {
        if (!initialized) {
            init();
        }

        return state;
    }

    @Override
    public boolean hasFrameSupport() {
        return false;
    }

    @Override
    public void openURL(String frame, String url) {
        // The frame name is ignored because frames are not supported.
        openURL(url);
    }

    @Override
    public void repaintContent() {
    }

    @Override
    public boolean isPropertySupported(String prop) {
        return false;
    }

    @Override
    public void setProperty(String prop, Object val) {
    }

    @Override
    public Object getProperty(String prop) {
        return null;
    }

    /**
     * Runs on the helper thread. A URL equal to the last one, for example a reload, leaves history
     * and listeners untouched.
     */
    private void handleNavigateFinished(String url) {
        if (!lastUrl.equals(url)) {
            lastUrl = url;
            history.add(url);
            fireOnNavigate(url);
            updateListeners(url);
        }
    }

}
