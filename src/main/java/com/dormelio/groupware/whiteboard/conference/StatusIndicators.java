package com.dormelio.groupware.whiteboard.conference;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardChairListener;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.jinx.ClientList;
import com.dormelio.util.ShortList;
import com.dormelio.util.WorkerThread;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class does a large part of the network scaling.  This is needed to reduce
 * network traffic when a client moves to an indeterminate state.  A classic example
 * is AWT sending out move states of an object as it is dragged across the screen.
 * This would inundate the network with needless traffic if all those state changes
 * were sent to the other clients.  To remedy this.  We use a "smoothing" algorithm
 * that will send the last state of the mouse movement after a certain lack of movement.
 * <p/>
 * We start with a "jitter" smoothing that will catch double clicks and
 * other immediate events.  Then typically,  we step into a "queue" state where
 * the state messages are batched into reasonable time units.
 */
public class StatusIndicators
        implements Runnable, WhiteboardChairListener
{
    /**
     * The amount of time defined by the wait after a mouse has entered a pMouse state
     * That will wait before commiting to send the message to the queue of pending
     * messages.
     */
    static final long PENDING_DELAY = 500;

    /**
     * The amount of time to hold messages before they are sent.  This is delta in MS
     * from the time when we first create a queue.
     */
    static final long QUEUE_DELAY = 500;

    /**
     * The amount of time to wait before we commit to re-queueing a jittered mouse
     * state.  This is delta in MS from the time when we first jitter a state.
     */
    static final long JITTER_DELAY = 500;

    /**
     * The amount of time to extend a high point for a trigger pulse.
     */
    static final long TRIGGER_PULSE_STRETCH_TIME = 250;

    /**
     * The amount of time that represents no clients pending.
     */
    static final long MAX_TIME = 0x3FFFFFFFFFFFFFFFL;
    /**
     * Compile-time constant; when false, the compiler drops any code guarded by it.
     */
    public static final boolean DEBUG = false;
    public static final int STATUS_EMPTY_STATE = 0;
    static final int STATUS_CHANGED_STATE = 1;
    static final int ACCUMULATE_CHANGE_STATE = 2;
    static final int SEND_STATUS_STATE = 3;
    static final int WAIT_STATUS_STATE = 4;

    static final int DEJITTER_STATUS_STATE = 5;

    /**
     * Each list and sentMap is guarded by synchronizing on the object itself; volatile covers only
     * the references.
     */
    volatile LinkedList clientTimerList =
            new LinkedList();
    volatile LinkedList queueTimerList =
            new LinkedList();
    volatile HashMap sentMap = new HashMap();

    volatile boolean timerStarted = false;
    volatile boolean timerPaused = false;
    /**
     * One shared deadline for the whole queued batch; MAX_TIME means no batch is open.
     */
    long queueTimer = MAX_TIME; // that is the end of time for our arithmetic
    WhiteboardContext context;
    Thread timerThread = null;

    public StatusIndicators(WhiteboardContext context)
    {
        this.context = context;
    }

    /**
     * This is the entry point into state machine.  A client of this class
     * can use this to note any state changes that need to be sent to all
     * other parties.  This looks to see if the client is online.
     * If so, we pass on the information to the
     * status indicator to process.
     *
     * @param clientId this is the client ID as registered in the IDProcessor.
     */
    public void noteStatusChange(Short clientId)
    {
        // Unknown or offline clients are ignored, so no timers are set for them.
        ParticipantData data = context.getDataExporter().getParticipantData(clientId);
        if (data != null && data.isOnline())
        {
            processStatusChange(clientId, data);
        }
    }

    /**
     * This has the state machine to deal with status change states for a given client.
     *
     * @param clientId
     * @param data     the 'processed' ParticipantData for the current client
     */
    void processStatusChange(Short clientId, ParticipantData data)
    {
        // Normal path: EMPTY to CHANGED with a jitter timer; timer expiry to ACCUMULATE with a
        // queue element; emission to SEND; next change to WAIT; a further change to DEJITTER or
        // ACCUMULATE.
        switch (data.getStatusState())
        {
            case STATUS_EMPTY_STATE:
            {
                if (data.getCurrentStatus() != DEJITTER_STATUS_STATE)
                {
                    moveToState(STATUS_CHANGED_STATE, clientId, data);
                    setClientTimer(clientId, JITTER_DELAY, data);
                }
                break;
            }
            case STATUS_CHANGED_STATE:
            {
                // the timer for the client is running; a return to the
                // ground status cancels it
                if (data.getCurrentStatus() == DEJITTER_STATUS_STATE)
                    {
                        removeClient(clientId);
                        moveToEmptyState(clientId, data);
                    }
                break;
            }
            case ACCUMULATE_CHANGE_STATE:
            {
                if (data.getCurrentStatus() == data.getSentStatus())
                    if (data.getCurrentStatus() == DEJITTER_STATUS_STATE) // returned from jittered
                        {
                            removeClient(clientId);
                            moveToEmptyState(clientId, data);
                        }
                break;
            }
            // No break: after either branch, execution continues into the WAIT_STATUS_STATE check
            // below.
            case SEND_STATUS_STATE:
            {
                if (data.getCurrentStatus() == DEJITTER_STATUS_STATE)
                    {
                        removeClient(clientId);
                        moveToEmptyState(clientId, data);
                    }
                else
                {
                    moveToState(WAIT_STATUS_STATE, clientId, data);
                }
                // falls through to check for a pending change
            }
            // Reached directly and by fall-through from SEND_STATUS_STATE, so a client just reset
            // to empty can still be moved on here if its status differs from what was sent.
            case WAIT_STATUS_STATE:
            {
                if (data.getCurrentStatus() != data.getSentStatus())
                {
                    if ((data.getCurrentStatus() & 0x08) == 0) // trigger bit not set: de-jitter first
                    {
                        moveToState(DEJITTER_STATUS_STATE, clientId, data);
                        setClientTimer(clientId, JITTER_DELAY, data);
                    }
                    else
                    {
                        moveToState(ACCUMULATE_CHANGE_STATE, clientId, data);
                        // Trigger-bit changes skip the jitter wait and join the open batch
                        // deadline.
                        addQueueElement(clientId, QUEUE_DELAY, data);
                    }
                }
                break;
            }
            case DEJITTER_STATUS_STATE:
            {
                // Back at the sent status: the pending timers are dropped and the client waits
                // again.
                if (data.getCurrentStatus() == data.getSentStatus())
                    // back to the sent status: nothing left to send
                    {
                        removeClient(clientId);
                        moveToState(WAIT_STATUS_STATE, clientId, data);
                    }
                break;
            }
        }
    }

    /**
     * Moves the client into the initial state. The client will not be checked
     * to see if an additional update is needed.
     *
     * @param clientId
     * @param data     the 'processed' ParticipantData for the current client
     */
    private void moveToEmptyState(Short clientId, ParticipantData data)
    {
        // Clearing the sentMap entry means a newly added chair is not replayed this client's last
        // status.
        moveToState(STATUS_EMPTY_STATE, clientId, data);
        synchronized (sentMap)
        {
            sentMap.remove(clientId);
        }
    }

    /**
     * Holds off sending out the status until the client stops moving the mouse
     * for a certain period of time.  After this wait, the client will be queued
     * so that a sufficiently delayed grouping will go out.
     *
     * @param clientId
     * @param delay
     * @param data     the 'processed' ParticipantData for the current client
     */
    void setClientTimer(Short clientId, long delay, ParticipantData data)
    {
        // A null client id is ignored and no timer is set.
        if (clientId == null) return;
        TimerElement timerElement =
                new TimerElement(clientId, (System.currentTimeMillis() + delay), data);
        synchronized (clientTimerList)
        {
            clientTimerList.addLast(timerElement);
        }
        startTimer(clientId);
    }

    /**
     * Handles the loss of a jinx address.  This will use the ID processor
     * to convert the address into the client id.
     *
     * @param jinxAddress the jinx address as a short number
     */
    public void removeAddress(short jinxAddress)
    {
        // An address with no client id does nothing.
        Short clientId = context.getIDProcessor().getClientId(ShortList.get(jinxAddress));
        if (clientId != null) // peer was online ok?
        {
            removeClient(clientId);
            synchronized (sentMap)
            {
                sentMap.remove(clientId);
            }
        }
    }

    /**
     * Disables updates for the client.  This is here to prevent many of the
     * race conditions that are possible between the primary thread and the
     * StatusIndicator thread.
     *
     * @param clientId
     */
    public void removeClient(Short clientId)
    {
        removeClient(clientId, clientTimerList);
        removeClient(clientId, queueTimerList);
    }

    /**
     * @param clientId
     * @param list     the LinkedList to remove clients from
     */
    private void removeClient(Short clientId, List list)
    {
        // Same monitor that run() and the add methods take on this list.
        synchronized (list)
        {
            Iterator iter = list.iterator();
            while (iter.hasNext())
            {
                TimerElement timerElement = (TimerElement) iter.next();
                // An element is kept only when it is non-null, has a client id and belongs to
                // another client; null elements and elements with a null id are removed as well.
                if (timerElement != null // some sort of timer
                    && timerElement.getClientId() != null // the client is not null
                    && !timerElement.getClientId().equals(clientId)) // the client of the timer isn't this one
                    {
                        continue;
                    }
                iter.remove();
            }
        }
    }

    /**
     * Starts the timer thread, or wakes it up if it is paused.
     */
    private void startTimer(Short clientId)
    {
        // Creates the worker on first use; afterwards it only wakes a paused worker.
        if (!timerStarted || timerPaused)
        {
            timerStarted = true;
            if (timerThread == null)
            {
                timerThread = new WorkerThread(this, "WhiteboardStatus Timer");
                // Must come before start(); Thread.setDaemon throws once the thread is alive. As a
                // daemon, the thread does not keep the JVM running.
                timerThread.setDaemon(true);
                timerPaused = false;
                timerThread.start();
            }
            else
            {
                if (timerPaused)
                {
                    timerPaused = false;
                    // run() waits on this same monitor, so notifyAll ends its timed wait early.
                    synchronized (timerThread)
                    {
                        timerThread.notifyAll(); // any one who is waiting ...
                    }
                }
            }
        }
    }


    /**
     * This is called to clean up when the StatusIndicator is no longer needed.
     */
    public void shutdown()
    {
        // Clearing timerStarted ends the run() loop; notifyAll wakes it from its wait.
        if (timerThread != null)
        {
            synchronized (timerThread)
            {
                Thread thread = timerThread;
                timerThread = null;
                timerStarted = false;
                timerPaused = false;
                thread.notifyAll(); // any one who is waiting ...
            }
        }
        synchronized (queueTimerList)
        {
            queueTimerList.clear();
        }
        synchronized (clientTimerList)
        {
            clientTimerList.clear();
        }
        synchronized (sentMap)
        {
            sentMap.clear();
        }
    }

    /**
     * This will compute the start of the queue and ultimately the end of the queue.
     * Without this consideration, there is a possibility that status information
     * from a client that was in the "quiet" state could be constantly deferred
     * by other client mouse movement states.
     * <p/>
     * The start is defined by the time that now plus the queue delay.  That time
     * is kept until the queue is emptied.  This is done by
     * the timerthread that handles the timeout send.
     *
     * @param clientId
     * @param delay
     * @param data     the 'processed' ParticipantData for the current client
     */
    void addQueueElement(Short clientId, long delay, ParticipantData data)
    {
        if (clientId == null) return;
        // The deadline is set only when no batch is open. Example: the first element at t=1000
        // gives a deadline of 1500, and an element added at t=1400 also gets 1500, so quiet
        // clients are not deferred by busy ones.
        synchronized (queueTimerList)
        {
            if (queueTimer == MAX_TIME)
                {
                    queueTimer = (System.currentTimeMillis() + delay);
                }
            TimerElement timerElement =
                    new TimerElement(clientId, queueTimer, data);
            queueTimerList.addLast(timerElement);
        }
        startTimer(clientId);
    }

    /**
     * Removes the element from the queue
     *
     * @param clientId
     */
    void removeQueueElement(Short clientId)
    {
        // removeClient locks the same list again; Java monitors are reentrant.
        synchronized (queueTimerList)
        {
            removeClient(clientId, queueTimerList);
        }
    }

    @Override
    public void run()
    {
        long triggerTime = MAX_TIME, nextTime;
        while (timerStarted) // while in business
        {
// Process all timers to see if it is time to push a queue message.
            TimerElement timerElement;
            // One timestamp per pass; all due checks in the pass use it.
            long now = System.currentTimeMillis();
            triggerTime = MAX_TIME;
            // Drains every client timer already due. The loop condition holds while triggerTime is
            // MAX_TIME, so it ends only through a break.
            timerCheck:
            do
                {
                    synchronized (clientTimerList)
                    {
                        if (clientTimerList.isEmpty())
                        {
                            break timerCheck;
                        }
                        timerElement = (TimerElement) clientTimerList.removeFirst();
                        triggerTime = timerElement.getTime();
                        if (triggerTime > now)
                        {
                            // A head that is not yet due goes back in front, keeping list order.
                            clientTimerList.addFirst(timerElement);
                            break timerCheck; // no more times available
                        }
                    }
                    Short clientId = timerElement.getClientId();
                    ParticipantData data = timerElement.getData();
                    // The action depends on the client's state at expiry; in any other state the
                    // expired timer is dropped.
                    switch (data.getStatusState())
                    {
                        // timed out from the jitter state?
                        case STATUS_CHANGED_STATE:
                        {
                            {
                                moveToState(ACCUMULATE_CHANGE_STATE, clientId, data);
                                addQueueElement(clientId, QUEUE_DELAY, data);
                            }
                            break;
                        }
                        case ACCUMULATE_CHANGE_STATE:
                        {
                            emitQueue();
                            break;
                        }
                        case DEJITTER_STATUS_STATE:
                        {
                            moveToState(ACCUMULATE_CHANGE_STATE, clientId, data);
                            addQueueElement(clientId, QUEUE_DELAY, data);
                            break;
                        }
                    }
                    // Reset so the loop condition holds and the next head is examined.
                    triggerTime = MAX_TIME;
                }
            while (triggerTime <= now || triggerTime == MAX_TIME);

            // The batch goes out once its deadline has passed; an empty queue closes the batch by
            // resetting the deadline.
            synchronized (queueTimerList)
            {
                if (!queueTimerList.isEmpty())
                    {
                        if (queueTimer <= now)
                        {
                            emitQueue();
                        }
                    }
                else queueTimer = MAX_TIME; // none (set to max time)

                //Pick who needs to be processed first.
                boolean queueTimerWaiting = triggerTime >= queueTimer
                                            && !queueTimerList.isEmpty();
                if (queueTimerWaiting) nextTime = queueTimer;
                else
                    nextTime = triggerTime; // may be MAX_TIME
            }
            try
            {
                now = System.currentTimeMillis();
                Thread thread = timerThread;
                if (thread == null) continue; // shutting down
                synchronized (thread)
                {
                    // if there was no timer or if the timer was set
                    // for a very long time in the future ...s
                    if (nextTime >= MAX_TIME)
                    {
                        // Paused tells startTimer to notify; the wait below then lasts until a notify,
                        // since MAX_TIME (2^62-1) minus now is still positive and does not overflow.
                        timerPaused = true;
                        synchronized (clientTimerList)
                        {
                            if (!clientTimerList.isEmpty()) nextTime = now;
                        }
                        synchronized (queueTimerList)
                        {
                            if (!queueTimerList.isEmpty()) nextTime = now;
                        }
                    }
                    // A non-positive gap skips the wait, and the loop runs again at once.
                    if (nextTime - now > 0 && timerStarted)
                    {
                        // guard against condition where next time-in-question surpasses now
                        thread.wait(nextTime - now); // wait to go around again or
                        // in case there is a midsend change in timer
                    }
                }
            }
            catch (InterruptedException ie)
            {
                WBUtils.timedLog("InterruptedException", ie.toString());
                // An interrupt ends the worker; startTimer will not create a new thread while
                // timerThread is still set.
                timerStarted = false;
            }
        }
    }

    private void moveToState(int newState, Short clientId, ParticipantData data)
    {
        // Only the state on ParticipantData changes; clientId is not used.
        data.setStatusState(newState);
    }

    /**
     * The queue timer has hit its point in time where now the external clients
     * can be notified about the last state of all clients in the queue.
     */
    private void emitQueue()
    {
        TimerElement timerElement;
        TriggerTransfer triggerComm = null;
        synchronized (queueTimerList)
        {
            if (queueTimerList.isEmpty()) return;
            triggerComm = new TriggerTransfer(context);
            // Closing the batch first means the next addQueueElement opens a new deadline.
            queueTimer = MAX_TIME; // set the queue to the maximum time
            for (Iterator iterQueue = queueTimerList.iterator(); iterQueue.hasNext();)
            {
                timerElement = (TimerElement) iterQueue.next();
                iterQueue.remove();
                Short clientId = timerElement.getClientId();
                ParticipantData data = timerElement.getData();
                // The status is sent as it is now, not as it was when queued.
                data.setSentStatus(data.getCurrentStatus());
                triggerComm.addTrigger(clientId, (data.getSentStatus()));
                synchronized (sentMap)
                {
                    sentMap.put(clientId, data);
                }
                moveToState(SEND_STATUS_STATE, clientId, data);
            }
        }

        // Status goes only to chairs; with no client list nothing is sent, although the clients
        // above were already moved to SEND_STATUS_STATE.
        ClientList clients = context.getClientList();
        // the status information is sent to the chairs only
        LinkedList targetList = new LinkedList();
        if (clients != null)
        {
            // get the iterator for the chair connections
            Iterator iter = context.getChairManager().chairJinxIterator();
            // loop until we have checked every connection
            while (iter.hasNext())
            {
                Short jinxAddress = (Short) iter.next();
                // All that should be done is setup is the target of the list.  It is the
                // sendDirective method's responsibility to send it correctly.
                targetList.add(jinxAddress);
            }
            short[] targetArray = new short[targetList.size()];
            int index = 0;
            for (iter = targetList.iterator(); iter.hasNext();)
                targetArray[index++] = ((Short) iter.next()).shortValue();
            context.getDataProcessor().sendDirective((byte) 5,
                                                     triggerComm, targetArray);
        }
    }

    private void emitSentToChair(Short jinxAddress)
    {
        TriggerTransfer triggerComm;
        synchronized (sentMap)
        {
            // No sent status yet, so the new chair is sent nothing.
            if (sentMap.isEmpty()) return;
            triggerComm = new TriggerTransfer(context);
            for (Iterator iter = sentMap.values().iterator(); iter.hasNext();)
            {
                ParticipantData data = (ParticipantData) iter.next();
                // Replays the last sent statuses to one chair.
                triggerComm.addTrigger(data.getClientId(), (data.getSentStatus()));
            }
        }
        context.getDataProcessor().sendDirective((byte) 5,
                                                 triggerComm, jinxAddress.shortValue());
    }

    /**
     * Sends the last status sent out for each client to a newly added chair.
     */
    @Override
    public void onWhiteboardChairChange(Short clientId, Short jinxAddress, boolean add)
    {
        // Removing a chair needs no action here.
        if (add)
        {
            emitSentToChair(jinxAddress);
        }
    }

    //##########################################################################
    //##### Class   TimerElement
    //##########################################################################
    class TimerElement
            implements Comparable
    {
        private Short clientId;
        /**
         * Absolute due time in milliseconds.
         */
        private long time;
        private ParticipantData data;


        public TimerElement(Short clientId, long time, ParticipantData data)
        {
            this.clientId = clientId;
            this.time = time;
            this.data = data;
        }

        public Short getClientId()
        {
            return clientId;
        }

        public long getTime()
        {
            return time;
        }

        public ParticipantData getData()
        {
            return data;
        }

        @Override
        public int compareTo(Object object)
        {
            return WBUtils.comparison(clientId.shortValue()
                                      - ((TimerElement) object).clientId.shortValue());
        }

        @Override
        public String toString()
        {
            return "TimerElement: client: " + clientId
                   + ", time: " + WBUtils.decodeTime(time);
        }
    }
}
