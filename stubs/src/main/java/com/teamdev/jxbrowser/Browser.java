// Stand-in for com.teamdev.jxbrowser.Browser of the commercial JxBrowser library (not served): a
// browser that shows pages with Swing's JEditorPane (HTML 3.2, no scripts). Each page is loaded on
// a daemon thread of its own; a link with target="_blank" asks the new window manager of its
// services for a window.
package com.teamdev.jxbrowser;

import com.teamdev.jxbrowser.events.NavigationEvent;
import com.teamdev.jxbrowser.events.NavigationFinishedEvent;
import com.teamdev.jxbrowser.events.NavigationListener;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * A web browser: navigates to pages, shows them and tells its listeners when a page is shown.
 */
public class Browser
{
	/** The empty page a browser starts with. */
	private static final String BLANK = "about:blank";

	/** Connect and read timeout of a page load, in milliseconds. */
	private static final int TIMEOUT = 10000;

	/** The pane showing the page. */
	private final JEditorPane pane = new JEditorPane();

	/** The component holding the pane. */
	private final JScrollPane component = new JScrollPane(pane);

	/** The services of this browser. */
	private final BrowserServices services = new BrowserServices(this);

	/** The navigation listeners. */
	private final List<NavigationListener> listeners = new CopyOnWriteArrayList<NavigationListener>();

	/** The address of the page shown. */
	private volatile String location = BLANK;

	/** The number of the latest navigate or stop; only the latest load is shown. */
	private int loads = 0;

	/** False while the latest navigation is loading. */
	private boolean ready = true;

	/**
	 * Creates a browser showing the empty page.
	 */
	public Browser()
	{
		pane.setEditable(false);
		pane.addHyperlinkListener(e ->
		{
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null)
				followLink(e);
		});
	}

	/**
	 * Returns the services of this browser.
	 *
	 * @return the services
	 */
	public BrowserServices getServices()
	{
		return services;
	}

	/**
	 * Adds a navigation listener.
	 *
	 * @param l the listener
	 */
	public void addNavigationListener(NavigationListener l)
	{
		listeners.add(l);
	}

	/**
	 * Returns the component that shows the pages.
	 *
	 * @return the component
	 */
	public Component getComponent()
	{
		return component;
	}

	/**
	 * Returns the address of the page shown.
	 *
	 * @return the address
	 */
	public String getCurrentLocation()
	{
		return location;
	}

	/**
	 * Starts loading a page; a page that cannot be loaded is shown as an error text.
	 *
	 * @param url the address
	 */
	public void navigate(String url)
	{
		int load;
		synchronized (this)
		{
			load = ++loads;
			ready = false;
		}
		for (NavigationListener l : listeners)
			l.navigationStarted(new NavigationEvent(this, url));
		Thread loader = new Thread(() -> load(url, load), "Browser page loader");
		loader.setDaemon(true);
		loader.start();
	}

	/**
	 * Waits until the latest navigation has ended or was stopped.
	 */
	public synchronized void waitReady()
	{
		while (!ready)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/**
	 * Stops loading: a page still loading is not shown.
	 */
	public synchronized void stop()
	{
		loads++;
		ready = true;
		notifyAll();
	}

	/**
	 * Loads a page and hands it to the event thread to be shown.
	 */
	private void load(String url, int load)
	{
		String type = MimeType.TEXT_HTML.getValue();
		String text = "";
		if (!BLANK.equals(url))
		{
			try
			{
				URLConnection c = new URL(url).openConnection();
				c.setConnectTimeout(TIMEOUT);
				c.setReadTimeout(TIMEOUT);
				byte[] body;
				try (InputStream in = c.getInputStream())
				{
					body = in.readAllBytes();
				}
				String contentType = c.getContentType() == null ? "" : c.getContentType();
				Charset charset = StandardCharsets.UTF_8;
				int at = contentType.indexOf("charset=");
				if (at >= 0)
					charset = Charset.forName(contentType.substring(at + 8).trim());
				type = contentType.startsWith(MimeType.TEXT_HTML.getValue()) ? MimeType.TEXT_HTML.getValue()
						: MimeType.TEXT_PLAIN.getValue();
				text = new String(body, charset);
			}
			catch (IOException | RuntimeException e)
			{
				type = MimeType.TEXT_PLAIN.getValue();
				text = "Cannot open " + url + ": " + e;
			}
		}
		String pageType = type;
		String pageText = text;
		SwingUtilities.invokeLater(() -> show(url, pageType, pageText, load));
	}

	/**
	 * Shows a loaded page unless a later navigate or stop came meanwhile, then tells the listeners.
	 */
	private void show(String url, String type, String text, int load)
	{
		synchronized (this)
		{
			if (load != loads)
				return;
		}
		pane.setContentType(type);
		Document doc = pane.getEditorKit().createDefaultDocument();
		try
		{
			if (doc instanceof HTMLDocument && !BLANK.equals(url))
				((HTMLDocument) doc).setBase(new URL(url));
			doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
			pane.getEditorKit().read(new StringReader(text), doc, 0);
		}
		catch (Exception e)
		{
			doc = pane.getEditorKit().createDefaultDocument();
		}
		pane.setDocument(doc);
		location = url;
		synchronized (this)
		{
			ready = true;
			notifyAll();
		}
		for (NavigationListener l : listeners)
			l.navigationFinished(new NavigationFinishedEvent(this, url));
	}

	/**
	 * Follows an activated link: in a new window for target="_blank", else here.
	 */
	private void followLink(HyperlinkEvent e)
	{
		String url = e.getURL().toString();
		AttributeSet anchor = e.getSourceElement() == null ? null
				: (AttributeSet) e.getSourceElement().getAttributes().getAttribute(HTML.Tag.A);
		if (anchor == null || !"_blank".equals(anchor.getAttribute(HTML.Attribute.TARGET)))
		{
			navigate(url);
			return;
		}
		Browser popup = new Browser();
		String title = (String) anchor.getAttribute(HTML.Attribute.TITLE);
		NewWindowContainer container = services.getNewWindowManager()
				.evaluateWindow(new NewWindowParams(popup, title));
		if (container instanceof VisualWindowContainer)
		{
			VisualWindowContainer window = (VisualWindowContainer) container;
			window.insertBrowser(popup);
			window.setVisible(true);
			popup.navigate(url);
		}
	}
}
