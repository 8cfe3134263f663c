/*
 * Passes channel data events to a single listener on the thread of an MTPriorityQueue. queueEvent
 * queues a clone of each event, and the queue's processor adapter passes it to doProcess.
 * doProcess calls the listener and then disposes of the queued object. Register the listener
 * before events arrive, because an event processed with none set is logged and dropped.
 */
package com.dormelio.groupware.audio.telephony;

import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.util.MTPriorityQueue;
import com.dormelio.util.QueuedProcessorAdapter;
import com.dormelio.util.log.LogSupport;

import java.util.TooManyListenersException;

public class ReceiveQueue
{
    private ReceiveListener listener = null;
    private MTPriorityQueue queue = null;

    public ReceiveQueue()
    {
        queue = new MTPriorityQueue("Audio receive queue",
                                    new QueuedProcessorAdapter()
                                    {
                                        public void process(Object object,
                                                            Object context)
                                        {
                                            doProcess(object);
                                        }
                                    });
        // Runs the receive processing at the highest Java thread priority.
        queue.setThreadPriority(Thread.MAX_PRIORITY);
    }

    public void abort(boolean drain)
    {
        queue.stop(drain);
    }

    public void addReceiveListener(ReceiveListener l)
        throws TooManyListenersException
    {
        // Only one listener is held, so a second add throws even when it is the same instance.
        if (listener != null) {
            throw new TooManyListenersException(
                "Too many receive queue listeners.");
        }

        listener = l;
    }

    private void doProcess(Object event)
    {
        try {
            ChannelDataEvent cde = (ChannelDataEvent)event;
            if (listener == null) {
                LogSupport.error(this, "doProcess", "No listener.");
            } else {
                try {
                    listener.onReceive(cde);
                } catch (Throwable t) {
                    LogSupport.exception(this, "doProcess", t, true);
                }
            }
            // Runs whether the listener was missing or threw, because the inner catch logs
            // listener failures, so every queued clone is disposed.
            cde.dispose();
        } catch (Throwable t) {
            LogSupport.exception(this, "doProcess", t, true);
        }
    }

    public void queueEvent(ChannelDataEvent cde)
    {
        queue.process(cde.clone());
    }

    public void removeReceiveListener(ReceiveListener l)
    {
        // Removing a listener other than the current one leaves it in place.
        if (listener == l) {
            listener = null;
        }
    }
}
