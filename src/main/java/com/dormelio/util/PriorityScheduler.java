package com.dormelio.util;

/**
 * Implements a scheduling manager used by a QueueThread instance. The
 * scheduling class is consulted when choices must be made regarding the
 * processing order and delay time of items in a queue.<br>
 */
public interface PriorityScheduler
{
   /**
    * QueueThread is requesting permission/delay-time to process a queue item.
    * The QueueThread instance has the option to process the item immediately,
    * delay its processing until the appropriate interval, or to skip the item
    * and try the next item in the queue.<br>
    *
    * @param pos the position of the item in the current queue.
    * @param obj the actual queue item object.
    * @param time the current scheduler time or the value returned by the
    * last previous call to getProcessDelay().
    * @return the delay time before the item should be processed. If this value
    * is less than or equal to the time suplied for the time argument, the
    * item should be processed immediately. If this value is greater than the
    * time argument, the thread should wait in a non-blocking way until the
    * current scheduler time equals the returned value before processing the
    * item.
    */
   long getProcessDelay(int pos, Object obj, long time);


   /**
    * Receives notification that the QueueThread has completed processing for
    * the specified queue item. This method is called synchronously during
    * queue thread execution and should return quickly so as not to impact
    * queue throughput.
    */
   void processingNotify(Object obj);
}
