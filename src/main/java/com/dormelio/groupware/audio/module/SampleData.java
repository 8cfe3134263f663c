package com.dormelio.groupware.audio.module;

/**
 * A run of samples inside an array: the array, the first index and the count.
 */
public class SampleData
{
	/** The array holding the samples. */
	public short[] dataBuf;

	/** Index of the first sample in {@link #dataBuf}. */
	public int dataOff;

	/** Number of samples. */
	public int dataLen;

	/**
	 * Wraps a run of samples; the array is not copied.
	 *
	 * @param buf the array
	 * @param off index of the first sample
	 * @param len number of samples
	 */
	public SampleData(short[] buf, int off, int len)
	{
		dataBuf = buf;
		dataOff = off;
		dataLen = len;
	}
}
