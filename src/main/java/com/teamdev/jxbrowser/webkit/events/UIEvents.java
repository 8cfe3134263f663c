/*
 * Receives the web view's UI callbacks, which carry native object pointers as long values, and
 * turns them into calls on the inherited Events methods. Message and status pointers are wrapped
 * as NSString objects and converted to Java strings before being passed on.
 * createWebViewWithRequest opens a new Safari browser window and returns its native peer. setFrame
 * does its work later on the AWT event thread. didConfirmationClose and didInputClose read the
 * inherited last-dialog result, so they report on whichever dialog was shown before them.
 */
package com.teamdev.jxbrowser.webkit.events;

import com.jniwrapper.Pointer;
import com.teamdev.jxbrowser.webkit.DialogAction;
import com.teamdev.jxbrowser.webkit.Safari;
import com.teamdev.jxbrowser.webkit.WebBrowserFactory;
import com.teamdev.jxbrowser.webkit.cocoa.nsstring.NSString;
import com.teamdev.jxbrowser.webkit.cocoa.nsurlrequest.NSURLRequest;
import com.teamdev.jxbrowser.webkit.webkit.WebFrame;
import com.teamdev.jxbrowser.webkit.webkit.WebView;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Toolkit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents UI delegate for Cocoa webview.
 */
public class UIEvents extends Events {

    private static final Logger LOG = LoggerFactory.getLogger(UIEvents.class);

    /**
     * The window is built and shown first, and the request is loaded into its main frame only
     * afterwards. If requestPointer is 0, the new window is still shown, stays empty, and its
     * native peer is returned.
     */
    public long createWebViewWithRequest(long sourceView, long requestPointer) {
        WebBrowserFactory factory = new WebBrowserFactory();
        Safari browser = new Safari();
        browser.setDialogCreator(factory.getDefaultDialogCreator());
        browser.setWindowCreator(factory.getDefaultWindowCreator());
        showWindow(browser);

        long nativePeer = browser.getNativePeer();
        // A zero pointer means no request was given, so wrapping it in an NSURLRequest is skipped.
        if (requestPointer != 0) {
            NSURLRequest request = new NSURLRequest(new Pointer.Void(requestPointer));
            // The returned peer is re-wrapped as a WebView so the load can be sent to its main
            // frame.
            WebView webView = new WebView(new Pointer.Void(nativePeer));
            new WebFrame(webView.mainFrame()).loadRequest(request);
        }

        return nativePeer;
    }

    public boolean canShowContextMenu() {
        return super.canShowContextMenu();
    }

    public void makeFirstResponder() {
        requestFocusInWindow();
    }

    public void showFrame() {
        showWebView();
    }

    public void webViewClose() {
        disposeWebView();
    }

    public void setFrame(final long nativeView, final float x, final float y, final float width, final float height,
                         final float webViewWidth, final float webViewHeight) {
        // The rectangle is built and applied inside a Runnable posted with invokeLater, so it runs
        // on the AWT event thread and not on the calling thread.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                Rectangle stylePosition = new Rectangle((int) x, (int) y, (int) width, (int) height);
                // A negative y is treated as minimized, and this is tested on the raw Cocoa y
                // before the axis is flipped.
                boolean minimized = (stylePosition.y < 0);
                // An empty rectangle (width or height of 0 or less) goes to updateWebViewSize
                // unchanged. For example, x=100, y=50, w=800, h=600, webViewHeight=22 and a screen
                // height of 900 give newY = 900-50-600 = 250 and newHeight = 622.
                if (!stylePosition.isEmpty()) {
                    // Flip the vertical axis: Cocoa's origin is at the bottom of the screen
                    Dimension res = Toolkit.getDefaultToolkit().getScreenSize();
                    int yPos = stylePosition.y;
                    int newX = stylePosition.x;
                    int newWidth = stylePosition.width + (int) webViewWidth;
                    int newHeight = stylePosition.height + (int) webViewHeight;
                    int newY = res.height - yPos - stylePosition.height;
                    stylePosition = new Rectangle(newX, newY, newWidth, newHeight);
                }
                updateWebViewSize(stylePosition, minimized);
            }
        });
    }

    public void alertMessage(long webView, long messagePointer, long frame) {
        // Any failure while reading the message or showing the alert is logged and not rethrown to
        // the native caller.
        try {
            NSString message = new NSString(new Pointer.Void(messagePointer));
            showAlert(message.UTF8String().toString());
        } catch (Exception e) {
            LOG.error("Cannot show alert dialog", e);
        }
    }

    public void confirmMessage(long webView, long messagePointer, long frame) {
        try {
            NSString message = new NSString(new Pointer.Void(messagePointer));
            showConfirmation(message.UTF8String().toString());
        } catch (Exception e) {
            LOG.error("Cannot show confirmation dialog", e);
        }
    }

    public void inputMessage(long webView, long messagePointer, long defaultTextPointer, long frame) {
        try {
            NSString message = new NSString(new Pointer.Void(messagePointer));
            NSString defaultText = new NSString(new Pointer.Void(defaultTextPointer));
            showPrompt(message.UTF8String().toString(), defaultText.UTF8String().toString());
        } catch (Exception e) {
            LOG.error("Cannot show prompt dialog", e);
        }
    }

    public void setStatusText(long webView, long textPointer) {
        // Unlike the dialog callbacks, this conversion has no try/catch, so an exception here
        // propagates to the caller.
        NSString status = new NSString(new Pointer.Void(textPointer));
        fireStatusChanged(status.UTF8String().toString());
    }

    public boolean didConfirmationClose() {
        // Only the OK action counts as confirmed, so every other action returns false.
        return getLastDialogResult().getAction() == DialogAction.OK;
    }

    public long didInputClose() {
        DialogResult result = getLastDialogResult();
        // A missing prompt value becomes an empty string, so an NSString is built in every case.
        String text = result.getValue() == null ? "" : result.getValue();
        return new NSString(text).getValue();
    }
}
