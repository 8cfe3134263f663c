package com.dormelio.util.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A wrapper for a <code>RandomAccessFile</code> object that implements {@link
 * RandomDataInput}.
 */
public class RandomInputFile extends RandomAccessFile implements RandomDataInput
{
  /** The length of the file when it was opened */
  private long        expected = -1L;


  /**
   * Constructs a new <code>RandomInputFile</code> for the given file name to
   * read from.
   *
   * @param   name the file's name
   * @param   mode The access mode, specifying whether the file should be
   *          read-only (<code>"r"</code>) or read-write
   *          (<code>"rw"</code>)
   * @throws  NullPointerException if the <code>name</code> argument is
   *          <code>null</code>
   * @throws  IllegalArgumentException if the <code>mode</code> argument does
   *          not specify read or write access
   *
   * @see #RandomInputFile(File, String)
   */
  public RandomInputFile(String name, String mode)
    throws IOException
  {
    super(name, mode);
    // Taken after the superclass constructor, so a file that "rw" mode just created reports 0.
    expected = new File(name).length();
  }

  /**
   * Constructs a new <code>RandomInputFile</code> for the given file object to
   * read from.
   *
   * @param   file The file to be wrapped
   * @param   mode The access mode, specifying whether the file should be
   *          read-only (<code>"r"</code>) or read-write
   *          (<code>"rw"</code>)
   */
  public RandomInputFile(File file, String mode)
    throws IOException
  {
    super(file, mode);
    // Fixed at open time; later growth of the file does not change the expected length.
    expected = file.length();
  }


  /**
   * Returns the expected length of the data described by this input.
   *
   * @return  The length of the file at the time it was opened
   */
  @Override
  public long getExpectedLength()
  {
    return expected;
  }


  /**
   * Returns the lock object associated with this instance, which is held
   * during reading operations and manipulation to native internal state.
   * Another object may synchronize on this lock before using calls to peek
   * and other internal state tests.
   *
   * @return  The lock object which guards reading operations
   */
  @Override
  public Object getReadLock()
  {
    // The file object itself is the monitor, so every caller of getReadLock() on one file shares
    // the same lock.
    return this;
  }


}
