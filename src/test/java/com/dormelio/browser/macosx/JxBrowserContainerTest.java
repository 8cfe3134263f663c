/*
 * Each test builds a JxBrowserContainer and points it at a loopback HTTP server that is started
 * fresh for that test. The server answers every path with a small HTML page naming the path,
 * returns status 404 for /missing, and holds /slow until the test releases it. A Recorder
 * registered as the pane's listener keeps the last URL and the back and forward flags, and await
 * polls until they match. The second test changes os.name so that creating the browser fails, then
 * checks that the pane ignores calls.
 */
package com.dormelio.browser.macosx;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelio.browser.BrowserPaneListener;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The web tour pane over the browser stand-in, with pages served on loopback.
 */
@Timeout(30)
class JxBrowserContainerTest
{
	/**
	 * slowAsked tells the test that the /slow request has reached the server, so stop lands during
	 * the load; slowRelease lets that handler finish.
	 */
	private final CountDownLatch slowAsked = new CountDownLatch(1);
	private final CountDownLatch slowRelease = new CountDownLatch(1);
	private ExecutorService pool;
	private HttpServer server;
	private String base;

	/** What the pane tells its listeners. */
	private static class Recorder implements BrowserPaneListener
	{
		/**
		 * Volatile because the pane's callbacks write these fields while the test thread reads
		 * them in await.
		 */
		volatile String url;
		volatile boolean back;
		volatile boolean fwd;
		/**
		 * A copy-on-write list, so the test can read it while callbacks append to it.
		 */
		final List<String> navigated = new CopyOnWriteArrayList<String>();

		public void setCurrentURL(String u)
		{
			url = u;
		}

		public void setPageTitle(String title)
		{
		}

		public void setBackEnabled(boolean enabled)
		{
			back = enabled;
		}

		public void setFwdEnabled(boolean enabled)
		{
			fwd = enabled;
		}

		public void onNavigate(String u)
		{
			navigated.add(u);
		}

		/**
		 * Calling equals on u, not on url, gives false rather than an exception while no URL has
		 * been reported yet.
		 */
		boolean is(String u, boolean b, boolean f)
		{
			return u.equals(url) && back == b && fwd == f;
		}
	}

	@BeforeEach
	void serve() throws Exception
	{
		// A cached pool, so a /slow handler blocked on its latch doesn't stop other requests from
		// being served.
		pool = Executors.newCachedThreadPool();
		// Port 0 lets the system pick a free port, which is read back into base below.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setExecutor(pool);
		server.createContext("/", ex ->
		{
			String path = ex.getRequestURI().getPath();
			if (path.equals("/slow"))
			{
				slowAsked.countDown();
				try
				{
					slowRelease.await(10, TimeUnit.SECONDS);
				}
				catch (InterruptedException ignored)
				{
				}
			}
			byte[] body = ("<html><body>Page " + path + "</body></html>").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			// The 404 still sends a body, but the test expects the pane to show its own "Cannot
			// open" text instead of it.
			ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterEach
	void close()
	{
		// Releasing first lets a handler still waiting on /slow return instead of holding its
		// thread for up to 10 s.
		slowRelease.countDown();
		server.stop(0);
		pool.shutdownNow();
	}

	/**
	 * Checks on the test thread every 20 ms and fails the test after 10 s.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean())
		{
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(20);
		}
	}

	@Test
	void pagesBackForwardFailedPageAndStop() throws Exception
	{
		JxBrowserContainer pane = new JxBrowserContainer();
		Recorder r = new Recorder();
		pane.addBrowserPaneListener(r);
		assertEquals(1, pane.getInitState());
		JEditorPane view = (JEditorPane) ((JScrollPane) pane.getComponent()).getViewport().getView();

		pane.openURL(base + "/a");
		await(() -> r.is(base + "/a", false, false));
		pane.openURL(base + "/b");
		await(() -> r.is(base + "/b", true, false));
		assertTrue(view.getText().contains("Page /b"));
		pane.goBack();
		// Going back from /b to /a leaves nothing further back and enables forward.
		await(() -> r.is(base + "/a", false, true));
		pane.goForward();
		await(() -> r.is(base + "/b", true, false));
		// Back and forward moves are reported as navigations too, so four entries are expected.
		assertEquals(List.of(base + "/a", base + "/b", base + "/a", base + "/b"), r.navigated);

		pane.openURL(base + "/missing");
		// The failed page still becomes the current URL and enters the history, so back stays
		// enabled.
		await(() -> r.is(base + "/missing", true, false));
		assertTrue(view.getText().startsWith("Cannot open " + base + "/missing"), view.getText());

		// Stop during a load: the page is not shown and the history starts again from a blank page.
		pane.openURL(base + "/slow");
		assertTrue(slowAsked.await(10, TimeUnit.SECONDS));
		pane.stop();
		// After a stop, the pane shows about:blank and both flags are false.
		await(() -> r.is("about:blank", false, false));
		assertFalse(r.navigated.contains(base + "/slow"));
	}

	@Test
	void failedStartLeavesPaneInert()
	{
		JxBrowserContainer pane = new JxBrowserContainer();
		String os = System.getProperty("os.name");
		// No browser engine on this platform: the browser cannot be created.
		System.setProperty("os.name", "SunOS");
		try
		{
			assertEquals(-1, pane.getInitState());
			assertNull(pane.getComponent());
			assertDoesNotThrow(() -> pane.openURL("http://127.0.0.1/"));
			assertDoesNotThrow(pane::stop);
		}
		finally
		{
			// Restored in finally so other tests see the real platform name.
			System.setProperty("os.name", os);
		}
	}
}
