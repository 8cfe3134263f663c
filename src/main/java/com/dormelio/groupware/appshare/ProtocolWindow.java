package com.dormelio.groupware.appshare;

import com.dormelio.util.StopWatchTimer;
import com.dormelio.util.log.LogSupport;

/**
 * CLASS INFORMATION
 * -----------------------------------------------------------------------------
 *
 * Description:   ProtocolWindow
 *
 *                This class encapsulates the state of a protocol window, used
 *                in the AppShare protocol for tracking sent or received
 *                application sharing data and its ACKnowledgement.
 *
 *                This class supports keeping track of both incoming and
 *                outgoing protocol windows, but cannot be used for both. The
 *                calls should match on both sides of the direction
 *                determination.
 */
public final class ProtocolWindow
{
   /** Uninitialized mode, window has not been used yet. */
   private static final int MODE_UNDEFINED = 0;
   
   /** Bias used for outgoing data (send). */
   private static final int MODE_OUTGOING = 1;
   
   /** Bias used for incoming data (receive). */
   private static final int MODE_INCOMING = -1;
   
   /** Threshold of total window size at which ACKs are triggered. */
   private static final float ACK_THRESHOLD = 0.5F;
   
   /** Current mode of the window. */
   private int mode = MODE_UNDEFINED;
   
   /** Total number of bytes communicated over this window. */
   private volatile long bytes = 0L;
   
   /** Current number of bytes ACKed by client/user. */
   private volatile long acked = 0L;
   
   /** Size of the protocol window, close when this many "bytes" sent to
    unACKed. */
   private int window = 0;
   
   /** Difference (span) at which ACKs are sent/received. */
   private int ackDelta = 0;
   
   /** Total time closed. */
   private StopWatchTimer closeTimer = new StopWatchTimer();
   
   
   /**
    * Resets this window, preparing it for use with a different conversation.
    * 
    * @param size the window size.
    */
   public final void reset(int size)
   {
      this.window   = size;
      this.bytes    = 0L;
      this.acked    = 0L;
      // ACKs are due once the span exceeds half the window. A window of 1000 gives an ACK delta of
      // 500.
      this.ackDelta = (int)(window * ACK_THRESHOLD);
      this.closeTimer.reset();
   }
   
   
   /**
    * Forces this window closed, setting the spacing for the next window to
    * be reopened.
    */
   public final void forceClose()
   {
      // Set WindowTracker mode.
      if (mode == MODE_UNDEFINED)
      {
         // The first call that sets the mode fixes the direction. A later call from the other
         // direction is only logged and does not change the mode.
         mode = MODE_OUTGOING;
      }
      else if (mode != MODE_OUTGOING)
      {
         LogSupport.message(this, "transmit",
                            "Incoming window being closed!!!");
      }
      
      boolean wasOpen = isOpen();
      
      // Bring the sent count up to the ACKed count if needed, then push
      // the span well past the window size so the window is closed.
      if (bytes < acked)
      {
         bytes = acked;
      }
      bytes += 2 * window + 1;
      
      // Only start the close timer if the window was open before.
      if (wasOpen)
      {
         // The window did go from OPEN to CLOSED state, so update
         // the time closed total and the start time.
         closeTimer.start();
      }
   }
   
   
   /**
    * Reopens the window forced closed earlier.
    * 
    * @param size the window size.
    */
   public final void reopen(int size)
   {
      // Set WindowTracker mode.
      if (mode == MODE_UNDEFINED)
      {
         mode = MODE_OUTGOING;
      }
      else if (mode != MODE_OUTGOING)
      {
         LogSupport.message(this, "transmit",
                            "Incoming window being reopened!!!");
      }
      
      boolean wasOpen = isOpen();
      
      // Force the span to be zero (maximum available window) at the
      // supplied size, discarding any windowing history.
      bytes    = acked;
      window   = size;
      ackDelta = (int)(window * ACK_THRESHOLD);
      
      // The timer is stopped only on a closed-to-open change, which pairs with the start in
      // forceClose and transmit.
      if (!wasOpen)
      {
         // The window went from CLOSED to OPEN state, so stop the close
         // timer.
         closeTimer.stop();
      }
   }
   
   
   /**
    * Sends an ACK for the current span and, if a positive length is given,
    * sets the next window length.
    * 
    * @param to      destination of ACK.
    * @param h       message handler for the service provider.
    * @param nextLen length of next window.
    */
   public final void sync(short to, AppShareMessageHandler h, int nextLen)
   {
      // The whole current span is acknowledged in one message. The cast to int assumes the span
      // fits, and no split is done here, unlike in receive.
      int span = (int)getSpan();
      AppShareMessage ack = new AppShareMessage.ScreenDataAck(span);
      
      ack.send(to, h);
      // After this the span is zero, whatever nextLen is.
      this.acked += span;
      
      // Also set the next window length, if non-zero.
      if (nextLen > 0)
      {
         this.window   = nextLen;
         this.ackDelta = (int)(window * ACK_THRESHOLD);
      }
   }
   
   
   /**
    * Getter for the configured window size of this protocol window.
    * <b>Note:</b> the current span may be greater than this.
    * 
    * @return the window size.
    */
   public final int getSize()
   {
      return this.window;
   }
   
   
   /**
    * Getter for the configured ACK delta (span) of this protocol window.
    * 
    * @return the delta.
    */
   public final int getDelta()
   {
      return this.ackDelta;
   }
   
   
   /**
    * Getter for the total number of bytes traveling over this protocol
    * window.
    * 
    * @return the number of bytes since the last reset of this window.
    */
   public final long getBytes()
   {
      return this.bytes;
   }
   
   
   /**
    * Access to the number of bytes ACKed.
    * 
    * @return ACKed bytes.
    */
   public final long getAcked()
   {
      return this.acked;
   }
   
   
   /**
    * Getter for the actual number of bytes in (between) the window. When
    * this value reaches the configured window size, the window is
    * considered closed.
    * 
    * @return the span in bytes.
    */
   public final long getSpan()
   {
      return this.bytes - this.acked;
   }
   
   
   /**
    * Getter for the number of bytes span available before this protocol
    * window is closed.
    * 
    * @return the number of bytes available.
    */
   public final int getAvail()
   {
      // Note that this is an int, even though the calculations are done
      // with longs.
      return (int)(this.window - (this.bytes - this.acked));
   }
   
   
   /**
    * Access to the total time this protocol window has been closed, including
    * opens and closes.
    * 
    * @return the total time the window has been closed.
    */
   public final long getTimeClosed()
   {
      return this.closeTimer.getTotalTime();
   }
   
   
   /**
    * Access to the current time the window has been closed. This reflects
    * the closed time for the current start and stop. It does not return the
    * total.
    * 
    * @return closed time on this window.
    */
   public final long getCurrentTimeClosed()
   {
      return this.closeTimer.getElapsed();
   }
   
   
   /**
    * Accounts for an incoming message and, once the span exceeds the ACK
    * delta, sends ACKs back to the sender in chunks of at most 65535 bytes.
    * 
    * @param msg msg being received.
    * 
    * @return <CODE>true</CODE> if an ACK was sent.
    */
   public final boolean receive(AppShareMessage msg)
   {
      // Set WindowTracker mode.
      if (mode == MODE_UNDEFINED)
      {
         mode = MODE_INCOMING;
      }
      else if (mode != MODE_INCOMING)
      {
         LogSupport.message(this, "receive",
                            "Window being used in both directions!!!");
      }
      
      // Get the bytes for both seek messages and data.
      int len = msg.getWindowLength();
      
      // Every incoming message counts toward the span, whether it is data or seek.
      bytes += len;
      
      long span = getSpan();
      
      // If we want an ACK, send it.
      if (span > ackDelta)
      {
         long nToAck;

         // Report ACKs that need to be split.
         if (span > 65535L)
         {
            final int MAX_ACK = 65535;
            // This is ceiling division. A span of 150000 needs 3 ACKs: 65535, 65535 and 18930.
            long count = (span + MAX_ACK - 1) / MAX_ACK;
            LogSupport.message(this, "receive", "Oversize ACK: " + span +
                               ", partitioning by " + MAX_ACK +
                               " (" + count + " messages)");
         }
         
         // Partition the ACK into chunks of at most 65535 bytes.
         while (span > 0)
         {
            nToAck = span;
            if (nToAck > 65535)
            {
               nToAck = 65535;
            }
            
            AppShareMessage ack = new AppShareMessage.ScreenDataAck((int)nToAck);
            
            ack.send(msg.getSender(), msg.getHandler());
            
            acked += nToAck;
            span  -= nToAck;
         }
         
         // This should not occur, but clamp the ACKed count if it does.
         if (bytes - acked < 0)
         {
            if (AppShareDebug.WINDOW.show())
            {
               LogSupport.message(this, "receive",
                                  "ACK overrun: " + (acked - bytes) +
                                  " (ACKed " + acked + " of " + bytes +
                                  " received)");
            }
            // acked is clamped to bytes, so the span is never left negative.
            acked = bytes;
         }
         
         return true;
      }
      
      return false;
   }
   
   
   /**
    * Determines if the window will be closed after sending the message
    * argument. If so, prepare to update closed time.
    * 
    * @param msg     message whose bytes will be added to the span.
    * 
    * @return <BR><CODE>true</CODE>&nbsp;&nbsp;if window is still open,
    *             <CODE>false</CODE> if closed.<BR>
    */
   public final boolean transmit(AppShareMessage msg)
   {
      // Set WindowTracker mode.
      if (mode == MODE_UNDEFINED)
      {
         mode = MODE_OUTGOING;
      }
      else if (mode != MODE_OUTGOING)
      {
         LogSupport.message(this, "transmit",
                            "Window being used in both directions!!!");
      }
      
      // Determine "openness" before and after adding this message. The span
      // is in units of bytes of data, so add the window (data) length of
      // the message to the bytes.
      boolean wasOpen = isOpen();
      // The window length of the message is counted, which may differ from its full size.
      bytes += msg.getWindowLength();
      boolean nowOpen = isOpen();
      
      // Update time closed if the window goes closed.
      if (wasOpen && !nowOpen)
      {
         // The window went from OPEN to CLOSED state, so update
         // the time closed total and the start time.
         closeTimer.start();
      }
      
      // Return new "openness" of window.
      return nowOpen;
   }
   
   
   /**
    * Determines if the window will be opened after receiving the ACK argument.
    * If so, prepare to update closed time.
    * 
    * @param msg     message whose ACK'ed bytes will be added to acked.
    * 
    * @return <BR><CODE>true</CODE>&nbsp;&nbsp;if window is now open,
    *             <CODE>false</CODE> if not.<BR>
    */
   public final boolean acknowledge(AppShareMessage.ScreenDataAck msg)
   {
      // Set WindowTracker mode.
      if (mode == MODE_UNDEFINED)
      {
         mode = MODE_OUTGOING;
      }
      else if (mode != MODE_OUTGOING)
      {
         LogSupport.message(this, "acknowledge",
                            "Window being used in both directions!!!");
      }
      
      // Determine "openness" before and after adding this value to acked.
      // The acked is in units of bytes of data, so add the bytes of
      // data for the message to the acked.
      boolean wasOpen = isOpen();
      acked += msg.getBytes();
      
      // Safety check: clamp if more bytes were ACKed than sent.
      if (bytes - acked < 0)
      {
         if (AppShareDebug.WINDOW.show())
         {
            LogSupport.message(this, "acknowledge",
                               "ACK overrun: " + (acked - bytes) +
                               " (ACKed " + acked + " of " + bytes +
                               " sent)");
         }
         // acked is clamped to bytes, so an excess ACK cannot leave a negative span that would
         // keep the window open past its size.
         acked = bytes;
      }
      
      boolean nowOpen = isOpen();
      
      // Update time closed if the window goes open.
      if (!wasOpen && nowOpen)
      {
         // The window went from CLOSED to OPEN state, so stop the close
         // timer.
         closeTimer.stop();
      }
      
      // Return new "openness" of window.
      return nowOpen;
   }
   
   
   /**
    * Determines the relationship between the actual num bytes sent
    * in (the span) and the configured window size. If the span is not
    * less than the window size, the window is closed.
    * <p>
    * This method does not change the window state. It merely reports
    * whether the window is open or closed at the instant of the call.</p>
    *
    * @return <BR><CODE>true</CODE>&nbsp;&nbsp;if window is open.&nbsp;&nbsp;<BR>
    *         <CODE>false</CODE> if window is closed.
    */
   public final boolean isOpen()
   {
      // The window is open only while the span is strictly below the size. A window of 0 is never
      // open.
      return getSpan() < window;
   }
   
   
   /**
    * String representation of the window state.
    * 
    * @return the stringified window.
    */
   public final String toString()
   {
      final String STATES[] = { "closed", "open" };
      
      return  "ProtocolWindow [" +
              STATES[isOpen() ? 1 : 0] +
              ",window="   + window +
              ",mode="     + mode +
              ",span="     + getSpan()  +
              ",sent="     + bytes +
              ",acked="    + acked +
              ",delta="    + ackDelta +
              ",closeTimer={" + closeTimer.getTotalTime() + "}]";
   }
}
