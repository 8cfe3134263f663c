/*
 * Passes mono sample arrays to a single TransmitListener on the thread of an MTPriorityQueue.
 * queueSamples queues the array, and the queue's processor adapter passes it to doProcess, which
 * calls onTransmit. Unlike ReceiveQueue, the array is queued as given, with no clone or dispose
 * step.
 */
package com.dormelio.groupware.audio.telephony;

import com.dormelio.util.MTPriorityQueue;
import com.dormelio.util.QueuedProcessorAdapter;
import com.dormelio.util.log.LogSupport;

import java.util.TooManyListenersException;

public class TransmitQueue
{
    private TransmitListener listener = null;
    private MTPriorityQueue queue = null;

    public TransmitQueue()
    {
        queue = new MTPriorityQueue("Audio transmit queue",
                                    new QueuedProcessorAdapter()
                                    {
                                        public void process(Object object,
                                                            Object context)
                                        {
                                            doProcess(object);
                                        }
                                    });
        queue.setThreadPriority(Thread.MAX_PRIORITY);
    }

    public void abort(boolean drain)
    {
        queue.stop(drain);
    }

    public void addTransmitListener(TransmitListener l)
        throws TooManyListenersException
    {
        // Only one listener is held, so a second add throws, even for the same instance.
        if (listener != null) {
            throw new TooManyListenersException(
                "Too many transmit queue listeners.");
        }

        listener = l;
    }

    private void doProcess(Object samples)
    {
        try {
            // With no listener set, queued samples are logged as an error and dropped.
            if (listener != null) {
                try {
                    listener.onTransmit((short[])samples);
                } catch (Throwable t) {
                    LogSupport.exception(this, "doProcess", t, true);
                }
            } else {
                LogSupport.error(this, "doProcess", "No listener.");
            }
        } catch (Throwable t) {
            LogSupport.exception(this, "doProcess", t, true);
        }
    }

    public void queueSamples(short[] samples)
    {
        queue.process(samples);
    }

    public void removeTransmitListener(TransmitListener l)
    {
        // Only the current listener can be removed, and any other argument is ignored.
        if (listener == l) {
            listener = null;
        }
    }
}
