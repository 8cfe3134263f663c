/*
 * Implements BrowserEngine so that each of its methods, whatever its return type, throws
 * IllegalStateException with the same message and never returns a value. The exception is
 * unchecked, so the methods need no throws clauses, and a caller that catches only checked
 * exceptions such as EventException will not intercept it. The class has no fields and no
 * constructor logic, so every instance behaves the same.
 */
package com.teamdev.jxbrowser.webkit;

import com.teamdev.jxbrowser.webkit.event.BrowserListener;
import com.teamdev.jxbrowser.webkit.webkit.WebPreferences;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventException;
import org.w3c.dom.events.EventListener;

/**
 * This class represents the engine of a disposed browser; every operation fails.
 *
 */
public class DeadEngine implements BrowserEngine {
    /**
     * All four navigate overloads fail in the same way, whatever url, title, flag or load flags
     * are passed.
     */
    public void navigate(String url) {
        throw new IllegalStateException("Browser is already disposed");
    }

    public void navigate(String url, String title) {
        throw new IllegalStateException("Browser is already disposed");
    }

    public void navigate(String url, String title, int loadFlags) {
        throw new IllegalStateException("Browser is already disposed");
    }

    /**
     * No script runs and no result string is returned, not even null.
     */
    public String executeScript(String jsExpression) {
        throw new IllegalStateException("Browser is already disposed");
    }

    public String getLocationURL() {
        throw new IllegalStateException("Browser is already disposed");
    }

    public void setHTML(String html, String baseURL) {
        throw new IllegalStateException("Browser is already disposed");
    }

    public String getHTML() {
        throw new IllegalStateException("Browser is already disposed");
    }

    public String getTextContent() {
        throw new IllegalStateException("Browser is already disposed");
    }

    public void stop() {
        throw new IllegalStateException("Browser is already disposed");
    }

    public void reload() {
        throw new IllegalStateException("Browser is already disposed");
    }

    public void goBack() {
        throw new IllegalStateException("Browser is already disposed");
    }

    public void goForward() {
        throw new IllegalStateException("Browser is already disposed");
    }

    /**
     * This throws instead of answering false, and canGoForward does the same, so code that polls
     * navigation state must stop calling these once this engine is in place.
     */
    public boolean canGoBack() {
        throw new IllegalStateException("Browser is already disposed");
    }

    public boolean canGoForward() {
        throw new IllegalStateException("Browser is already disposed");
    }

    /**
     * Calling dispose again reaches this method and fails, so disposal can complete only once.
     */
    public void dispose() {
        throw new IllegalStateException("Browser is already disposed");
    }

    /**
     * Even this query throws instead of returning true. Disposal therefore cannot be detected by
     * calling it; it shows up only as this exception from any call.
     */
    public boolean isDisposed() {
        throw new IllegalStateException("Browser is already disposed");
    }

    public Component getComponent() {
        throw new IllegalStateException("Browser is already disposed");
    }

    /**
     * Adding and removing listeners both fail, so cleanup code that removes listeners after
     * disposal receives this exception.
     */
    public void addBrowserListener(BrowserListener listener) {
        throw new IllegalStateException("Browser is already disposed");
    }

    public void removeBrowserListener(BrowserListener listener) {
        throw new IllegalStateException("Browser is already disposed");
    }

    /**
     * No empty array is returned; the call throws like the rest.
     */
    public BrowserListener[] getBrowserListeners() {
        throw new IllegalStateException("Browser is already disposed");
    }

    /**
     * The dialog creator, window creator and policy delegate setters all refuse new values.
     */
    public void setDialogCreator(DialogCreator dialogCreator) {
        throw new IllegalStateException("Browser is already disposed");
    }

    public void setWindowCreator(WindowCreator windowCreator) {
        throw new IllegalStateException("Browser is already disposed");
    }

    public void setWebPolicyDelegate(WebPolicyDelegate webPolicyDelegate) {
        throw new IllegalStateException("Browser is already disposed");
    }

    public WebPolicyDelegate getWebPolicyDelegate() {
        throw new IllegalStateException("Browser is already disposed");
    }

    public Properties getProperties() {
        throw new IllegalStateException("Browser is already disposed");
    }

    public void navigate(String s, boolean b, int loadFlags) {
        throw new IllegalStateException("Browser is already disposed");
    }

    public void setComponent(Component component) {
        throw new IllegalStateException("Browser is already disposed");
    }

    public void setParentComponent(Component component) {
        throw new IllegalStateException("Browser is already disposed");
    }

    public Component getParentComponent() {
        throw new IllegalStateException("Browser is already disposed");
    }

    public void setWebBrowserWindow(WebBrowserWindow webBrowserWindow) {
        throw new IllegalStateException("Browser is already disposed");
    }

    public WebBrowserWindow getWebBrowserWindow() {
        throw new IllegalStateException("Browser is already disposed");
    }

    public WebPreferences getPreferences() {
        throw new IllegalStateException("Browser is already disposed");
    }

    public void setPreferences(WebPreferences preferences) {
        throw new IllegalStateException("Browser is already disposed");
    }

    /**
     * No native view handle is returned, not even zero.
     */
    public long getNSView() {
        throw new IllegalStateException("Browser is already disposed");
    }

    public void setUserAgent(String userAgent) {
        throw new IllegalStateException("Browser is already disposed");
    }

    public void addEventListener(Node target, String type, EventListener listener, boolean useCapture) {
        throw new IllegalStateException("Browser is already disposed");
    }

    public void removeEventListener(Node target, String type, EventListener listener, boolean useCapture) {
        throw new IllegalStateException("Browser is already disposed");
    }

    /**
     * The interface's EventException is declared, but the unchecked IllegalStateException is
     * thrown instead.
     */
    public boolean dispatchEvent(Node target, Event event) throws EventException {
        throw new IllegalStateException("Browser is already disposed");
    }

    /**
     * This fails instead of reporting false, so a loop that waits for readiness must end before
     * disposal.
     */
    public boolean isReady() {
        throw new IllegalStateException("Browser is already disposed");
    }

    /**
     * No bridge is handed out, so no JavaScript function can be registered through this engine.
     */
    public JavaScriptJavaBridge getJavaScriptJavaBridge() {
        throw new IllegalStateException("Browser is already disposed");
    }

    public Document getDocument() {
        throw new IllegalStateException("Browser is already disposed");
    }

    /**
     * Both snapshot overloads fail, with or without a requested size.
     */
    public Image toImage() {
        throw new IllegalStateException("Browser is already disposed");
    }

    public Image toImage(Dimension size) {
        throw new IllegalStateException("Browser is already disposed");
    }

    /**
     * Cache clearing is refused as well.
     */
    public void removeAllCache() {
        throw new IllegalStateException("Browser is already disposed");
    }
}
