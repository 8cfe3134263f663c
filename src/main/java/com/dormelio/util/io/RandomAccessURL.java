package com.dormelio.util.io;

import com.dormelio.util.Debug;
import com.dormelio.util.I18n;
import com.dormelio.util.UtilDebug;
import com.dormelio.util.UtilTuning;
import com.dormelio.util.WorkerThread;
import com.dormelio.util.event.BufferFillEvent;
import com.dormelio.util.event.BufferFillListener;
import com.dormelio.util.event.FiringFunctor;
import com.dormelio.util.event.ListenerRegistry;
import com.dormelio.util.event.ThrowableListener;
import com.dormelio.util.event.URLFillErrorEvent;
import com.dormelio.util.event.URLFillErrorEventSource;
import com.dormelio.util.event.URLFillErrorListener;
import com.dormelio.util.log.LogSupport;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

/** This class represents access to binary data from a URL on a random-access
    basis that is independent of the URL connection, because it downloads
    all the data asynchronously, caches it on the local disk and allows
    access using the {@link RandomAccessFile} methods. */
public class RandomAccessURL implements URLFillErrorEventSource,
    RandomDataInput, Runnable
{
  /** Length used while the content length of the source is unknown */
  private final static long     INDETERMINATE_LENGTH = 0x7fffffff00000000L;

  /** Maximum number of retries per operation (e.g. connect) */
  private final static int      MAX_RESTARTS = 3;


  /** Internationalized strings and formatting */
  private I18n                  i18n = I18n.create(this);

  /** The local file accumulating data streamed from {@link #source} */
  private File                  file = null;
  /** Random-access bridge to {@link #file} for reading and writing */
  private RandomAccessFile      in = null;

  /** Once-only flag */
  private boolean               alreadyOpened = false;

  /** The connection to the data source */
  private URLConnection         connection = null;
  /** The content type of the data being accessed, if provided */
  private String                contentType = null;

  /** The asynchronous thread which fillls the local file with data from the
      connection. */
  private Thread                fillThread = null;

  /** The number of times the fill thread has been restarted on this
      instance. */
  private int                   restartCount = 0;

  /** The stream from which data is retrieved */
  private InputStream           fillStream = null;

  /** Any error detected during fill */
  private volatile Throwable    fillError = null;

  /** True when the fill process has completed, at which time there is no
      {@link #fillThread} and the {@link #fillStream} has been closed.  Note
      that when this happens, the {@link #length} is reset to the number of
      bytes written to the backing file. */
  private volatile boolean      fillComplete = false;

  /** The length (in bytes) of the data, {@link #INDETERMINATE_LENGTH} while
      unknown, and the number of bytes written once the fill completes. */
  private volatile long  length = 0L;

  /** The expected length of the data, or -1 if indeterminate. */
  private long  expected = -1L;

  /** The current read position.  Bytes at this point forward have not been
      read yet.  Bytes preceeding this position have been read. */
  private long   position = 0L;

  /** The byte number at which data will next be written by the fill thread */
  private long   writePosition = 0L;

  /** Mutex operating on internals */
  private final Object          lock = new Object();

  /** Flag indicating that reads still have to wait for the fill thread.
      It is set to false by a read once the fill has completed. */
  private boolean               buffering = true;

  /** Dynamically growing buffer used for constructing {@link String}s
      */
  private char[]                lineBuffer = null;


  /** If non-null, this listener will be fired as data streams in. */
  private volatile BufferFillListener     listener = null;

  /** The URL source of the data */
  private final URL             source;


  /** The collection of {@link URLFillErrorListener}s for this instance */
  private ListenerRegistry<URLFillErrorListener>  errorListeners =
      new ListenerRegistry<URLFillErrorListener>(
          new FiringThrowableHandler());


  /** Variable indicating the caching policy to use in the URL connection.
      The default setting is true, which allows data to be pulled from the
      local cache if similar data has already been downloaded. */
  private boolean               allowNetworkCaches = true;

  /** Variable indicating whether the connection may interact with the user
      (e.g. passwords, security dialogs, etc.). */
  private boolean               allowUserInteraction = false;






  /** Constructs a new random access reader that accesses the data provided
      by the given source URL.  This call will block until the connection
      has been initiated, but not for the downloading of the data, which
      happens asynchronously.  This constructor uses network caching and
      does not allow user interaction. */
  public RandomAccessURL(URL url)
    throws IOException
  {
    this(url, null, null);
  }

  /** Constructs a new random access reader that accesses the data provided
      by the given source URL, reporting fill errors to the given listener.
      This call will block until the connection has been initiated, but not
      for the downloading of the data. */
  public RandomAccessURL(URL url, URLFillErrorListener errListener)
    throws  IOException
  {
    this(url, null, errListener);
  }

  /** Constructs a new random access reader that accesses the data provided
      by the given source URL, notifying the given listener as data streams
      in.  This call will block until the connection has been initiated, but
      not for the downloading of the data. */
  public RandomAccessURL(URL url, BufferFillListener fillListener)
    throws  IOException
  {
    this(url, fillListener, null);
  }

  /** Constructs a new random access reader that accesses the data provided
      by the given source URL.  This call will block until the connection
      has been initiated, which will result in a response header and
      length.  In addition, the actual streaming of data through the
      connection will start, but the call will not block for downloading
      of the data (asynchronous to the caller).  In addition, this
      constructor will use network caching and not allow user interaction. */
  public RandomAccessURL(URL url, BufferFillListener fillListener,
      URLFillErrorListener errListener)
    throws  IOException
  {
    // The listeners are stored before open() because open() starts the fill thread, which may fire
    // them from the first chunk.
    source = url;
    listener = fillListener;
    addURLFillErrorListener(errListener);
    open();
  }

  /** Constructs a new random access reader that accesses the data provided
      by the given source URL.  This call will block until the connection
      has been initiated, which will result in a response header and
      length.  In addition, the actual streaming of data through the
      connection will start, but the call will not block for downloading
      of the data (asynchronous to the caller). */
  public RandomAccessURL(URL url, boolean allowCaching,
      boolean allowInteraction, BufferFillListener fillListener,
      URLFillErrorListener errListener)
    throws  IOException
  {
    source = url;
    listener = fillListener;
    // Must be set before open(), because openConnection() applies both flags to each new
    // connection.
    allowNetworkCaches = allowCaching;
    allowUserInteraction = allowInteraction;
    addURLFillErrorListener(errListener);
    open();
  }

  /** Opens this object for reading, which includes creating a backing
      file and re-writing data from the data URL to the local disk file. */
  private void open()
    throws IOException
  {
    // Counts failed attempts: three attempts are made in total, and the third IOException is
    // rethrown. FatalConnectionException is not an IOException, so an HTTP status failure
    // propagates on the first attempt with no retry.
    int retryCounter = 0;

    synchronized (lock)
    {
      // Checked under the lock so that a second open() on the same instance fails instead of
      // starting a second fill thread.
      if (alreadyOpened)
      {
        throw new IOException("already opened once");
      }
      alreadyOpened = true;
    }

    do
    {
      try
      {
        openConnection();  // may throw I/O exception
        break;  // once we successfully open, stop trying
      }
      catch (IOException ioex)
      {
        /* On I/O exception, if we haven't retried too many times then
           attempt the open again, otherwise re-throw. */
        if (++retryCounter < MAX_RESTARTS)
        {
          LogSupport.message(this, "open",
              "Error opening URL: " + ioex);
        }
        else throw ioex;
      }
    }
    while (true);

    /* Opening the connection was sucessful, so no start the process
       of creating a backing file and write the file with data from the
       connection, but first mark the backing file to be deleted at
       VM exit */
    file = File.createTempFile("url", ".tmp");
    // The backing file is created only after a connection succeeded, so a constructor that fails
    // leaves no temp file. Deletion at VM exit covers instances that are never closed.
    file.deleteOnExit();

    /* Open the random access bridge to the backing file.  The fill
       thread writes through this same instance while holding the lock. */
    in = new RandomAccessFile(file, "rw");

    synchronized (lock)
    {
      // Assigned and started under the lock so that close() and isFillerAlive() see either no
      // thread or a started one.
      fillThread = new WorkerThread(this, "URL Filler Thread");
      fillThread.start();
    }
  }


  /** Returns true if network caching is allowed for this
      random access instance (set to true by default). */
  public boolean isNetworkCachingAllowed()
  {
    return allowNetworkCaches;
  }

  /** Returns true if interactive gating is allowed (e.g.
      security/password dialogs) for this random access instance (set to
      false by default). */
  public boolean isUserInteractionAllowed()
  {
    return allowUserInteraction;
  }


  /** Opens the next connection.  This only happens once for the entire
      lifetime of the instance, except upon restart.  In the event of a
      restarting event, this life cycle will occur again, but another
      backing file will not be created.  The {@link #connection}, {@link
      #fillStream} and {@link #length} fields are initialized here. */
  private void openConnection()
    throws IOException
  {
    // Also called by restartFill(), which reuses the backing file. Each call replaces connection,
    // contentType, length, expected and fillStream.
    connection = source.openConnection();
    connection.setUseCaches(allowNetworkCaches);
    connection.setAllowUserInteraction(allowUserInteraction);

    /* In the case of an HTTP connection with a redirect or error status,
       throw a FatalConnectionException with the same status and message
       so it can be told apart from other failures during fill restarts. */
    if (connection instanceof HttpURLConnection)
    {
      HttpURLConnection  hcon =
          (HttpURLConnection) connection;  // cast!

      // Reading the status connects if not yet connected. A network failure here surfaces as an
      // IOException, which open() and restartFill() retry.
      int     code = hcon.getResponseCode();

      if (UtilDebug.URL_INFO.show()) LogSupport.message(this,
          "openConnection", "Connected to " + source
          + " HTTP status " + code + " -- "
          + hcon.getResponseMessage());

      // Every status from 300 up, including 5xx, is treated as fatal. Other non-200 statuses only
      // log a warning, and the body is still downloaded.
      if (code >= 300)  // HTTP 3xx redirect state, or 4xx client error
      {
        String  statusMsg = hcon.getResponseMessage();
        hcon.disconnect();
        throw new FatalConnectionException(code, statusMsg);
      }
      else if (code != 200)
      {
        LogSupport.message(this, "openConnection",
            "WARNING: unexpected HTTP status: "
            + code + " -- " + hcon.getResponseMessage());
      }
    }

    /* Within this method, that's as far as we need to go.  If the above
       validations of the connection succeeded, the access to the data
       and its handling must be processed by the caller.  Any access
       beyond this point should probably occur only from the fill thread. */

    contentType = connection.getContentType();  // optional MIME type
    length = connection.getContentLength();  // size or -1

    if (UtilDebug.URL_INFO.show()) LogSupport.message(this, "openConnection",
        "Opened connection, expecting " + length + " bytes of type "
        + contentType);

    // expected keeps -1 for an unknown size, while length is replaced by INDETERMINATE_LENGTH so
    // that waits do not end early.
    expected = length;  // store initial expected length
    if (length < 0)  // -1 implies indeterminate size
    {
      length = INDETERMINATE_LENGTH;
    }

    /* Initialize the input stream "fillStream" to get data from the current
       connection */
    fillStream = connection.getInputStream();
  }
  
  
  /** Closes this object and its underlying read stream and backing file.
      If parsing operations are being processed in the background, don't
      call this method until the parsing has completed or been
      interrupted. */
  @Override
  public void close() throws IOException
  {
    // cancel fill thread.  variable cleanup happens in fill thread.
    synchronized (lock)
    {
      // Interrupting stops the run loop at its next Thread.interrupted() check. Closing the stream
      // can also end a read that is blocked in the middle. notifyAll wakes every reader in waitFor
      // so it rechecks its condition.
      if (fillThread != null) fillThread.interrupt();
      if (fillStream != null) fillStream.close();
      fillThread = null;
      fillStream = null;
      in.close();
      lock.notifyAll();
    }

    // Done outside the lock; deleting the file needs no shared state.
    if (file != null) file.delete();  // remove backing file (if not already removed by VM)
    file = null;
  }


  /** Returns true if there was an error filling up the internal buffer. */
  public boolean hasFillError()
  {
    return (fillError != null);
  }

  /** Returns the error which occurred while filling up the internal buffer
      or {@code null} if no error occurred. */
  public Throwable getFillError()
  {
    return fillError;
  }


  /** Returns true if the filler has finished, whether by completing,
      being cancelled or failing.  At this point the length is no longer
      INDETERMINATE_LENGTH, but the number of bytes written. */
  public boolean isFillComplete()
  {
    return fillComplete;
  }


  /** Returns true if the fill thread is alive, which is almost the
      opposite of {@link #isFillComplete()}. */
  public boolean isFillerAlive()
  {
    synchronized (lock)
    {
      return (fillThread != null && fillThread.isAlive());
    }
  }


  /** Returns the URL from which this random access represents a local
      cache of data which may be concurrently downloaded. */
  @Override
  public URL getSourceURL()
  {
    return source;
  }

  /** Returns the backing file used to read and write streamed data */
  public File getBackingFile()
  {
    return file;
  }


  /** Returns the expected length for this RandomAccessURL.  If the length
      is known to be a certain value, it will be provided by the
      Content-Length response header.  If the length is not known at the
      outset, this method will return the current value of {@link #length},
      which is finalized once the download completes. */
  @Override
  public long getExpectedLength()
  {
    return (expected < 0L) ? length : expected;
  }


  /** Returns the data format provided by the source URL, if it was
      supplied in the response.  This information together with the
      length should be used to identify the data. */
  public String getContentType()
  {
    return contentType;
  }


  /** Adds a URLFillErrorListener to the collection held by this
      reader. */
  public void addURLFillErrorListener(URLFillErrorListener l)
  {
    errorListeners.add(l);
  }

  /** Removes a URLFillErrorListener from the collection held by
      this reader. */
  public void removeURLFillErrorListener(URLFillErrorListener l)
  {
    errorListeners.remove(l);
  }


  /** Fires the given URLFillErrorEvent to all
      registered URLFillErrorListeners, then acts on the chosen
      disposition by returning or throwing a
      {@link FillDispositionException}. */
  @Override
  public void fireURLFillErrorListener(final URLFillErrorEvent ev)
  {
    // Retry is never offered; restart only until MAX_RESTARTS is reached
    ev.removeDispositionFromMask(4);
    // Restart stays on offer until restartFill has started MAX_RESTARTS new threads; after that,
    // only the remaining dispositions can be chosen.
    if (restartCount >= MAX_RESTARTS && ev.isRestartable())
    {
      ev.removeDispositionFromMask(8);
    }

    FiringFunctor<URLFillErrorListener>  ff =
      new FiringFunctor<URLFillErrorListener>()
      {
        @Override
        public void fire(URLFillErrorListener l)
        {
          l.fillError(ev);
        }
      };

    errorListeners.fire(ff);

    if (UtilDebug.URL_INFO.show()) LogSupport.message(this,
        "fireURLFillErrorListener", "Fill error '"
        + ev.getMessage() + "' disposition: " +
        URLFillErrorEvent.getDispositionName(ev.getDisposition()));

    // Only disposition 2 returns to the caller. Every other outcome throws a
    // FillDispositionException, which run() turns into a restart or a cancel.
    switch (ev.getDisposition())
    {
      case 4:  // retry from here
        throw new RetryFillException();  // won't be returned
      case 8:  // restart from scratch
        throw new RestartFillException();  // won't be returned
      case 1:  // cancel
        break;
      case 2:  // continue normal fill
        return;
      default:
        // A zero mask with a zero disposition (nothing offered, nothing chosen) cancels without
        // logging.
        if ((ev.getDispositionMask() != 0) ||
            (ev.getDisposition() != 0))
        {
          LogSupport.error(this, "run",
              "Invalid disposition on fill error: " + ev);
        }
        break;
    }
    // Recorded before the cancel is thrown so that hasFillError() reports it once the fill has
    // stopped.
    fillError = ev.getCause();
    throw new CancelFillException();
  }

  /** Returns the lock object associated with this instance, which is
      held during all read operations and manipulations to internal
      variables.  Another object may synchronize on this lock before
      using calls to peek and other internal state tests.  This lock
      should always be held when running the operations between the
      calls to {@link #available()} and the actual read/peek calls for
      which the peak amount of data has been returned. */
  @Override
  public Object getReadLock()
  {
    return lock;
  }


  /** See {@link RandomAccessFile#getFilePointer()} */
  @Override
  public long getFilePointer() throws IOException
  {
    // While buffering, the fill thread moves the shared file pointer with every write, so the
    // field position is the reader's true offset. buffering is only ever set false, and after that
    // no writes happen, so the file pointer belongs to the reader.
    if (buffering)
    {
      long     result = -1L;
      synchronized (lock) { result = position; }
      return result;
    }
    else return in.getFilePointer();
  }

  /** See {@link RandomAccessFile#length()}.  Note, if the downloading
      process has not completed, the result may be
      {@link #INDETERMINATE_LENGTH} or the Content-Length of the source,
      which can differ from the final length.  Use {@link
      #getExpectedLength()} instead if you are interested in the final
      expected length of the remote data. */
  @Override
  public long length()
  {
    long     result = -1L;
    synchronized (lock) { result = length; }
    return result;
  }

  /** Returns the number of bytes available for reading so far */
  public long available()
  {
    if (buffering)
    {
      long     result = -1L;
      synchronized (lock) { result = writePosition; }
      return result;
    }
    else return length();
  }


  /** Returns the available bytes without synchronizing on {@link #lock},
      for use by callers who already have locked the object */
  private long availableLocked()
  {
    // Caller must hold lock; this reads writePosition and length without synchronizing.
    if (buffering) return writePosition;
    else return length;
  }


  /** Seeks to a specific byte count in the stream, waiting while that
      byte has not been downloaded yet. */
  @Override
  public void seek(long pos) throws IOException
  {
    // Waits for the byte at pos itself, so the seek blocks until that byte is written or pos
    // reaches length.
    if (buffering)
    {
      synchronized (lock)
      {
        position = pos;

        /* Since seeking beyond the data available will force a wait,
           force that block at the seek. */
        waitFor(position + 1L, position);
      }
    }
    else in.seek(pos);
  }


  /** Reads a string in modified UTF-8 format by calling
      DataInputStream#readUTF(DataInput) with this instance as the
      DataInput to do the work. */
  @Override
  public String readUTF()
    throws IOException
  {
    // Routed through this object so that the length prefix and the body are read by methods that
    // wait for the fill.
    return DataInputStream.readUTF(this);
  }

  /** Returns a {@link String} containing the next line of data in the
      stream, without the line terminator characters.  Returns null if
      the end of the stream was reached with no data.  Characters are
      collected in an internally managed array which is reused from call
      to call. */
  @Override
  public String readLine()
    throws IOException
  {
    // Reads go straight to the file here, so position is refreshed from the file pointer at the
    // end instead of after each char.
    if (buffering)
    {
      synchronized (lock)
      {
        char[]  buf = lineBuffer;
        if (buf == null)
        {
          buf = lineBuffer = new char[128];
        }
        int     room = buf.length;
        int     offset = 0;
        int     c;

        // Wait for a worst-case read size
        waitFor(position + room + 1L, position);

        while (true)
        {
          c = in.read();
          switch (c)
          {
            case -1:
            case '\n':
              break;

            case '\r':
              int c2 = in.read();
              if (c2 != '\n' && c2 != -1) in.seek(in.getFilePointer() - 1);
              break;

            default:
              // The buffer grows by 128 chars each time it fills. For example, at offset 128 the
              // array becomes 256 long and room becomes 127, because the current char takes one
              // slot right away.
              if (--room < 0)  // replace char and get more data
              {
                // Refreshed before waiting because read() advanced the file pointer without
                // updating position; waitFor seeks back to it.
                position = in.getFilePointer();  // see where we are now
                waitFor(position + 128L + 1L, position);
                buf = new char[offset + 128];
                room = buf.length - offset - 1;
                System.arraycopy(lineBuffer, 0, buf, 0, offset);
                lineBuffer = buf;
              }
              buf[offset++] = (char) c;
              continue;
          }
          break;  // loop only runs if a new line char wasn't reached
        }

        // Records how far the line and its terminator consumed.
        position = in.getFilePointer();

        // null only when end of data was hit before any char; an empty line yields "".
        String line = ((c == -1) && (offset == 0)) ? null :
            String.copyValueOf(buf, 0, offset);

        /* If the fill is done, stop buffering, which saves further
           tests. */
        if (fillComplete) buffering = false;

        return line;
      }
    }
    else return in.readLine();
  }


  /** See {@link RandomAccessFile#readDouble()} */
  @Override
  public double readDouble()
    throws IOException
  {
    if (buffering)
    {
      synchronized (lock)
      {
        // Same pattern for every fixed-size read: wait for the whole value, advance position, then
        // read from the offset waitFor seeked to. Once the fill is complete, buffering turns off
        // and later calls read the file directly.
        waitFor(position + 8L, position);
        position += 8L;
        double value = in.readDouble();
        if (fillComplete) buffering = false;
        return value;
      }
    }
    else return in.readDouble();
  }

  /** See {@link RandomAccessFile#readFloat()} */
  @Override
  public float readFloat()
    throws IOException
  {
    if (buffering)
    {
      synchronized (lock)
      {
        waitFor(position + 4L, position);
        position += 4L;
        float value = in.readFloat();
        if (fillComplete) buffering = false;
        return value;
      }
    }
    else return in.readFloat();
  }

  /** See {@link RandomAccessFile#readLong()} */
  @Override
  public long readLong()
    throws IOException
  {
    if (buffering)
    {
      synchronized (lock)
      {
        waitFor(position + 8L, position);
        position += 8L;
        long value = in.readLong();
        if (fillComplete) buffering = false;
        return value;
      }
    }
    else return in.readLong();
  }

  /** See {@link RandomAccessFile#readInt()} */
  @Override
  public int readInt()
    throws IOException
  {
    if (buffering)
    {
      synchronized (lock)
      {
        waitFor(position + 4L, position);
        position += 4L;
        int value = in.readInt();
        if (fillComplete) buffering = false;
        return value;
      }
    }
    else return in.readInt();
  }

  /** See {@link RandomAccessFile#readShort()} */
  @Override
  public short readShort()
    throws IOException
  {
    if (buffering)
    {
      synchronized (lock)
      {
        waitFor(position + 2L, position);
        position += 2L;
        short value = in.readShort();
        if (fillComplete) buffering = false;
        return value;
      }
    }
    else return in.readShort();
  }

  /** See {@link RandomAccessFile#readUnsignedShort()} */
  @Override
  public int readUnsignedShort()
    throws IOException
  {
    if (buffering)
    {
      synchronized (lock)
      {
        waitFor(position + 2L, position);
        position += 2L;
        int value = in.readUnsignedShort();
        if (fillComplete) buffering = false;
        return value;
      }
    }
    else return in.readUnsignedShort();
  }

  /** See {@link RandomAccessFile#readChar()} */
  @Override
  public char readChar()
    throws IOException
  {
    if (buffering)
    {
      synchronized (lock)
      {
        waitFor(position + 2L, position);
        position += 2L;
        char value = in.readChar();
        if (fillComplete) buffering = false;
        return value;
      }
    }
    else return in.readChar();
  }

  /** See {@link RandomAccessFile#readByte()} */
  @Override
  public byte readByte()
    throws IOException
  {
    if (buffering)
    {
      synchronized (lock)
      {
        waitFor(position + 1L, position);
        position += 1L;
        byte value = in.readByte();
        if (fillComplete) buffering = false;
        return value;
      }
    }
    else return in.readByte();
  }

  /** See {@link RandomAccessFile#readUnsignedByte()} */
  @Override
  public int readUnsignedByte()
    throws IOException
  {
    if (buffering)
    {
      synchronized (lock)
      {
        waitFor(position + 1L, position);
        position += 1L;
        int value = in.readUnsignedByte();
        if (fillComplete) buffering = false;
        return value;
      }
    }
    else return in.readUnsignedByte();
  }

  /** See {@link RandomAccessFile#readBoolean()} */
  @Override
  public boolean readBoolean()
    throws IOException
  {
    if (buffering)
    {
      synchronized (lock)
      {
        waitFor(position + 1L, position);
        position += 1L;
        boolean value = in.readBoolean();
        if (fillComplete) buffering = false;
        return value;
      }
    }
    else return in.readBoolean();
  }

  /** See {@link RandomAccessFile#skipBytes(int)} */
  @Override
  public int skipBytes(int nBytes)
    throws IOException
  {
    if (buffering)
    {
      synchronized (lock)
      {
        // Waits for the byte after the skip target. The full nBytes is always reported as skipped,
        // even if that target lies past the end of the data.
        waitFor(position + nBytes + 1L, position + nBytes);
        position += nBytes;
      }
      return nBytes;
    }
    else return in.skipBytes(nBytes);
  }

  /** See {@link RandomAccessFile#readFully(byte[], int, int)} */
  @Override
  public void readFully(byte[] buf, int off, int len)
    throws IOException
  {
    if (buffering)
    {
      synchronized (lock)
      {
        // Unlike the fixed-size reads, position advances only after the read succeeds, so an
        // EOFException leaves it unchanged.
        waitFor(position + len, position);
        in.readFully(buf, off, len);
        position += len;
        if (fillComplete) buffering = false;
      }
    }
    else in.readFully(buf, off, len);
  }

  /** See {@link RandomAccessFile#readFully(byte[])} */
  @Override
  public void readFully(byte[] buf)
    throws IOException
  {
    readFully(buf, 0, buf.length);
  }


  /** Waits (inside a lock) until {@code pos} bytes are available, if
      not more than {@link #length} bytes are known by the RandomAccessURL
      to be available (in which case it could only mean EOF), and then
      the file position will be {@code seek}. */
  private void waitFor(long pos, long seek)
    throws IOException
  {
    // The wait stops when enough bytes are written, but no more than length (past the end of data
    // the read itself reports EOF), or when buffering is off.
    while (availableLocked() < Math.min(pos, length) && buffering)
    {
      try
      {
        // The timed wait bounds the delay to about a second if a notify goes to another waiter or
        // happens before this thread waits.
        lock.wait(1000L);
      }
      catch (InterruptedException ex)
      {
        throw new InterruptedIOException();
      }
    }
    // Always re-seeks, because the fill thread's writes move the shared file pointer.
    in.seek(seek);  // represents position
  }


  /** Cancels the filler operation promptly and cleans up the {@link
      #fillStream} and {@link #fillThread} associated with this instance. */
  private void cancelFill(InputStream fill)
  {
    // Marks the fill complete and fixes length at the bytes written so far, so waiting readers see
    // the true end of data. notify wakes one waiter; the others see the change on their next timed
    // wakeup.
    synchronized (lock)
    {
      if (UtilDebug.URL_INFO.show()) LogSupport.message(this,
          "cancelFill", "after receiving: "
          + writePosition + " / " + expected);

      // Cancel fill thread and clean up local vars
      try { if (fill != null) fill.close(); }
      catch (IOException ignored) {}
      fillStream = null;
      fillThread = null;
      fillComplete = true;
      length = writePosition;

      /* In case any threads are blocked on the lock thinking the fill
         thread is going to notify them, have the cancel wake them up.
         This would cause them to test length, which is equal to the
         writePosition at this point. */
      lock.notify();
    }
  }


  /** Restarts the filler operation with a new stream and starts a new
      {@code Thread} to consume it. */
  private void restartFill(InputStream fill)
  {
    synchronized (lock)
    {
      if (UtilDebug.URL_INFO.show()) LogSupport.message(this,
          "restartFill", "after receiving: "
          + writePosition + " / " + expected);

      // close() clears fillThread; a closed instance is not reconnected.
      if (fillThread != Thread.currentThread())
      {
        cancelFill(fill);
        return;
      }

      // The old stream is closed before reconnecting; a restart never resumes a partial stream.
      try { if (fill != null) fill.close(); }
      catch (IOException ignored) {}

      // Up to MAX_RESTARTS connection attempts per restart. Any Throwable that is not an
      // IOException, including FatalConnectionException, ends the restart on the first failure.
      int retryCounter = 0;

      do
      {
        try
        {
          if (UtilDebug.RESTART_URL_FAIL.show())
          {
            throw new IOException("Test exception");
          }

          openConnection();  // may throw I/O exception
          break;
        }
        catch (Throwable t)  // include error in handler decision
        {
          /* On an I/O exception, if we haven't retried too many times
             then attempt the open again.  Otherwise cancel the fill and
             report the failure; HTTP error statuses arrive here as fatal
             connection exceptions and are never retried. */
          if (t instanceof IOException && ++retryCounter < MAX_RESTARTS)
          {
            LogSupport.message(this, "restartFill",
                "Error opening connection: " + t);
          }
          else
          {
            // On final failure, the fill is cancelled before listeners hear about it, so length is
            // already final when they run.
            cancelFill(null);

            if (listener != null)
            {
              BufferFillEvent bfe = new BufferFillEvent(this,
                  4, 0L, 0L, null, -1);
              try
              {
                listener.onBufferReset(bfe);
              }
              catch (Exception ex)
              {
                LogSupport.exception(this, "restartFill", ex,
                    true);  // ignore listener exception
              }
            }

            URLFillErrorEvent ev;

            if (t instanceof FatalConnectionException)
            {
              ev = new URLFillErrorEvent(this,
                  1,
                  null, t.getLocalizedMessage(),
                  1);
            }
            else
            {
              ev = new URLFillErrorEvent(this,
                  1, t,
                  1);
            }

            // The event offers only cancel, and the thrown disposition is discarded because this
            // thread is ending anyway.
            try
            {
              fireURLFillErrorListener(ev);
            }
            catch (Throwable ignored) {} // don't even allow restart
            return;
          }
        }
      }
      while (true);

      // Tells the listener the download restarts at offset 0, with the length from the new
      // connection.
      if (listener != null)
      {
        try
        {
          BufferFillEvent bfe = new BufferFillEvent(this, 2,
              0L, length, null, -1);
          listener.onBufferReset(bfe);
        }
        catch (Exception ex)
        {
          LogSupport.exception(this, "restartFill", ex,
              true);  // ignore listener exception
        }
      }

      // Start new thread to continue this read process
      Thread t = new WorkerThread(this, "URL Filler Thread " + ++restartCount);
      // The new thread reads fillStream, which openConnection() just replaced. It cannot write
      // before the fields below are reset, because every write takes the lock held here.
      t.start();
      fillThread = t;

      // Clean up local vars
      fillComplete = false;
      // The new download overwrites the backing file from offset 0. The file is not truncated, so
      // a shorter second download leaves older bytes past writePosition, and run() logs the
      // mismatch at the end.
      writePosition = 0;

      lock.notify();  // readers will block for new data as it streams in
    }
  }


  /** This is the filler operation which reads from the {@link #fillStream}
      and writes to the {@link #in} local buffer. */
  @Override
  public void run()
  {
    // Captured once so that close() or a restart clearing the fields does not change the stream
    // and file this thread works on.
    InputStream fill = fillStream;
    RandomAccessFile   out = in;

    byte[]   buf = new byte[8192];
    long     totalRead = 0L;
    long     startTime = System.currentTimeMillis();

    try
    {
      int    nread;

      do
      {
        // Checked between chunks; close() interrupts this thread to stop the fill.
        if (Thread.interrupted())
        {
          LogSupport.message(this, "run",
              "Data download interrupted after " + totalRead + " bytes.");
          fillError = new InterruptedException("Data download interrupted.");
          break;
        }

        // If a read error is answered with "continue", nothing is counted or written for this
        // pass.
        nread = 0;  // read may fail, so start from nothing
        try
        {
          // Filling before each read keeps earlier chunk contents out of the listener's view after
          // a short or failed read.
          Arrays.fill(buf, (byte) 0xfa);
            // initialize so as not to leak any data on failed read
          nread = fill.read(buf);
          if (nread < 0) break;  // finished!
        }
        catch (EOFException eof)
        {
          break;
        }
        catch (InterruptedIOException iioex)
        {
          LogSupport.message(this, "run",
              "Data download interrupted after " + totalRead + " bytes.");
          fillError = iioex;
          break;
        }
        catch (Throwable t)
        {
          LogSupport.error(this, "run", "Read error while downloding "
              + source + " to " + file + ": " + Debug.getStackTrace(t));

          // Offers cancel or restart (the values 1 and 8 in the disposition switch).
          URLFillErrorEvent  ev = new URLFillErrorEvent(this,
              1, t,
              9);

          fireURLFillErrorListener(ev);  // may throw runtime exception
          // here; in which case fill will terminate
        }

        totalRead += nread;

        if (UtilDebug.DOWNLOAD_THROTTLE.show())
        {
          int     bytesPerSec =
              UtilTuning.ThrottledURLDownloadSpeed.getIntValue();
          // Milliseconds the download should have taken at the throttled rate; e.g. 64000 bytes at
          // 16000 bytes/s gives 4000 ms. The thread sleeps until it is within 50 ms of that.
          long expected = totalRead * 1000L / bytesPerSec;

          while (true)
          {
            long actual = System.currentTimeMillis() - startTime;

            if (UtilDebug.URL_INFO.show()) LogSupport.message(this,
                "run", "Bytes: " + totalRead + "\t millisec: " + actual
                + "\t bps: " + (totalRead * 8000 / Math.max(1L, actual)));

            if (expected - actual < 50L) break;

            // An interrupt here throws InterruptedException, which the outer handler treats as a
            // cancel.
            Thread.sleep(expected - actual);  // throw for cancel!
          }
        }

        /* Notify any listeners of the new content downloaded. */
        if (listener != null)
        {
          try
          {
            // The listener sees each chunk before it reaches the backing file.
            BufferFillEvent  ev = new BufferFillEvent(this,
                1, totalRead, length, buf, nread);
            listener.onBufferWrite(ev);
          }
          catch (FillDispositionException dispEx)
          {
            // A disposition thrown by the listener goes to the outer handlers unchanged, so the
            // listener can restart or cancel the fill.
            throw dispEx;
          }
          catch (Throwable t)
          {
            LogSupport.error(this, "run", "Parser error while downloding "
                + source + " to " + file + ": " + Debug.getStackTrace(t));

            // Any other listener failure offers only cancel.
            URLFillErrorEvent ev = new URLFillErrorEvent(this,
                999, t,
                1);
            fireURLFillErrorListener(ev);  // may throw runtime exception
            // here; in which case fill will terminate
          }
        }

        try
        {
          // Seeking to writePosition is needed because readers move the shared file pointer. The
          // notify wakes a reader in waitFor to recheck the bytes available.
          synchronized (lock)
          {
            // Go to current file end before writting next chunk, then
            // increase the length appropriately.
            out.seek(writePosition);
            out.write(buf, 0, nread);
            writePosition += nread;
            lock.notify();  // readers will block for new data
          }
        }
        catch (InterruptedIOException iioex)
        {
          LogSupport.message(this, "run",
              "Data download interrupted after " + totalRead + " bytes.");
          fillError = iioex;
          break;
        }
        catch (Throwable t)
        {
          LogSupport.error(this, "run", "Write error while downloding "
              + source + " to " + file + ": " + Debug.getStackTrace(t));

          // A write failure offers only cancel.
          URLFillErrorEvent  ev = new URLFillErrorEvent(this,
              2, t,
              1);

          fireURLFillErrorListener(ev);  // may throw runtime exception
          // here; in which case fill will terminate
        }
      }
      while (true);
    }
    catch (RestartFillException rsfe)
    {
      // Restart replaces this thread; restartFill() closes this thread's stream first.
      restartFill(fill);
      return;
    }
    catch (RetryFillException rtfe)
    {
      /* Retrying from a checkpoint is not supported, so this retry
         behaves like a restart operation. */
      restartFill(fill);
      return;
    }
    catch (CancelFillException cfe)
    {
      // cancelFill() keeps the bytes written so far as the final data.
      cancelFill(fill);
      return;
    }
    catch (InterruptedException intx)
    {
      LogSupport.message(this, "run",
          "Data download interrupted after " + totalRead + " bytes.");
      fillError = intx;
      cancelFill(fill);
      return;
    }
    catch (Throwable t)  // include error in handler decision
    {
      try
      {
        // Offers only "continue", so a listener cannot restart after an unexpected failure; the
        // fill is cancelled below regardless.
        URLFillErrorEvent  ev = new URLFillErrorEvent(this,
            2, t,
            2);
        fireURLFillErrorListener(ev);  // may throw runtime exception
      }
      catch (FillDispositionException fdex)
      {
        /* We may not have anything we can do and the cause is null
           at the moment, so don't bother stuffing this as a cause yet. */
      }
      catch (Throwable t2)  // but log t if the event throws t2
      {
        LogSupport.exception(this, "run", t2, true);
        LogSupport.exception(this, "run", t, true);
      }
      fillError = t;
      cancelFill(fill);
      return;
    }

    if (UtilDebug.URL_INFO.show()) LogSupport.message(this,
        "run", "Downloaded: " + totalRead + " / " + expected + ", "
        + "Cached: " + writePosition + " / " + expected);

    // Reached when the loop ended by end of stream, interruption or an interrupted write.
    synchronized (lock)
    {
      // Restore the reader's file position, which the writes moved.

      try { out.seek(position); } catch (IOException ex) {}

      // Set final length first so other threads see right length
      try { length = out.length(); } catch (IOException ex) {}

      /* Compare the length to what we think we downloaded, and log if
         they aren't equal. */
      if (length != writePosition)
      {
        LogSupport.error(this, "run", "Backing file length (" + length
            + " bytes) differs from download length (" + writePosition
            + " bytes)");
      }

      // If we didn't know the expected length at the outset, and the
      // Content-Length header was set on the stream after it was
      // downloaded to indicate how much data was actually available to
      // download, use that.  Otherwise we'll use the actual number
      // downloaded as the expected number.
      if (expected < 0L)
      {
        // Asked again because the header may now be known. If it is still absent, the bytes
        // written become the expected size.
        long postContentLen = connection.getContentLength();
        if (postContentLen >= 0L) expected = postContentLen;
        else expected = length;
        if (UtilDebug.URL_INFO.show()) LogSupport.message(this,
            "run", "Finalizing expected length: " + expected);
      }

      // Short data offers restart or continue (8 and 2). A cancel thrown here is ignored, and the
      // fill still finishes below.
      if (length < expected)
      {
        String msg = "Incomplete download: " + length + " / " + expected;
        String userMsg =
            i18n.getString(StringsProperties.RANDOMACCESSURL_INCOMPLETE,
            length + "", expected + "");
        LogSupport.error(this, "run", msg);
        URLFillErrorEvent  ev = new URLFillErrorEvent(this,
            1, new RuntimeException(msg),
            userMsg, 10);

        try
        {
          fireURLFillErrorListener(ev);  // may throw runtime exception
        }
        catch (RestartFillException fdex)
        {
          restartFill(fill);
          return;
        }
        catch (FillDispositionException fdex)
        {
          // not unexpected - ignore cancel disposition
        }
      }

      /* This offers the listener one last chance to log any data and
         close the file.  It fires when the loop ended by end of file or
         by interruption of the download, and is not fired when the fill
         was cancelled or restarted. */
      if (listener != null)
      {
        try
        {
          // Fired with the final length. A restart thrown by the listener starts the download over
          // instead of finishing.
          BufferFillEvent bfe = new BufferFillEvent(this, 3,
              length, length, null, -1);
          listener.onBufferDone(bfe);
        }
        catch (RestartFillException fdex)
        {
          restartFill(fill);
          return;
        }
        catch (FillDispositionException fdex)
        {
          // not unexpected - ignore cancel disposition
        }
        catch (Exception ex)
        {
          LogSupport.exception(this, "run", ex,
              true);  // ignore listener exception
        }
      }

      // A normal end also goes through cancelFill(), which sets fillComplete and fixes length at
      // writePosition.
      cancelFill(fill);  // close streams and terminate thread
    }
  }


  /***** INNER CLASSES ****************************************************/

  /** Base class for the exceptions which tell the fill thread how to
      proceed after an error. */
  public static class FillDispositionException extends RuntimeException
  {
    /**
     * Private constructors: only RandomAccessURL creates dispositions, and listeners can only
     * rethrow ones they received.
     */
    private FillDispositionException(String msg)
    {
      super(msg);
    }
  }

  /** Special exception indicating to restart the fill from scratch because
      data could not be retried from a checkpoint. */
  public static class RestartFillException
    extends FillDispositionException
  {
    private RestartFillException()
    {
      super("Restart fill thread.");
    }
  }

  /** Special exception indicating to retry the fill from a checkpoint.
      The fill thread currently handles it like a
      {@link RestartFillException}. */
  public static class RetryFillException
    extends FillDispositionException
  {
    private RetryFillException()
    {
      super("Retry fill from checkpoint.");
    }
  }

  /** Special exception indicating to cancel the fill, keeping the data
      downloaded so far. */
  public static class CancelFillException
    extends FillDispositionException
  {
    private CancelFillException()
    {
      super("Cancel fill thread.");
    }
  }


  /** Special exception to denote a predictable and known connection
      failure.  A status code in the 3xx range means redirect failed,
      and a client connection failure returns 4xx (e.g. 404 : not found).
      In all cases, the code and available server response message will
      be put into the localized description.  For example:
      '404 -- Not Found'.  This exception type is not retried when
      reconnecting during a restart. */
  public class FatalConnectionException
    extends RuntimeException
  {
    /**
     * An inner (non-static) class because the message is localized through the enclosing
     * instance's i18n.
     */
    private String localizedMsg;

    private FatalConnectionException(int statusCode, String statusMsg)
    {
      super("HTTP connection failed: " + statusCode + " -- "
          + statusMsg);
      localizedMsg = i18n.getString(
          StringsProperties.RANDOMACCESSURL_HTTPERRORMSG,
          statusCode + "", statusMsg);
    }
    @Override
    public String getLocalizedMessage()
    {
      return localizedMsg;
    }
  }



  /**
   * Handler given to the error listener registry; it only logs what a listener throws while an
   * event is fired.
   */
  private static class FiringThrowableHandler
    implements ThrowableListener
  {
    @Override
    public void exceptionThrown(Exception e)
    {
      LogSupport.exception(this, "fireURLFillErrorListener",
          e, true);
    }
    @Override
    public void errorThrown(Error e)
    {
      LogSupport.exception(this, "fireURLFillErrorListener",
          e, true);
    }
  }


}
