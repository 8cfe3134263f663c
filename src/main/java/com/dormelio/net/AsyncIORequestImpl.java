package com.dormelio.net;

import com.dormelio.util.ObjectPool;
import com.dormelio.util.PooledObject;
import com.dormelio.util.log.LogSupport;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Represents a read, write, connect, or close operation.
 *
 */
public class AsyncIORequestImpl
  extends PooledObject
  implements RequestQueue.Queueable, AsyncIORequest
{
  private static final boolean REQUEST_HISTORY = false;
  
  
  //--------------------------------------------------------------------------
  // Constants
  //--------------------------------------------------------------------------

  /**
   * Mask select to retrieve the class of the request type.
   */
  private static final byte CLASS_MASK        = 0x70;

  /**
   * Class indicating the request is a connection request.
   */
  private static final byte CONNECTION_CLASS  = 0x10;

  /**
   * Class indicating the request is a IO request.
   */
  private static final byte IO_CLASS          = 0x20;

  /**
   * Request type indicating this is a connect() request.
   */
  public static final byte CONNECT_REQUEST = CONNECTION_CLASS | 1;

  /**
   * Request type indicating this is a close() request.
   */
  public static final byte CLOSE_REQUEST   = CONNECTION_CLASS | 2;

  /**
   * Request type indicating this is a read() request.
   */
  public static final byte READ_REQUEST    = IO_CLASS | 1;

  /**
   * Request type indicating this is a write() request.
   */
  public static final byte WRITE_REQUEST   = IO_CLASS | 2;
  
  /**
   * History: Initialization of a read or write
   */
  private static final int HIST_INIT = 0;
  
  /**
   * History: Request completion
   */
  private static final int HIST_SET = 1;
  
  /**
   * History: Increase completion
   */
  private static final int HIST_ADJUST = 2;
  
  /**
   * History: Before dispatch to read handler
   */
  public static final int HIST_READ = 3;
  
  /**
   * History: Before dispatch to write handler
   */
  public static final int HIST_WRITE = 4;
  
  /**
   * History: At completion
   */
  private static final int HIST_FINISH = 5;
  
  
  //--------------------------------------------------------------------------
  // TCP request pool
  //--------------------------------------------------------------------------
  
  /**
   * Pool for all AsyncIORequestImpl instances.
   */
  static ObjectPool pool = ObjectPool.getInstance(AsyncIORequestImpl.class);
  
  
  //--------------------------------------------------------------------------
  // Instance variables
  //--------------------------------------------------------------------------
  
  /**
   * Synchronization object.
   */
  protected Object lock = new Object();
  
  /**
   * The AsyncEndPoint upon which the I/O request or connection request will
   * occur.
   */
  protected AsyncEndpoint owner = null;

  /**
   * Interface that the worker pool will call to actually service this request.
   */
  protected AsyncIOHandler handler = null;

  /**
   * Address of the host to which to connect (only used if addr is null).
   */
  protected String host = null;
  
  /**
   * Address of the host to which to connect.
   */
  protected InetAddress addr  = null;
  
  /**
   * Port of the remote host to which to connect, if this is a connection
   * request. (Otherwise this value is unused.)
   */
  protected int port = 0;

  /**
   * Read or write buffer.
   */
  protected byte[] buffer = null;

  /**
   * Offset into the read or write buffer passed by the client as the first
   * byte to read into or write from.
   */
  protected volatile int offset = 0;
  
  /**
   * Length of the client read or write buffer. <code>offset</code> is the
   * first byte of the buffer and <code>offset + length - 1</code> is the
   * last.
   */
  protected volatile int length = 0;

  /**
   * Current location of the I/O cursor. The buffer is done when the
   * cursor is equal to <code>offset + length</code>. As the buffer is
   * processed, this value is updated from <code>offset</code> up to
   * <code>offset + length</code>.
   */
  protected volatile int cursor = 0;
  /**
   * Bytes still to transfer. Every update keeps cursor + remaining equal to offset + length. With
   * offset 10 and length 100, a cursor of 40 leaves 70.
   */
  protected volatile int remaining = 0;
  
  /**
   * Listener to inform when the I/O or connection operation concludes.
   */
  protected AsyncIOListener listener = null;
  
  /**
   * The type of I/O request. This is used to squeeze all of the I/O request
   * types into one integer to avoid the repetition of the listener
   * completion callback method for every type of I/O operation the client
   * may want to use AsynchIO to accomplish.
   */
  protected byte kind = 0;
  
  /**
   * Not <code>null</code> if there was an <code>IOException</code> when
   * actually trying to process the I/O request or connection request.
   * This exception is rethrown by <code>finishRequest()</code>.
   */
  protected IOException iox = null;
  
  /**
   * Number of <code>int</code> bytes transferred in the processing of this
   * I/O request. This value is set when the request is completed.
   */
  protected int nBytes = 0;

  /**
   * Timeout deadline for the current operation.
   */
  protected long deadline = -1;
  
  /**
   * Determines whether the entire buffer must be provided before the I/O
   * completion is reported or whether the I/O completion may be reported
   * early upon reading zero or more bytes and reaching any termination
   * condition.
   */
  protected boolean entireBuffer = false;
  
  protected HistoryEntry historyBuf[] = new HistoryEntry[16];
  protected int historyLen = 0;
  
  /**
   * Sequence number reported by getRequestId and toString.
   */
  protected long seq;
  
  
  
  //--------------------------------------------------------------------------
  // History
  //--------------------------------------------------------------------------
  
  private static class HistoryEntry
  {
    /**
     * One recorded step of a request's progress, holding the counters from before and after the
     * step.
     */
    private int op;
    private long uid;
    private int delta;
    private int cursorBefore, cursorAfter;
    private int remainingBefore, remainingAfter;
    private int nBytesBefore, nBytesAfter;
    private String thread;
    
    public HistoryEntry()
    {
    }
    
    /**
     * Records only the opening cursor and remaining. An init entry's text shows just those, plus
     * thread and uid.
     */
    public void init(int cursor, int remaining)
    {
      this.op = HIST_INIT;
      this.cursorBefore = cursor;
      this.remainingBefore = remaining;
      this.thread = Thread.currentThread().getName();
    }
    
    public void before(int op, long id, int n, int cursor, int remaining, int nBytes)
    {
      this.op = op;
      this.uid = id;
      this.thread = Thread.currentThread().getName();
      this.delta = n;
      this.cursorBefore = cursor;
      this.remainingBefore = remaining;
      this.nBytesBefore = nBytes;
    }
    
    public void after(int cursor, int remaining, int nBytes)
    {
      this.cursorAfter = cursor;
      this.remainingAfter = remaining;
      this.nBytesAfter = nBytes;
    }
    
    /**
     * Only the thread name is dropped. The numeric fields stay until the next init or before
     * overwrites them.
     */
    public void clear()
    {
      this.thread = null;
    }
    
    @Override
    public String toString()
    {
      StringBuffer buf = new StringBuffer();
      
      buf.append(getOp());
      buf.append("<");
      buf.append(thread);
      buf.append('/');
      buf.append(uid);
      buf.append(':');
      // The format depends on op. Init prints cursor:remaining. Set and adjust print delta, then
      // before->after for cursor, remaining and nBytes. Finish prints delta. Read and write print
      // cursor,remaining=delta.
      if ((op == HIST_INIT))
      {
        buf.append(cursorBefore);
        buf.append(':');
        buf.append(remainingBefore);
      }
      else if ((op == HIST_SET) || (op == HIST_ADJUST))
      {
        buf.append(delta);
        buf.append(':');
        buf.append(cursorBefore);
        buf.append("->");
        buf.append(cursorAfter);
        buf.append(":");
        buf.append(remainingBefore);
        buf.append("->");
        buf.append(remainingAfter);
        buf.append(":");
        buf.append(nBytesBefore);
        buf.append("->");
        buf.append(nBytesAfter);
      }
      else if (op == HIST_FINISH)
      {
        buf.append(delta);
      }
      else
      {
        buf.append(cursorBefore);
        buf.append(",");
        buf.append(remainingBefore);
        buf.append("=");
        buf.append(delta);
      }
      buf.append(">");
      
      return buf.toString();
    }
    
    private String getOp()
    {
      switch (op)
      {
        case HIST_INIT: return "init";
        case HIST_SET: return "set";
        case HIST_ADJUST: return "adjust";
        case HIST_READ: return "read";
        case HIST_WRITE: return "write";
        case HIST_FINISH: return "finish";
        default: return "UNKNOWN=" + op;
      }
    }
    
  }
  
  
  //--------------------------------------------------------------------------
  // Constructors & initialization methods
  //--------------------------------------------------------------------------
  
  /**
   * Finishes the common setup of the I/O request. The interface passed to this
   * method will be used to actually perform the operation (read, write,
   * connect, close) when one of the worker thread services the request.
   * The {@link AsyncIOListener} will have its completion callback
   * method invoked with this I/O request as the argument; it will be the
   * responsibility of the listener to retrieve all information from the
   * observer (by calling methods on the <code>AsyncIORequest</code>
   * interface) later when its thread of control executes. A listener,
   * especially when it is used for more than one purpose, should not be
   * relied upon to remember context from the initiation of the request
   * to it's completion.
   * <br /><br />
   *
   * @param owner
   *        the socket on which the connection or I/O operation will occur.
   * @param handler
   *        the interface on which the actual I/O for this operation will be
   *        performed by our worker pool.
   * @param listener
   *        the observer to received the completion callback when the I/O
   *        is done, or <code>null</code> for no callback.
   */
  protected void setup(
    AsyncEndpoint    owner,
    AsyncIOHandler   handler,
    AsyncIOListener  listener)
  {
    // This may run on an instance recycled from the pool, so the per-use results (iox, nBytes,
    // deadline, entireBuffer) are reset here rather than left to field initializers. Each factory
    // calls this while holding the request's lock.
    this.owner = owner;
    this.handler = handler;
    this.listener = listener;
    
    this.iox = null;
    this.nBytes = 0;
    this.deadline = 0L;
    this.entireBuffer = false;
  }
  
  
  /**
   * Sets up the I/O state. This method is protected behind our interface and
   * thus we do not validate the arguments. We assume the user calling the
   * <code>enqueueRead()</code> or <code>enqueueWrite()</code> methods with
   * invalid arguments (which would cause exceptions on the worker thread).
   * <br /><br />
   *
   * @param buf    the buffer for I/O.
   * @param off    the offset into that buffer to begin I/O.
   * @param len    the max number of bytes to copy into or out of the buffer.
   */
  protected void initIO(
    byte[]  buf,
    int     off,
    int     len)
  {
    // Both cursor and remaining restart from the full span, so afterwards cursor + remaining
    // equals offset + length.
    this.buffer = buf;
    this.offset = off;
    this.length = len;
    this.cursor = offset;
    this.remaining = length;
  }
  
  
  
  //--------------------------------------------------------------------------
  // RequestChain interface
  //--------------------------------------------------------------------------
  
  /**
   * Resets the state of this pooled object back to its initial state. Called
   * automatically when this pooled object is being released. It is important
   * that as little as possible be done in this method. The only reason to
   * clear out the internal data is to save memory - the fact that no links
   * to the client data continue to exist in this block.
   */
  public void poCleanup()
  {
    // Drops references to caller-supplied objects so that a pooled instance keeps none of them
    // alive.
    owner = null;
    buffer = null;
    listener = null;
    iox = null;
  } // poCleanup()

  
  /**
   * Get the socket on which this request will be processed.
   *
   * @return the socket for this TCP I/O request.
   */
  public AsyncEndpoint getOwner()
  {
    return (owner);
  }

  
  /**
   * Get the buffer to read from or write to.
   *
   * @return the I/O buffer.
   */
  public byte[] getBuffer()
  {
    return (buffer);
  }
  
  
  /**
   * Get the offset into the buffer to begin the I/O.
   *
   * @return the offset into the I/O buffer to begin the I/O.
   */
  public int getOffset()
  {
    return (offset);
  }
  
  
  /**
   * Get the length of the buffer. This is theg maximum number of bytes
   * to perform I/O on the object iff the client requires the entire
   * buffer be met before returning. If the client elects to leave this
   * option switched off, then this value is ignored except to use it as
   * a maximum length of the buffer.
   *
   * @return the length of the I/O buffer.
   */
  public int getLength()
  {
    return (length);
  }
  
  /**
   * Gets timeout deadline for the current operation.
   *
   * @return Returns the milliscond time of the deadline or <b>0</b> if
   *         there is no timeout.
   */
  public long getTimeout()
  {
    return (deadline);
  }
  
  /**
   * Gets the remaining length of the buffer to be acted upon.
   *
   * @return Returns the remaining buffer size.
   */
  public int getRemaining()
  {
    return (remaining);
  }
  
  /**
   * Gets the cursor to the buffer to be acted upon.
   *
   * @return Returns the cursor to the buffer.
   */
  public int getCursor()
  {
    return (cursor);
  }
  
  /**
   * Indicates whether the request is for an I/O operation (read or write)
   * or a connection operation (connect or close).
   *
   * @return <code>true</code> if the request is an I/O request,
   *         <code>false</code> otherwise.
   */
  public boolean isIORequest()
  {
    // Bits 4 to 6 of kind hold the class. READ_REQUEST is 0x21, and 0x21 & 0x70 gives 0x20,
    // IO_CLASS. CLOSE_REQUEST is 0x12, which masks to 0x10, CONNECTION_CLASS.
    return ((kind & CLASS_MASK) == IO_CLASS);
  }


  /**
   * Indicates whether the request is a connection request (connect or close).
   *
   * @return <code>true</code> if the request is a connection request,
   *         <code>false</code> otherwise.
   */
  public boolean isConnectionRequest()
  {
    return ((kind & CLASS_MASK) == CONNECTION_CLASS);
  }


  /**
   * Indicates whether the request is a connection request.
   *
   * @return <code>true</code> if the request is a connection request,
   *         <code>false</code> otherwise.
   */
  public boolean isConnectRequest()
  {
    return (kind == CONNECT_REQUEST);
  }

  
  /**
   * Indicates whether the request is a close request.
   *
   * @return <code>true</code> if the request is a close request,
   *         <code>false</code> otherwise.
   */
  public boolean isCloseRequest()
  {
    return (kind == CLOSE_REQUEST);
  }


  /**
   * Indicates whether the request is a read request.
   *
   * @return <code>true</code> if the request is a read request,
   *         <code>false</code> otherwise.
   */
  public boolean isReadRequest()
  {
    return (kind == READ_REQUEST);
  }

  
  /**
   * Indicates whether the request is a write request.
   *
   * @return <code>true</code> if the request is a write request,
   *         <code>false</code> otherwise.
   */
  public boolean isWriteRequest()
  {
    return (kind == WRITE_REQUEST);
  }
  
  
  /**
   * The success or failure of the I/O request. The number of bytes
   * transferred is returned from this method, or the
   * <code>IOException</code> that was recorded (if the operation failed)
   * is thrown by this method.
   * <br /><br />
   *
   * @return the number of bytes transferred.
   *
   * @throws IOException
   *         if the I/O operation resulted in an exception.
   */
  public int finishRequest()
    throws IOException
  {
    // Passes 0 as uid, which the overload ignores.
    return (finishRequest(0));
  } // finishRequest()


  /**
   * Actual implementation of {@link #finishRequest()}.
   *
   * @param  uid unused.
   * @return the number of bytes transferred.
   *
   * @throws IOException
   *         if the I/O operation resulted in an exception.
   */
  public int finishRequest(long uid)
    throws IOException
  {
    // A recorded exception takes precedence over the byte count, and the same exception object is
    // thrown on every call.
    if (iox != null)
    {
      throw (iox);
    }

    return (nBytes);
  } // finishRequest()
  
  
  
  //--------------------------------------------------------------------------
  // Queueable interface
  //--------------------------------------------------------------------------
  
  /**
   * Convenience method to the set the next request in the chain to the
   * provided new chained request.
   *  
   * @param rc the request to chain to this one.
   */
  public void setNext(
    RequestQueue.Queueable rc)
  {
    // Reuses the inherited poNext link, so a request can sit in only one chain at a time. Passing
    // a Queueable of another class throws ClassCastException.
    this.poNext = (AsyncIORequestImpl)rc;
  }  

  
  /**
   * Convenience method to gets the next request in the chain.
   *  
   * @return the next request may be null.
   */
  public RequestQueue.Queueable getNext()
  {
    return ((AsyncIORequestImpl)this.poNext);
  }  
  

  //--------------------------------------------------------------------------
  // Package APIs
  //--------------------------------------------------------------------------
  
  /**
   * Used to set up the request for different completion modes for the
   * particular request. Some requests allow for transfers to complete
   * with less that the complete buffer being transferred, others ararealways
   * require the entire buffer to be transferred.
   *
   * @param all
   *        <code>true</code> if the request requires the entire buffer to
   *        be transferred, <code>false</code> where the request completes
   *        after any complete read or write operation.
   */
  void setTransferEntireBuffer(boolean all)
  {
    // Set under the lock so the worker reads the new flag inside adjustBytesTransferred, which
    // takes the same lock.
    synchronized (lock)
    {
      entireBuffer = all;
    }
  }
  
  
  /**
   * Indicates whether this request requires the entire buffer to be
   * transferred before reporting the completion of this request.
   * <code>true</code> usually indicates a write operation and
   * <code>false</code> usually indicates a read operation, but it
   * may not always be this straightforward.
   *
   * @return <code>true</code> if the entire buffer is required for rethe
   *         the request, <code>false</code> if any transfer may allow the
   *         request to complete.
   */
  public boolean getTransferEntireBuffer()
  {
    return (entireBuffer);
  }
  
  
  /**
   * Performs the final necessary operations before this I/O request is
   * actually "ready" to be executed. This basically means resetting the
   * deadline taht was established before the request was queued. This
   * method is internal and is called by the async I/O system.
   *
   * @return
   *        <code>true</code> if the request is ready to be performed,
   *        <code>false</code> if it should be dropped. The request will
   *        be dropped in the event that an <code>IOException</code> was
   *        already generated.
   */
  boolean setReady()
  {
    boolean cont = true;
    
    synchronized (lock)
    {
      // A request that has already failed is dropped before it runs. Otherwise the deadline is
      // cleared, and 0 means no timeout, as getTimeout reports it.
      if (iox != null)
      {
        cont = false;
      }
      else
      {
        deadline = 0;
      }
    }
    
    return (cont);
  } // setReady()


  /**
   * Dispatches to one completion callback or the other, depending on the
   * type of request.
   */
  public void dispatch()
  {
    // A request created with a null listener completes without any callback.
    if (listener == null) return;
    else
    {
      try
      {
        // A kind outside the four request types matches no case and calls no listener.
        switch (kind)
        {
          case CONNECT_REQUEST:
            listener.connectComplete(this);
            break;

          case CLOSE_REQUEST:
            listener.closeComplete(this);
            break;

          case READ_REQUEST:
            listener.readComplete(this);
            break;

          case WRITE_REQUEST:
            listener.writeComplete(this);
            break;
        }
      }
      catch (Throwable t)
      {
        // Listener failures, Errors included, are logged and swallowed. They never reach the
        // thread that called execute, complete or fail.
        LogSupport.exception(this, "dispatch", t, true);
      }
    }
  } // dispatch()


  /**
   * Executes a request by delegating to the user-provided
   * <code>AsyncIOHandler</code> (during initiation of the I/O request).
   * The operation executed depends on the type of request, as set during
   * initialization (<code>isConnectionRequest()</code>,
   * <code>isConnectRequest()</code>, <code>isCloseRequest()</code>,
   * <code>isIORequest()</code>, <code>isReadRequest()</code>,
   * <code>isWriteRequest()</code>).
   * <br /><br />
   *
   * @return whether the request finished.
   */
  public boolean execute()
  {
    // Success or failure of operation.
    //
    boolean done = false;
    int n = 0;

    // Only IOException is captured. A RuntimeException, such as the one setBytesTransferred
    // throws, leaves execute without a dispatch.
    try
    {
      switch (kind)
      {
        case CONNECT_REQUEST:
          done = handler.actualConnect(this, ((addr == null) && (host != null)) ? InetAddress.getByName(host) : addr, port);
          break;

        case CLOSE_REQUEST:
          done = handler.actualClose(this);
          break;

        case READ_REQUEST:
          n = handler.actualRead(this, buffer, cursor, remaining);
          this.setBytesTransferred(n);
          // A zero-byte transfer is not completion: execute returns false and the listener is not
          // called. Only a positive count dispatches here.
          done = (n > 0);
          break;

        case WRITE_REQUEST:
          n = handler.actualWrite(this, buffer, cursor, remaining);
          this.setBytesTransferred(n);
          done = (n > 0);
          break;
      }
    }
    catch (IOException x)
    {
      // Any IOException is stuffed awy for rethrow later when the client
      // attempts to get a response for this request.
      //
      synchronized (lock)
      {
        iox = x;
        // A failure counts as done so the listener hears of it. Its later finishRequest call then
        // throws this exception.
        done = true;
      }
    }

    if (done)
    {
      dispatch();
    }

    return (done);
  } // execute()
  
  
  /**
   * Adjusts the bytes transferred during the I/O by the given amount.
   *
   * @param n the number of bytes to adjust the byte transferred by.
   *
   * @return <code>true</code> if the read or write is complete.
   *
   * @throws RuntimeException if <code>n</code> exceeds the remaining bytes.
   */
  public boolean adjustBytesTransferred(
    int  n,
    long uid)
  {
    boolean done;
    
    synchronized (lock)
    {
      if (n > remaining)
      {
        throw (new RuntimeException("Transfer " + n + " bytes on a request with only " + remaining + " left: " + this));
      }

      // Incremental counterpart of setBytesTransferred. With cursor 40, remaining 70 and n 20,
      // cursor moves to 60, remaining drops to 50 and nBytes grows by 20. Both paths keep cursor +
      // remaining equal to offset + length.
      nBytes += n;
      cursor += n;
      remaining -= n;
      // Without entireBuffer every call reports completion, even one with n of 0. With it, only
      // the call that brings remaining to zero does.
      done = (remaining == 0 || !entireBuffer);
    }
    
    return (done);
  } // adjustBytesTransferred()
  
  
  /**
   * Sets the bytes transferred during the I/O, measured from the start
   * offset of the buffer.
   *
   * @param n the number of bytes to set as transferred.
   *
   * @throws RuntimeException if <code>n</code> exceeds the remaining bytes.
   */
  public void setBytesTransferred(
    int n)
  {
    synchronized (lock)
    {
      // The check runs before any field changes, so a rejected count leaves cursor, remaining and
      // nBytes as they were.
      if (n > remaining)
      {
        throw (new RuntimeException("Transfer " + n + " bytes on a request with only " + remaining + " left: " + this));
      }

      // Absolute, not incremental: n counts from offset, not from cursor. With offset 10, length
      // 100 and n 30, cursor becomes 40, remaining 70 and nBytes 30, whatever earlier calls had
      // set.
      cursor = offset + n;
      remaining = length - n;
      nBytes = n;
    }
  } // setBytesTransferred()
  
  
  /**
   * Completes the I/O request indicating the provided number of bytes was
   * transferred, and notifies the listener.
   * <br /><br />
   *
   * @param nBytes
   *        the number of bytes actually transferred.
   */
  public void complete(
    int nBytes)
  {
    // If nBytes exceeds remaining, this throws before dispatch, so the listener is not called.
    setBytesTransferred(nBytes);
    dispatch();
  } // complete()
  
  
  /**
   * Sets the failed status of this request with the provided exception as
   * the reason for the failure, and notifies the listener.
   * <br /><br />
   *
   * @param iox the <code>IOException</code> for the request failure.
   */
  public void fail(
    IOException iox)
  {
    // There is no check of kind or earlier state here. The exception replaces any earlier one, and
    // dispatch follows in every case.
    synchronized (lock)
    {
      this.iox = iox;
    }

    dispatch();
  } // fail()
  
  
  /**
   * Gets the sequence number of this request.
   *
   * @return request ID
   */
  public long getRequestId()
  {
    return seq;
  }
  
  
  /**
   * Records information about the current state of the I/O request.
   * History recording is disabled, so this does nothing.
   *
   * @param op the operation.
   * @param uid the caller identifier.
   * @param off the cursor.
   * @param len the remaining length.
   * @param n the number of bytes.
   */
  public void addHistory(int op, long uid, int off, int len, int n)
  {
  } // addHistory()
  
  
  /**
   * String representation of this request for debugging.
   *
   * @return string representation.
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    
    buf.append(getClass().getName());
    
    switch (kind)
    {
      case READ_REQUEST:
      case WRITE_REQUEST:
        if (kind == READ_REQUEST)
        {
          buf.append("[READ:");
        }
        else
        {
          buf.append("[WRITE:");
        }

        // Read and write output shows seq, the buffer size, offset:cursor and length:remaining,
        // then the result.
        buf.append(seq);
        buf.append("(byte[");
        buf.append(buffer.length);
        buf.append("],");
        buf.append(offset);
        buf.append(":");
        buf.append(cursor);
        buf.append(",");
        buf.append(length);
        buf.append(":");
        buf.append(remaining);
        buf.append(") = ");
        break;
        
      case CLOSE_REQUEST:
        buf.append("[CLOSE] = ");
        break;
        
      case CONNECT_REQUEST:
        buf.append("[CONNECT] = ");
        break;
        
      default:
        buf.append("[*UNKNOWN*]");
        break;
    }
    
    if (iox != null)
    {
      buf.append(iox);
    }
    else
    {
      buf.append(nBytes);
    }
    
    if (historyLen > 0)
    {
      buf.append("\n  [\n");
      
      for(int i = 0; i < historyLen; i++)
      {
        buf.append("    ");
        buf.append(historyBuf[i]);
        buf.append("\n");
      }
      
      buf.append("  ]");
    }
    
    return (buf.toString());
  }

  
  //--------------------------------------------------------------------------
  // Static factories for requests
  //--------------------------------------------------------------------------
  
  /**
   * Gets a read request ready for operation. The data provide will be
   * used to satisfy the request.
   *
   * @param owner
   *        socket associated with this read operation.
   * @param buf
   *        buffer into which to write bytes.
   * @param off
   *        offset into the array of bytes at which the first byte will be
   *        read.
   * @param len
   *        the maximum number of bytes to read.
   * @param handler
   *        interface upon which to perform the read.
   * @param lst
   *        listener to observe the completion of this operation.
   *
   * @return request ready to be enqueued.
   */
  public static AsyncIORequestImpl getReadReq(
    AsyncEndpoint                   owner,
    byte[]                          buf,
    int                             off,
    int                             len,
    AsyncIOHandler                  handler,
    AsyncIOListener                 lst)
  {
    // Delegates with a timeout of 0, so no deadline is set.
    return getReadReq(owner, buf, off, len, 0, handler, lst);
  } // getReadReq()

  
  /**
   * Gets a read request ready for operation. The data provide will be
   * used to satisfy the request.
   *
   * @param owner
   *        socket associated with this read operation.
   * @param buf
   *        buffer into which to write bytes.
   * @param off
   *        offset into the array of bytes at which the first byte will be
   *        read.
   * @param len
   *        the maximum number of bytes to read.
   * @param timeout
   *        maximum amount of time in milliseconds to allow to process the
   *        operation or <code>0</code> to indicate no timeout.
   * @param handler
   *        interface upon which to perform the read.
   * @param lst
   *        listener to observe the completion of this operation.
   *
   * @return request ready to be enqueued.
   */
  public static AsyncIORequestImpl getReadReq(
    AsyncEndpoint                   owner,
    byte[]                          buf,
    int                             off,
    int                             len,
    int                             timeout,
    AsyncIOHandler                  handler,
    AsyncIOListener                 lst)
  {
    // The pool may hand back a used instance. setup and initIO overwrite its per-request state,
    // and doing so under its lock makes those writes visible to any thread that later takes the
    // same lock.
    AsyncIORequestImpl req = (AsyncIORequestImpl)pool.alloc();

    synchronized (req.lock)
    {
      req.setup(owner, handler, lst);
      req.initIO(buf, off, len);
      req.kind = READ_REQUEST;

      // Only a positive timeout sets a deadline. A value of 0 or below leaves the 0 that setup
      // stored, meaning none. A 5000 ms timeout gives a deadline of the current time plus 5000.
      if (timeout > 0)
      {
        req.deadline = System.currentTimeMillis() + timeout;
      }
    }

    return (req);
  } // getReadReq()


  /**
   * Gets a write request ready for operation. The data provide will be
   * used to satisfy the request.
   *
   * @param owner
   *        socket associated with this write operation.
   * @param buf
   *        buffer from which to read and write bytes.
   * @param off
   *        offset into the array of bytes at which the first byte will be
   *        read.
   * @param len
   *        the maximum number of bytes to read. This number plus the
   *        offset should not exceed the length of the array.
   * @param handler
   *        interface upon which to perform the write.
   * @param lst
   *        listener to observe the completion of this operation.
   *
   * @return request ready to be enqueued.
   */
  public static AsyncIORequestImpl getWriteReq(
    AsyncEndpoint                   owner,
    byte[]                          buf,
    int                             off,
    int                             len,
    AsyncIOHandler                  handler,
    AsyncIOListener                 lst)
  {
    // Write requests never get a deadline. The 0 stored by setup stands.
    AsyncIORequestImpl req = (AsyncIORequestImpl)pool.alloc();

    synchronized (req.lock)
    {
      req.setup(owner, handler, lst);
      req.initIO(buf, off, len);
      req.kind = WRITE_REQUEST;
    }

    return (req);
  } // getWriteReq()


  /**
   * Gets a connect request ready for operation. The data provide will be
   * used to satisfy the request.
   *
   * @param owner
   *        socket associated with the connect operation.
   * @param addr
   *        address to which to connect.
   * @param port
   *        the remote port to which we connect.
   * @param handler
   *        interface upon which to perform the connection.
   * @param lst
   *        listener to observe the completion of this operation.
   *
   * @return request ready to be enqueued.
   */
  public static AsyncIORequestImpl getConnectReq(
    AsyncEndpoint                   owner,
    InetAddress                     addr,
    int                             port,
    AsyncIOHandler                  handler,
    AsyncIOListener                 lst)
  {
    AsyncIORequestImpl req = (AsyncIORequestImpl)pool.alloc();

    synchronized (req.lock)
    {
      req.setup(owner, handler, lst);
      req.host = null;
      req.addr = addr;
      req.port = port;
      req.kind = CONNECT_REQUEST;
    }

    return (req);
  } // getConnectReq()


  /**
   * Gets a connect request ready for operation. The data provide will be
   * used to satisfy the request.
   *
   * @param owner
   *        socket associated with the connect operation.
   * @param host
   *        host to which to connect.
   * @param port
   *        the remote port to which we connect.
   * @param handler
   *        interface upon which to perform the connection.
   * @param lst
   *        listener to observe the completion of this operation.
   *
   * @return request ready to be enqueued.
   */
  public static AsyncIORequestImpl getConnectReq(
    AsyncEndpoint                   owner,
    String                          host,
    int                             port,
    AsyncIOHandler                  handler,
    AsyncIOListener                 lst)
  {
    AsyncIORequestImpl req = (AsyncIORequestImpl)pool.alloc();

    synchronized (req.lock)
    {
      req.setup(owner, handler, lst);
      req.host = host;
      req.addr = null;
      req.port = port;
      req.kind = CONNECT_REQUEST;
    }

    return (req);
  } // getConnectReq()


  /**
   * Gets a close request ready for operation.
   *
   * @param owner
   *        socket associated with the connect operation.
   * @param handler
   *        interface upon which to perform the close operation.
   * @param lst
   *        listener to observe the completion of this operation.
   *
   * @return request ready to be enqueued.
   */
  public static AsyncIORequestImpl getCloseReq(
    AsyncEndpoint                  owner,
    AsyncIOHandler                 handler,
    AsyncIOListener                lst)
  {
    AsyncIORequestImpl req = (AsyncIORequestImpl)pool.alloc();

    synchronized (req.lock)
    {
      req.setup(owner, handler, lst);
      req.kind = CLOSE_REQUEST;
    }

    return (req);
  } // getCloseReq()
}
