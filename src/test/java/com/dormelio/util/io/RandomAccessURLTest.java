/*
 * Checks RandomAccessURL over HTTP while data is still arriving and over a file URL line by line,
 * and RandomInputFile over a local file. In the HTTP test the handler declares 8 bytes, sends the
 * first 4 and holds the rest back on a latch, so reads are checked both before and after the
 * download finishes.
 */
package com.dormelio.util.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Random access to data from a URL while it downloads, and to a local file.
 */
@Timeout(20)
class RandomAccessURLTest
{
	/**
	 * JUnit supplies a fresh temporary directory for each test and deletes it afterwards.
	 */
	@TempDir
	Path dir;

	@Test
	void readsHttpDataWhileItDownloads() throws Exception
	{
		CountDownLatch release = new CountDownLatch(1);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/data", ex ->
		{
			// The declared length of 8 is what getExpectedLength reports before all the bytes have
			// arrived.
			ex.sendResponseHeaders(200, 8);
			try (OutputStream out = ex.getResponseBody())
			{
				out.write(new byte[] { 0, 0, 0, 7 });
				// Flushing pushes the first int to the client while the handler then blocks on the
				// latch.
				out.flush();
				// The wait is bounded, so the handler ends even if the latch is never released.
				release.await(10, TimeUnit.SECONDS);
				out.write(new byte[] { 0, 0, 0, 42 });
			}
			catch (InterruptedException ix)
			{
				Thread.currentThread().interrupt();
			}
		});
		server.start();
		RandomAccessURL rau = null;
		try
		{
			rau = new RandomAccessURL(new URL("http", "localhost", server.getAddress().getPort(), "/data"));
			assertEquals(8, rau.getExpectedLength());
			assertEquals(7, rau.readInt());
			// Only 4 of the 8 bytes have come, so the fill is not complete yet.
			assertFalse(rau.isFillComplete());
			// The latch is released 200 ms later from another thread, while the test thread is
			// blocked in the next readInt.
			CompletableFuture.runAsync(release::countDown,
					CompletableFuture.delayedExecutor(200, TimeUnit.MILLISECONDS));
			// The last bytes are read before they arrive, so the read waits for them.
			assertEquals(42, rau.readInt());
			// Seeking back to 0 after the download has finished reads the first int again.
			rau.seek(0);
			assertEquals(7, rau.readInt());
		}
		finally
		{
			// Counting down a second time does nothing more, and it frees the handler if an
			// assertion failed before the release.
			release.countDown();
			if (rau != null)
				rau.close();
			server.stop(0);
		}
	}

	@Test
	void readsLinesOfAFileUrl() throws Exception
	{
		File file = dir.resolve("lines.txt").toFile();
		// The three lines end with LF, CRLF and nothing; readLine strips both endings and returns
		// null after the last line.
		Files.write(file.toPath(), "ab\ncd\r\nlast".getBytes(StandardCharsets.US_ASCII));
		RandomAccessURL rau = new RandomAccessURL(file.toURI().toURL());
		try
		{
			assertEquals("ab", rau.readLine());
			assertEquals("cd", rau.readLine());
			assertEquals("last", rau.readLine());
			assertNull(rau.readLine());
		}
		finally
		{
			rau.close();
		}
	}

	@Test
	void readsALocalFileAtRandom() throws Exception
	{
		File file = dir.resolve("data.bin").toFile();
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file)))
		{
			out.writeInt(1);
			out.writeLong(2L);
			out.writeUTF("three");
		}
		try (RandomInputFile rif = new RandomInputFile(file, "r"))
		{
			assertEquals(file.length(), rif.getExpectedLength());
			// The int takes 4 bytes and the long 8, so the long starts at 4 and the UTF string at
			// 12.
			rif.seek(12);
			assertEquals("three", rif.readUTF());
			rif.seek(4);
			assertEquals(2L, rif.readLong());
		}
	}
}
