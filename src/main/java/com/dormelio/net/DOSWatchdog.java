package com.dormelio.net;

import com.dormelio.util.CircularWorkQueue;
import com.dormelio.util.WorkerPool;
import com.dormelio.util.log.LogSupport;

import java.net.SocketException;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

/**
 * Endpoint Denial-of-service (DOS) attack watchdog service. In so many words:
 * we will not allow a connection to hang around longer than an amount of
 * time that decreases as the number of watched connections grows.
 * <br /><br />
 *
 */
public class DOSWatchdog
  implements Runnable
{
  //--------------------------------------------------------------------------
  // Helper classes
  //--------------------------------------------------------------------------
  
  /**
   * Thread that wake up regularly to turn off connections not setup fast
   * enough to avoid a potential DOS attack via someone keeping a connection
   * alive. Connections that outlive the current timeout are handed to the
   * hangup pool and forcefully closed.
   * <br /><br />
   * 
   */
  static class WDThread
    extends Thread
  {
    public WDThread()
    {
      super("DOS Watchdog Thread");
      // A daemon thread, so the watchdog never keeps the JVM running.
      setDaemon(true);
    }
  
    /*
     * @see java.lang.Thread#run()
     */
    @Override
    public void run()
    {
      while(true)
      {
        long now = System.currentTimeMillis();
        Set<DOSWatchdog> slot = null;

        synchronized(lock)
        {
      	  try
      	  {
            if (byTime.isEmpty())
            {
              lock.wait();
            }
            else
            { 
              Long start = byTime.firstKey();
              // The deadline uses the current shared timeout, so a shrinking timeout also shortens
              // the wait for connections already being watched. The oldest start time is always
              // checked first.
              long limit = start + timeout;
              long delay = limit - now;

              if (delay > 0)
              {
            	// The notify in updateTimeout can end this wait early, and the deadline is then
            	// recomputed on the next pass.
            	lock.wait(delay);
              }
              else
              {
            	// The whole slot goes at once: every connection that started in the same
            	// millisecond. Once it is removed, a later leash finds nothing and does not
            	// decrement count again.
            	slot = byTime.remove(start);
            	if (slot != null)
            	{
            	  count -= slot.size();
            	}
              }
            }
          }
      	  catch(InterruptedException ix)
      	  {
      		// An interrupt is logged and the loop carries on. Nothing in this loop ends the
      		// thread.
      		LogSupport.exception(this, "run", ix, true, "Unexpected interrupted exception in DOS timeout thread.");
      	  }
        }
          
        // Hangups are queued outside the lock so that closing sockets never holds up insert,
        // remove or the timer.
        if (slot != null)
        {
          // Attack the queue...
          //
          for(DOSWatchdog dog: slot)
          {
        	attackQueue.execute(dog);
          }
        }
      }
    }
  } // class DOSWatchdog.WDThread
  
  
  //--------------------------------------------------------------------------
  // Static members
  //--------------------------------------------------------------------------
  
  private static Object lock = new Object();
  private static WDThread watchdog = null;
  private static TreeMap<Long, Set<DOSWatchdog>> byTime = new TreeMap<Long, Set<DOSWatchdog>>();
  private static long timeout = NetTuning.DOSTimeoutMax.getIntValue();
  private static int count = 0;
  private static CircularWorkQueue attackQueue = new CircularWorkQueue(32);
  private static WorkerPool attackPool = new WorkerPool("DOS hangup pool", attackQueue);
  private static long nextID = 1;
  
  
  //--------------------------------------------------------------------------
  // Instance members
  //--------------------------------------------------------------------------
  
  private final Endpoint endpoint;
  private final long startTime;
  private final long id;
  
  
  //--------------------------------------------------------------------------
  // Constructor
  //--------------------------------------------------------------------------
  
  /**
   * Creates and enables a DOS watchdog.
   *
   * @param ep
   *        the socket to watch for DOS attacks.
   */
  public DOSWatchdog(Endpoint ep)
  {
    endpoint = ep;
    startTime = System.currentTimeMillis();
        
    synchronized (lock)
    {
      // nextID is shared, so ids are taken under lock. They start at 1.
      this.id = nextID++;
    }
    
    if (NetDebug.DOS_WATCHDOG.show())
    {
      LogSupport.message("Watching connection " + this.id + " from " + ep.getInetAddress());
    }
    
    insert();
  }
  
  /**
   * Disable the DOS watchdog on the socket to which it is attached. The
   * watchdog can be recreated at any time.
   */
  public void leash()
  {
    remove();
  }
  
  
  /**
   * Shuts down the hangup worker pool.
   */
  static void shutdown()
  {
	attackPool.shutdown();
  }
  
  
  //--------------------------------------------------------------------------
  // Public API
  //--------------------------------------------------------------------------

  /*
   * @see java.lang.Runnable#run()
   */
  public void run()
  {
	LogSupport.error(this, "run", "Terminating connection " + this.id + " from " + endpoint.getInetAddress() + " on watchdog timeout (" + (System.currentTimeMillis() - startTime) + "ms).");
	
	try
	{
	  // Linger is turned off before the forced close. A SocketException here is ignored so that
	  // closeForce still runs.
	  endpoint.setSoLinger(false, 0);
	}
	catch(SocketException e)
	{
	  // ignored
	}
	
    endpoint.closeForce();
  }
  
  
  //--------------------------------------------------------------------------
  // Private implementation
  //--------------------------------------------------------------------------
  
  /**
   * Puts this watchdog under the watch of the DOS timer.
   */
  private void insert()
  {
    synchronized (lock)
    {
      Set<DOSWatchdog> slot = byTime.get(this.startTime);
    
      if (slot == null)
      {
        slot = new HashSet<DOSWatchdog>();
        byTime.put(this.startTime, slot);
      }
      
      slot.add(this);
      count += 1;
      
      // count == 1 forces a notify, which wakes the thread parked in the untimed wait on an empty
      // map.
      updateTimeout((count == 1));
    }
  }
  
  /**
   * Takes this watchdog off the timer.
   */
  private void remove()
  {
    synchronized (lock)
    {
      boolean update = false;
      Set<DOSWatchdog> slot = byTime.get(this.startTime);
      
      if (slot != null)
      {
        // Only a watchdog still in its slot changes count, so a repeated leash, or one after the
        // timer fired, does nothing.
        update = slot.remove(this);
      
        if (slot.isEmpty())
        {
          byTime.remove(this.startTime);
        }
      }
    
      if (update)
      { 
        count -= 1;
        updateTimeout(count == 0);
      }
    }
  }
  
  /**
   * Callers must hold lock, since lock.notify() throws IllegalMonitorStateException otherwise. The
   * first call also starts the timer thread.
   */
  private static void updateTimeout(boolean force)
  {
    if (watchdog == null)
    {
      watchdog = new WDThread();
      watchdog.start();
    }
    
    long computed = timeout;
    boolean update = false;
    boolean notify = force;
    final int min = NetTuning.DOSTimeoutMin.getIntValue();
    final int max = NetTuning.DOSTimeoutMax.getIntValue();
    final int step = NetTuning.DOSTimeoutStep.getIntValue();
    final int threshold = NetTuning.DOSTimeoutThreshold.getIntValue();
    final int limit = NetTuning.DOSTimeoutLimit.getIntValue();
    
    if (count < threshold)
    {
      computed = max;
      update = true;
    }
    else if (count >= limit)
    {
      computed = min;
      update = true;
    }
    else
    {
      // Linear interpolation between max and min across the threshold..limit range.
      long tRange = max - min;
      long nRange = limit - threshold;
      long n = count - threshold;
      
      // This branch is reached only when threshold <= count < limit, so nRange is positive. For
      // example, with max 60000, min 10000, threshold 100, limit 600 and count 350: 60000 -
      // 250*50000/500 = 35000.
      computed = max - ((n * tRange) / nRange);

      // Inside the interpolated range, a change smaller than step is ignored, which limits
      // retuning and wakeups.
      if (Math.abs(computed - timeout) >= step)
      {
        update = true;
      }
    }
    
    if (update)
    {
      if (NetDebug.DOS_WATCHDOG.show())
      {
        LogSupport.log("Changing DOS watchdog timeout from " + timeout + "ms to " + computed + "ms with " + count + " connections.");
      }
      
      timeout = computed;
      notify = true;
    }
    
    if (notify)
    {
      lock.notify();
    }
  } 

}
