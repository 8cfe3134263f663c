package com.dormelio.util.io;

import java.io.DataInput;
import java.io.IOException;

/**
 * Random-access reading of data whose full length may only be known later.
 */
public interface RandomDataInput extends DataInput
{
	/**
	 * Returns the length the data is expected to have.
	 *
	 * @return the expected length in bytes
	 */
	long getExpectedLength();

	/**
	 * Returns the lock held during reads.
	 *
	 * @return the lock
	 */
	Object getReadLock();

	/**
	 * Returns the read position.
	 *
	 * @return the offset in bytes
	 * @throws IOException on a read failure
	 */
	long getFilePointer() throws IOException;

	/**
	 * Returns the length of the data so far.
	 *
	 * @return the length in bytes
	 * @throws IOException on a read failure
	 */
	long length() throws IOException;

	/**
	 * Moves the read position.
	 *
	 * @param pos the offset in bytes
	 * @throws IOException on a read failure
	 */
	void seek(long pos) throws IOException;

	/**
	 * Closes the input.
	 *
	 * @throws IOException on a failure
	 */
	void close() throws IOException;
}
