/*
 * Serves a page whose link targets _blank from a local HTTP server, loads it in a browser from
 * BrowserFactory, fires the link's activation on the page's editor pane, and waits for a visible
 * frame titled Pop that shows the pop-up page. Swing components are touched inside invokeAndWait,
 * and the frame that is found is held in an AtomicReference so the finally block can dispose of
 * it.
 */
package com.teamdev.jxbrowser;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A page's pop-up window shown by the default new window manager.
 */
@Timeout(30)
class DefaultNewWindowManagerTest
{
	/**
	 * Depth-first search of the component tree that returns the first JEditorPane found, or null
	 * if there is none.
	 */
	private static JEditorPane findEditor(Component c)
	{
		if (c instanceof JEditorPane)
			return (JEditorPane) c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
			{
				JEditorPane e = findEditor(child);
				if (e != null)
					return e;
			}
		return null;
	}

	@Test
	void linkToBlankOpensFrame() throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex ->
		{
			// /pop returns the pop-up text; every other path returns the page with the link, whose
			// title is the one the test looks for on the new frame.
			String page = ex.getRequestURI().getPath().equals("/pop") ? "Popup page"
					: "<a href=\"/pop\" target=\"_blank\" title=\"Pop\">open</a>";
			byte[] body = ("<html><body>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/html");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		AtomicReference<JFrame> popup = new AtomicReference<JFrame>();
		try
		{
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			Browser browser = BrowserFactory.createBrowser();
			browser.navigate(base + "/");
			browser.waitReady();
			SwingUtilities.invokeAndWait(() ->
			{
				// The browser component is taken to be a scroll pane whose view is the JEditorPane
				// that renders the page.
				JEditorPane pane = (JEditorPane) ((JScrollPane) browser.getComponent()).getViewport().getView();
				HTMLDocument doc = (HTMLDocument) pane.getDocument();
				// The event's source element is taken from the first A tag, so the event carries
				// the anchor with its target attribute.
				int at = doc.getIterator(HTML.Tag.A).getStartOffset();
				try
				{
					pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED,
							new URL(base + "/pop"), null, doc.getCharacterElement(at)));
				}
				catch (Exception e)
				{
					// The lambda cannot throw the checked exception from new URL, so it is
					// wrapped; invokeAndWait then reports it as an InvocationTargetException.
					throw new IllegalStateException(e);
				}
			});

			long end = System.currentTimeMillis() + 10000;
			boolean shown = false;
			// Polls every 20 ms for up to 10 seconds until the frame exists and its editor shows
			// the pop-up text, because the frame can be visible before the page has loaded.
			while (!shown)
			{
				assertTrue(System.currentTimeMillis() < end, "no pop-up");
				Thread.sleep(20);
				SwingUtilities.invokeAndWait(() ->
				{
					for (Frame f : Frame.getFrames())
						if (f.isVisible() && "Pop".equals(f.getTitle()))
							popup.set((JFrame) f);
				});
				JFrame f = popup.get();
				shown = f != null && findEditor(f).getText().contains("Popup page");
			}
			JFrame frame = popup.get();
			// A WINDOW_CLOSING event acts as the user closing the window, and the frame must be
			// hidden after it.
			SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
			assertFalse(frame.isVisible());
		}
		finally
		{
			// Disposing releases the frame whether or not the test passed.
			if (popup.get() != null)
				SwingUtilities.invokeAndWait(popup.get()::dispose);
			server.stop(0);
		}
	}
}
