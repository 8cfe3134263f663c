package com.dormelio.groupware.video;

import com.dormelio.util.log.LogSupport;

import java.util.Arrays;

/**
 * One 8x8 block of a {@link VideoFrame}. Its pixels are kept as transform coefficients: the
 * luminance and, in colour, the blue and red differences each go through an 8x8 cosine
 * transform, are divided by a step that grows with the frequency and are kept as signed bytes in
 * zigzag order in a {@link CoeffsBuf}. The block also keeps the coefficients it last encoded (its
 * history), so that it is only encoded again once it has changed.
 *
 * <p>Block code, most significant bit first: a 1 bit, so that a code never starts with the 000
 * of an unchanged run; then for each plane (luminance, in colour also the blue and red
 * differences) 7 bits holding the number n of coefficients sent (0 to 64) and, when n is above 0,
 * 3 bits holding the value width w - 1 and n values of w bits in two's complement. A grey block
 * takes at most 524 bits and a colour block 1570, within the frame sizes of
 * {@link VideoFrame#getMaxEncodingLength(int)}.</p>
 */
public final class VideoBlock
{
	private static final int DIM = 8;
	private static final int SIZE = DIM * DIM;
	private static final int COUNT_BITS = 7;
	private static final int WIDTH_BITS = 3;

	/** Natural index (row * 8 + column) of each zigzag position. */
	private static final int[] ZIGZAG = new int[SIZE];

	/** Divisor of the coefficient at each zigzag position. */
	private static final int[] STEP = new int[SIZE];

	/** Cosine basis, BASIS[frequency][position]. */
	private static final double[][] BASIS = new double[DIM][DIM];

	/** The coefficients of a black block. */
	private static final byte[] ZERO = new byte[SIZE];

	/** Free blocks. */
	private static VideoBlock[] pool = new VideoBlock[64];
	private static int poolCnt = 0;
	private static int createCnt = 0;
	private static final Object POOL_LOCK = new Object();

	static
	{
		int i = 0;
		for (int diag = 0; diag < 2 * DIM - 1; diag++)
		{
			for (int k = 0; k <= diag; k++)
			{
				int row = diag % 2 == 0 ? diag - k : k;
				int col = diag - row;
				if (row < DIM && col < DIM)
				{
					ZIGZAG[i++] = row * DIM + col;
				}
			}
		}
		for (i = 0; i < SIZE; i++)
		{
			STEP[i] = i == 0 ? 16 : 8 + 2 * i;
		}
		for (int u = 0; u < DIM; u++)
		{
			for (int x = 0; x < DIM; x++)
			{
				BASIS[u][x] = Math.sqrt((u == 0 ? 1.0 : 2.0) / DIM) * Math.cos((2 * x + 1) * u * Math.PI / (2 * DIM));
			}
		}
	}

	/** The quality set, -1 for none. */
	private int quality = -1;

	/** Whether the quality is a colour one. */
	private boolean colour = false;

	/** Current coefficients of each plane; null is all zero. */
	private final CoeffsBuf[] cur = new CoeffsBuf[3];

	/** Coefficients last encoded; null when there is no history. */
	private final CoeffsBuf[] sent = new CoeffsBuf[3];

	private VideoBlock()
	{
	}

	/**
	 * Returns a cleared block from the pool.
	 *
	 * @return the block
	 */
	public static VideoBlock getVideoBlock()
	{
		synchronized (POOL_LOCK)
		{
			if (poolCnt > 0)
			{
				VideoBlock b = pool[--poolCnt];
				pool[poolCnt] = null;
				return b;
			}
			createCnt++;
		}
		return new VideoBlock();
	}

	/**
	 * Clears a block and puts it back in the pool.
	 *
	 * @param block the block
	 */
	public static void freeVideoBlock(VideoBlock block)
	{
		block.clear();
		block.quality = -1;
		block.colour = false;
		synchronized (POOL_LOCK)
		{
			if (poolCnt == pool.length)
			{
				VideoBlock[] bigger = new VideoBlock[pool.length * 2];
				System.arraycopy(pool, 0, bigger, 0, poolCnt);
				pool = bigger;
			}
			pool[poolCnt++] = block;
		}
	}

	/**
	 * Logs the pool's figures and those of the coefficient buffers.
	 */
	public static void logStatistics()
	{
		LogSupport.log("video.VideoBlock.createCnt = " + createCnt);
		LogSupport.log("video.VideoBlock.freeCnt = " + poolCnt);
		CoeffsBuf.logStatistics();
	}

	/**
	 * Writes the low bits of a value, most significant first.
	 *
	 * @param buf the buffer
	 * @param bitOff the offset of the first bit
	 * @param nBits the number of bits
	 * @param val the value
	 */
	public static void putBitField(byte[] buf, int bitOff, int nBits, int val)
	{
		for (int i = nBits - 1; i >= 0; i--, bitOff++)
		{
			int mask = 0x80 >> (bitOff & 7);
			if ((val >> i & 1) != 0)
			{
				buf[bitOff >> 3] |= mask;
			}
			else
			{
				buf[bitOff >> 3] &= ~mask;
			}
		}
	}

	/**
	 * Reads an unsigned value, most significant bit first. Bits past the end of the buffer read
	 * as zero, like the zero fill that ends a frame.
	 *
	 * @param buf the buffer
	 * @param bitOff the offset of the first bit
	 * @param nBits the number of bits
	 * @return the value
	 */
	public static int getBitField(byte[] buf, int bitOff, int nBits)
	{
		int val = 0;
		for (int i = 0; i < nBits; i++, bitOff++)
		{
			int idx = bitOff >> 3;
			val = val << 1 | (idx < buf.length ? buf[idx] >> (7 - (bitOff & 7)) & 1 : 0);
		}
		return val;
	}

	/**
	 * Sets the pixels to black and drops the history.
	 */
	public void clear()
	{
		for (int p = 0; p < 3; p++)
		{
			cur[p] = release(cur[p]);
		}
		discardHistory();
	}

	/**
	 * Drops the history, so that the next encoding sends the block whatever it holds.
	 */
	public void discardHistory()
	{
		for (int p = 0; p < 3; p++)
		{
			sent[p] = release(sent[p]);
		}
	}

	/**
	 * Sets the frame quality; only its fidelity (bit 0: grey or colour) matters to a block. A new
	 * quality drops the history, as the block may now stand for another part of the picture.
	 *
	 * @param newQuality the quality
	 */
	public void setQuality(int newQuality)
	{
		if (newQuality != quality)
		{
			quality = newQuality;
			colour = (newQuality & 1) != 0;
			discardHistory();
		}
	}

	/**
	 * Encodes the block if it has changed since its last encoding.
	 *
	 * @param ignoreThreshold the least sum of coefficient changes that counts as a change
	 * @param buf the buffer, or null to size the code only (the history then stays)
	 * @param bitOff the offset of the first bit
	 * @return the number of bits, 0 when the block is unchanged
	 */
	public int getEncoding(int ignoreThreshold, byte[] buf, int bitOff)
	{
		int planes = colour ? 3 : 1;
		if (sent[0] != null && difference(planes) < ignoreThreshold)
		{
			return 0;
		}
		int off = put(buf, bitOff, 1, 1);
		for (int p = 0; p < planes; p++)
		{
			off = putPlane(buf, off, cur[p] == null ? ZERO : cur[p].buffer);
		}
		if (buf != null)
		{
			keepAsSent();
		}
		return off - bitOff;
	}

	/**
	 * Reads a block code into the block.
	 *
	 * @param buf the buffer
	 * @param bitOff the offset of the code's first bit
	 * @return the number of bits read
	 */
	public int putEncoding(byte[] buf, int bitOff)
	{
		if (getBitField(buf, bitOff, 1) != 1)
		{
			throw new IllegalArgumentException("No block code @ bit " + bitOff);
		}
		int off = bitOff + 1;
		for (int p = 0; p < (colour ? 3 : 1); p++)
		{
			byte[] v = writable(p).buffer;
			int n = getBitField(buf, off, COUNT_BITS);
			off += COUNT_BITS;
			if (n > SIZE)
			{
				throw new IllegalArgumentException("Invalid coefficient count " + n + " @ bit " + off);
			}
			Arrays.fill(v, (byte) 0);
			if (n > 0)
			{
				int w = getBitField(buf, off, WIDTH_BITS) + 1;
				off += WIDTH_BITS;
				for (int k = 0; k < n; k++, off += w)
				{
					v[k] = (byte) (getBitField(buf, off, w) << (32 - w) >> (32 - w));
				}
			}
		}
		return off - bitOff;
	}

	/**
	 * Writes the block's pixels into an image.
	 *
	 * @param pixels the image, 0x00RRGGBB
	 * @param x the block's left column
	 * @param y the block's top row
	 * @param width the image width
	 */
	public void getPixels(int[] pixels, int x, int y, int width)
	{
		getPixels(pixels, x, y, width, colour);
	}

	/**
	 * Takes the block's pixels from an image.
	 *
	 * @param pixels the image, 0x00RRGGBB
	 * @param x the block's left column
	 * @param y the block's top row
	 * @param width the image width
	 * @param filterType 0 none; 1 delta (coefficients that move by one step keep their value);
	 *        2 average (each coefficient is averaged with its value in the previous frame)
	 */
	public void putPixels(int[] pixels, int x, int y, int width, int filterType)
	{
		store(pixels, x, y, width, colour, filterType);
	}

	/**
	 * Takes the block's pixels from an image and writes back what they look like once coded.
	 *
	 * @param pixels the image, 0x00RRGGBB
	 * @param x the block's left column
	 * @param y the block's top row
	 * @param width the image width
	 * @param fidelity 0 grey, 1 colour
	 * @param filterType as for {@link #putPixels}
	 */
	public void previewPixels(int[] pixels, int x, int y, int width, int fidelity, int filterType)
	{
		store(pixels, x, y, width, fidelity != 0, filterType);
		getPixels(pixels, x, y, width, fidelity != 0);
	}

	/**
	 * Takes the pixels of another block, sharing its coefficients.
	 *
	 * @param source the block, null for black
	 * @param replace true if they also become the history (held by the receiver already);
	 *        false to encode them as a change
	 */
	public void importPixels(VideoBlock source, boolean replace)
	{
		for (int p = 0; p < (colour ? 3 : 1); p++)
		{
			release(cur[p]);
			CoeffsBuf c = source == null || (p > 0 && !source.colour) ? null : source.cur[p];
			cur[p] = c == null ? null : c.share();
		}
		if (replace)
		{
			keepAsSent();
		}
	}

	/**
	 * Takes the pixels of 2x2 blocks at half scale.
	 *
	 * @param sources top left, top right, bottom left, bottom right; null for black
	 * @param replace as for {@link #importPixels}
	 */
	public void importPixelsReducing4To1(VideoBlock[] sources, boolean replace)
	{
		reduce(sources, 2, replace);
	}

	/**
	 * Takes the pixels of 4x4 blocks at quarter scale.
	 *
	 * @param sources the blocks row by row; null for black
	 * @param replace as for {@link #importPixels}
	 */
	public void importPixelsReducing16To1(VideoBlock[] sources, boolean replace)
	{
		reduce(sources, 4, replace);
	}

	private void reduce(VideoBlock[] sources, int side, boolean replace)
	{
		int planes = colour ? 3 : 1;
		int part = DIM / side;
		int[][] samples = new int[planes][SIZE];
		for (int q = 0; q < side * side; q++)
		{
			VideoBlock s = sources[q];
			for (int p = 0; s != null && p < planes; p++)
			{
				int[] src = samples(p > 0 && !s.colour ? null : s.cur[p]);
				for (int r = 0; r < part; r++)
				{
					for (int c = 0; c < part; c++)
					{
						int sum = 0;
						for (int i = 0; i < side; i++)
						{
							for (int j = 0; j < side; j++)
							{
								sum += src[(r * side + i) * DIM + c * side + j];
							}
						}
						samples[p][(q / side * part + r) * DIM + q % side * part + c] = Math.round((float) sum / (side * side));
					}
				}
			}
		}
		for (int p = 0; p < planes; p++)
		{
			quantize(samples[p], writable(p).buffer);
		}
		if (replace)
		{
			keepAsSent();
		}
	}

	private void keepAsSent()
	{
		discardHistory();
		for (int p = 0; p < (colour ? 3 : 1); p++)
		{
			sent[p] = writable(p).share();
		}
	}

	/**
	 * Converts an image area to planes, filters them against the current ones and keeps them.
	 */
	private void store(int[] pixels, int x, int y, int width, boolean col, int filterType)
	{
		int[][] samples = new int[col ? 3 : 1][SIZE];
		for (int i = 0; i < SIZE; i++)
		{
			int rgb = pixels[(y + i / DIM) * width + x + i % DIM];
			int r = rgb >> 16 & 0xFF;
			int g = rgb >> 8 & 0xFF;
			int b = rgb & 0xFF;
			samples[0][i] = (int) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
			if (col)
			{
				samples[1][i] = (int) Math.round(-0.168736 * r - 0.331264 * g + 0.5 * b);
				samples[2][i] = (int) Math.round(0.5 * r - 0.418688 * g - 0.081312 * b);
			}
		}
		byte[] fresh = new byte[SIZE];
		for (int p = 0; p < samples.length; p++)
		{
			quantize(samples[p], fresh);
			byte[] v = writable(p).buffer;
			for (int k = 0; k < SIZE; k++)
			{
				if (filterType == 2)
				{
					v[k] = (byte) ((fresh[k] + v[k] + 1) >> 1);
				}
				else if (filterType != 1 || Math.abs(fresh[k] - v[k]) > 1)
				{
					v[k] = fresh[k];
				}
			}
		}
	}

	private void getPixels(int[] pixels, int x, int y, int width, boolean col)
	{
		int[] lum = samples(cur[0]);
		int[] cb = col ? samples(cur[1]) : null;
		int[] cr = col ? samples(cur[2]) : null;
		for (int i = 0; i < SIZE; i++)
		{
			int r = lum[i];
			int g = r;
			int b = r;
			if (col)
			{
				r = (int) Math.round(lum[i] + 1.402 * cr[i]);
				g = (int) Math.round(lum[i] - 0.344136 * cb[i] - 0.714136 * cr[i]);
				b = (int) Math.round(lum[i] + 1.772 * cb[i]);
			}
			pixels[(y + i / DIM) * width + x + i % DIM] = clamp(r) << 16 | clamp(g) << 8 | clamp(b);
		}
	}

	private static int clamp(int v)
	{
		return v < 0 ? 0 : v > 255 ? 255 : v;
	}

	/**
	 * Transforms samples (row by row) and divides them into coefficients in zigzag order.
	 */
	private static void quantize(int[] samples, byte[] out)
	{
		double[] rows = new double[SIZE];
		for (int r = 0; r < DIM; r++)
		{
			for (int u = 0; u < DIM; u++)
			{
				double sum = 0;
				for (int c = 0; c < DIM; c++)
				{
					sum += BASIS[u][c] * samples[r * DIM + c];
				}
				rows[r * DIM + u] = sum;
			}
		}
		for (int k = 0; k < SIZE; k++)
		{
			int v = ZIGZAG[k] / DIM;
			int u = ZIGZAG[k] % DIM;
			double sum = 0;
			for (int r = 0; r < DIM; r++)
			{
				sum += BASIS[v][r] * rows[r * DIM + u];
			}
			long q = Math.round(sum / STEP[k]);
			out[k] = (byte) Math.max(-128, Math.min(127, q));
		}
	}

	/**
	 * Returns the samples (row by row) of coefficients; null gives zeros.
	 */
	private static int[] samples(CoeffsBuf coeffs)
	{
		int[] out = new int[SIZE];
		if (coeffs == null)
		{
			return out;
		}
		double[] freq = new double[SIZE];
		for (int k = 0; k < SIZE; k++)
		{
			freq[ZIGZAG[k]] = coeffs.buffer[k] * STEP[k];
		}
		double[] cols = new double[SIZE];
		for (int u = 0; u < DIM; u++)
		{
			for (int r = 0; r < DIM; r++)
			{
				double sum = 0;
				for (int v = 0; v < DIM; v++)
				{
					sum += BASIS[v][r] * freq[v * DIM + u];
				}
				cols[r * DIM + u] = sum;
			}
		}
		for (int r = 0; r < DIM; r++)
		{
			for (int c = 0; c < DIM; c++)
			{
				double sum = 0;
				for (int u = 0; u < DIM; u++)
				{
					sum += BASIS[u][c] * cols[r * DIM + u];
				}
				out[r * DIM + c] = (int) Math.round(sum);
			}
		}
		return out;
	}

	/**
	 * Sums the coefficient changes since the last encoding.
	 */
	private int difference(int planes)
	{
		int sum = 0;
		for (int p = 0; p < planes; p++)
		{
			byte[] now = cur[p] == null ? null : cur[p].buffer;
			byte[] then = sent[p] == null ? null : sent[p].buffer;
			for (int k = 0; k < SIZE; k++)
			{
				sum += Math.abs((now == null ? 0 : now[k]) - (then == null ? 0 : then[k]));
			}
		}
		return sum;
	}

	/**
	 * Returns the plane's buffer, unshared and created (all zero) if need be.
	 */
	private CoeffsBuf writable(int p)
	{
		if (cur[p] == null)
		{
			cur[p] = CoeffsBuf.get();
			Arrays.fill(cur[p].buffer, (byte) 0);
		}
		else
		{
			cur[p] = cur[p].unshare();
		}
		return cur[p];
	}

	private static CoeffsBuf release(CoeffsBuf c)
	{
		if (c != null)
		{
			c.release();
		}
		return null;
	}

	private static int putPlane(byte[] buf, int off, byte[] v)
	{
		int n = SIZE;
		while (n > 0 && v[n - 1] == 0)
		{
			n--;
		}
		off = put(buf, off, COUNT_BITS, n);
		if (n > 0)
		{
			int w = 1;
			for (int k = 0; k < n; k++)
			{
				while (v[k] < -(1 << (w - 1)) || v[k] >= 1 << (w - 1))
				{
					w++;
				}
			}
			off = put(buf, off, WIDTH_BITS, w - 1);
			for (int k = 0; k < n; k++)
			{
				off = put(buf, off, w, v[k]);
			}
		}
		return off;
	}

	private static int put(byte[] buf, int off, int nBits, int val)
	{
		if (buf != null)
		{
			putBitField(buf, off, nBits, val);
		}
		return off + nBits;
	}
}
