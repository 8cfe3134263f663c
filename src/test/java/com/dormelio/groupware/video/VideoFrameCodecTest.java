/*
 * Round-trips a synthetic 320x240 picture through two VideoFrame instances at every quality, one
 * encoding and the other decoding, and checks that the receiver shows exactly what the sender
 * shows. Gray qualities are checked by equal red and blue, and color ones by a mean error against
 * the source. An unchanged picture must shrink to a one-byte encoding, and a moved square to a
 * small update. A second test scales a fine frame into smaller ones through importPixels. A third
 * checks how CoeffsBuf shares, copies, releases and reuses buffers.
 */
package com.dormelio.groupware.video;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Frames encoded by one {@link VideoFrame} and decoded by another, and the coefficient pool.
 */
class VideoFrameCodecTest
{
	/** A 320x240 picture: red grows to the right, green downwards, a square moves with t. */
	private static int[] picture(int t)
	{
		// Pixels are stored row by row, so (x, y) sits at y * 320 + x.
		int[] px = new int[320 * 240];
		for (int y = 0; y < 240; y++)
		{
			for (int x = 0; x < 320; x++)
			{
				// The square is 32x32 with its left edge at 40 + t, so t = 8 moves it eight pixels
				// to the right.
				boolean square = x >= 40 + t && x < 72 + t && y >= 40 && y < 72;
				// Red runs from 0 at x = 0 to 255 at x = 319 (x = 160 gives 40800 / 319 = 127),
				// green does the same down the rows, and blue stays at 0x60.
				px[y * 320 + x] = square ? 0xFFFFFF : (x * 255 / 319) << 16 | (y * 255 / 239) << 8 | 0x60;
			}
		}
		return px;
	}

	/** Mean difference per channel between a picture reduced by a factor and a shown frame. */
	private static double meanError(int[] shown, int factor)
	{
		// The reference is always the unmoved picture, so the error only makes sense for frames
		// made from picture(0).
		int[] src = picture(0);
		int w = 320 / factor;
		long sum = 0;
		for (int y = 0; y < 240 / factor; y++)
		{
			for (int x = 0; x < w; x++)
			{
				// Each reduced pixel is compared with the top-left source pixel of its factor x
				// factor block, without averaging; with factor 4, (1, 1) reads src[4 * 320 + 4].
				int a = src[y * factor * 320 + x * factor];
				int b = shown[y * w + x];
				// The shifts 0, 8 and 16 take blue, green and red, and any bits above 24 are
				// ignored.
				for (int s = 0; s < 24; s += 8)
				{
					sum += Math.abs((a >> s & 0xFF) - (b >> s & 0xFF));
				}
			}
		}
		// The divisor counts three channels per compared pixel; 3.0 makes the division floating
		// point.
		return sum / (3.0 * w * 240 / factor);
	}

	@Test
	void everyQualityDecodesToTheSendersPixels()
	{
		for (int q = VideoFrame.COARSE_GRAYS; q <= VideoFrame.FINE_COLOR; q++)
		{
			VideoFrame sender = new VideoFrame();
			VideoFrame receiver = new VideoFrame();
			sender.setQuality(q);
			sender.putPixels(VideoFrame.FINE_RES, picture(0));
			// The buffer is sized by the worst case for the quality, which every later encoding
			// into it must fit.
			byte[] buf = new byte[VideoFrame.getMaxEncodingLength(q)];
			// Asking with a null buffer yields the length that the call filling buf must then
			// return.
			int len = sender.getEncoding(true, null);
			assertEquals(len, sender.getEncoding(true, buf));
			receiver.putEncoding(buf, len);

			// The resolution is the quality shifted right once, so qualities 2k and 2k + 1 share
			// resolution k and the low bit chooses gray or color.
			int res = q >> 1;
			int w = VideoFrame.getWidth(res);
			// The arrays hold w * 240 pixels, which covers the 240 / factor rows that meanError
			// reads.
			int[] sent = new int[w * 240];
			int[] got = new int[w * 240];
			assertEquals(res, sender.getPixels(sent));
			assertEquals(res, receiver.getPixels(got));
			// The comparison is exact: the decoder must reproduce the sender's own reconstruction,
			// not the original picture.
			assertArrayEquals(sent, got, VideoFrame.getQualityName(q));
			assertEquals(q, receiver.getTrueQuality());
			// An even quality is treated as gray, so one pixel must have equal red and blue.
			if ((q & 1) == 0)
			{
				assertEquals(got[1000] & 0xFF, got[1000] >> 16 & 0xFF);
			}
			else
			{
				assertTrue(meanError(got, 320 / w) < 12, VideoFrame.getQualityName(q) + " " + meanError(got, 320 / w));
			}

			// The same picture again is the quality alone; a moved square sends only its blocks.
			sender.putPixels(VideoFrame.FINE_RES, picture(0));
			assertEquals(1, sender.getEncoding(true, buf));
			sender.putPixels(VideoFrame.FINE_RES, picture(8));
			len = sender.getEncoding(true, buf);
			// The update has to stay under an eighth of the worst-case length.
			assertTrue(len < VideoFrame.getMaxEncodingLength(q) / 8, "update of " + len);
			// The update is applied on top of the receiver's earlier frame, so it depends on the
			// first putEncoding having happened.
			receiver.putEncoding(buf, len);
			sender.getPixels(sent);
			receiver.getPixels(got);
			assertArrayEquals(sent, got, "update " + VideoFrame.getQualityName(q));
			sender.dispose();
			receiver.dispose();
		}
	}

	@Test
	void aFineFrameImportsIntoSmallerOnes()
	{
		VideoFrame fine = new VideoFrame();
		// The fine frame keeps its default quality; only the smaller frames are set.
		fine.putPixels(VideoFrame.FINE_RES, picture(0));
		for (int q : new int[] { VideoFrame.MEDIUM_COLOR, VideoFrame.COARSE_COLOR })
		{
			VideoFrame small = new VideoFrame();
			small.setQuality(q);
			// The import scales the fine pixels to the small frame's resolution, which getPixels
			// then reports.
			small.importPixels(fine, false);
			int[] got = new int[VideoFrame.getWidth(q >> 1) * 240];
			assertEquals(q >> 1, small.getPixels(got));
			// MEDIUM_COLOR is compared at half size and COARSE_COLOR at quarter size, with a
			// looser bound of 16.
			assertTrue(meanError(got, q == VideoFrame.MEDIUM_COLOR ? 2 : 4) < 16, "import at " + q);
		}
	}

	@Test
	void coefficientBuffersAreSharedAndReused()
	{
		CoeffsBuf a = CoeffsBuf.get();
		a.buffer[0] = 5;
		CoeffsBuf shared = a.share();
		// Unsharing the shared reference gives a separate buffer that still holds the 5.
		CoeffsBuf own = shared.unshare();
		assertNotSame(a, own);
		assertEquals(5, own.buffer[0]);
		// Once the shared reference has its own copy, a is the only holder again, and unshare
		// returns it unchanged.
		assertSame(a, a.unshare());
		a.release();
		// A second release of the same buffer throws IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, a::release);
		// The next get hands back the buffer that was just released.
		assertSame(a, CoeffsBuf.get());
		own.release();
	}
}
