package com.dormelio.gui;

import com.dormelio.platform.Platform;
import com.dormelio.util.SwingRunner;
import com.dormelio.util.ThreadUtils;
import com.dormelio.util.UtilDebug;
import com.dormelio.util.log.ExTRASupport;
import com.dormelio.util.log.LogSupport;

import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * This {@link SwingRunner} implementation is preferred whenever full
 * AWT/Swing support is available in the JRE.
 * <p>
 * This implementation also applies error trapping to runnables to catch any
 * problems that occur, and reports them using the {@link ExTRASupport
 * exception reporting} system.  It also supports a special trace mode which
 * captures the stack trace at the time of submission in order to help track
 * down instances when background threads directly invoke EDT code instead of
 * posting it to the {@link java.awt.EventQueue}.
 * <p>
 * On Java 6 Update 51 and Java 7 Update 25 or later, submissions from threads
 * outside the creating thread group are logged.
 */
public class SwingRunnerExecute implements SwingRunner
{
    /** True if the Java version is 1.6.0_51 or a later 1.6 release */
    private static final boolean IS_JAVA_6U51 =
            Platform.checkJavaVersion("1.6.0_51+") &&
            !Platform.checkJavaVersion("1.7+");

    /** True if the Java version is at least 1.7.0_25 */
    private static final boolean IS_JAVA_7U25 =
            Platform.checkJavaVersion("1.7.0_25+");

    /** Thread group used to check the submitting threads */
    private static final ThreadGroup creatorGroup =
            IS_JAVA_6U51 || IS_JAVA_7U25
            ? Thread.currentThread().getThreadGroup() : null;

    /**
     * Construct the runner if the AWT/Swing environment isn't headless.
     */
    public SwingRunnerExecute() throws HeadlessException
    {
        // Failing here lets callers fall back to another SwingRunner when there is no display; a
        // headless JRE can never build this runner.
        if (GraphicsEnvironment.isHeadless())
            throw new HeadlessException();
    }

    /**
     * Detects if the current thread is the EDT. This method will not block.
     *
     * @return True if the calling thread is the EDT
     */
    public boolean isEventThread()
    {
        return SwingUtilities.isEventDispatchThread();
    }

    /**
     * Execute a runnable on the EDT at the next opportunity. This method will
     * not block, and the runnable will <i>always</i> be queued for later
     * execution.
     *
     * @param r the runnable to execute on the event thread
     */
    public void invokeLater(Runnable r)
    {
        SwingUtilities.invokeLater(new SwingWrapper(r));
    }

    /**
     * Execute a runnable on the EDT, waiting for it to complete. If the
     * current thread <i>is</i> the EDT then the runnable is executed
     * directly. Otherwise it is queued and the current thread blocks until
     * execution completes. {@link InterruptedException}s during the
     * invocation are rethrown by this method. Any other exceptions will be
     * logged as errors.
     *
     * @param r the runnable to execute on the event thread
     * @throws InterruptedException if this thread was interrupted while
     *          waiting for the runnable execution to complete.
     */
    public void invokeAndWait(Runnable r) throws InterruptedException
    {
        Runnable wrapper = new SwingWrapper(r);
        // SwingUtilities.invokeAndWait throws an Error when called on the EDT, so on that thread
        // the wrapper is run inline instead.
        if (isEventThread())
        {
            wrapper.run();
        }
        else
        {
            try
            {
                // The wrapper catches every throwable from r itself, so an
                // InvocationTargetException here only comes from something escaping the wrapper's
                // own handling.
                SwingUtilities.invokeAndWait(wrapper);
            }
            catch (InvocationTargetException itx)
            {
                // An interrupt that surfaces as the cause is rethrown as is, so callers see the
                // declared InterruptedException rather than a log entry.
                Throwable cause = itx.getCause();
                if (cause instanceof InterruptedException)
                    throw (InterruptedException) cause;

                // Log the real cause when there is one; otherwise log the wrapper exception so
                // nothing is lost.
                if (cause != null)
                    LogSupport.exception(this,"invokeAndWait",cause,false,
                            "Processing: "+r);
                else
                    LogSupport.exception(this,"invokeAndWait",itx,false,
                            "Processing: "+r);
            }
        }
    }

    /**
     * Execute a runnable on the EDT. If the current thread <i>is</i> the EDT
     * then the runnable is executed directly. Otherwise it is queued for later
     * execution. Note that with this method there's no way to determine when
     * execution has occured. If this is needed, use one of the other
     * invocation methods.
     *
     * @param r the runnable to execute on the event thread
     */
    public void invokeOnEventThread(Runnable r)
    {
        // The wrapper is built before the thread check, so the submitter capture and thread-group
        // logging happen on both the direct and the queued path.
        Runnable wrapper = new SwingWrapper(r);
        if (isEventThread())
            wrapper.run();
        else
            SwingUtilities.invokeLater(wrapper);
    }

    /**
     * A wrapper class to use to trap exceptions and dump trace messages.
     */
    private class SwingWrapper implements Runnable
    {
        /** The user's runnable that will be run */
        Runnable r;

        /** The submission timestamp of the runnable */
        long timestamp;

        /** The submitting thread, optionally followed by its call stack */
        String threadInfo = null;

        /**
         * Construct a wrapper for a runnable.
         *
         * @param r the runnable to wrap
         */
        public SwingWrapper(Runnable r)
        {
            if (r == null)
                throw new NullPointerException();

            // Save the actual runnable to execute
            this.r = r;

            // On Java 6u51 and 7u25+, log submissions from threads that are
            // outside the thread group which created this runner.
            if (IS_JAVA_6U51 || IS_JAVA_7U25)
            {
                Thread t = Thread.currentThread();
                ThreadGroup tGrp = t.getThreadGroup();
                // parentOf is also true when both groups are the same, so only threads outside
                // creatorGroup and its descendants are logged. creatorGroup belongs to the thread
                // that initialized this class, and it is null on other Java versions.
                if (creatorGroup != null && !creatorGroup.parentOf(tGrp))
                    LogSupport.message(this, "<init>", "Wrong thread group"
                            + " for " + t + ": " + tGrp
                            + " vs. " + creatorGroup
                            + "\n" + ThreadUtils.getStackTrace(t, "  @ "));
            }

            // By default, capture the name of the current thread
            threadInfo = "On behalf of: "+Thread.currentThread();

            // If stack trace mode is enabled, capture the call stack
            if (GUIDebug.SWING_RUNNER_TRACE.show())
            {
                // This is the wrapper's own class name, ending in "$SwingWrapper", so frames of
                // the outer runner methods such as invokeLater do not match it and start the
                // trace.
                String IGNORE_ME_PREFIX =getClass().getName();
                boolean skipping = true;
                StringBuilder trace = new StringBuilder();
                for (StackTraceElement frm :
                        Thread.currentThread().getStackTrace())
                {
                    if (skipping)
                    {
                        String name = frm.getClassName();
                        if (name.startsWith("java.") ||
                                name.startsWith("javax.") ||
                                name.startsWith("com.sun.") ||
                                name.startsWith(IGNORE_ME_PREFIX))
                            continue;
                        // Skipping ends at the first frame outside those prefixes; every later
                        // frame is kept, including later java.* ones.
                        skipping = false;
                    }

                    trace.append("\n  at "+frm);
                }
                threadInfo += trace.toString();
            }

            // Save the time that this runnable was submitted
            timestamp =System.currentTimeMillis();

            // Always show queuing of events when debugging
            if (UtilDebug.SWING_INVOKE.show())
                LogSupport.message(this, "<init>", "Queuing: "+this);
        }

        /** @see Runnable#run() */
        @Override
        public void run()
        {
            // Create a special exception listener to add the submitting
            // thread's information to exception reports
            ExTRASupport.ExceptionListener extraListener =
                    new ExTRASupport.ExceptionListener()
            {
                // The listener only tags reports made on the EDT; reports from other threads
                // during r.run() get no originalThread field.
                @Override
                public void exceptionReported(ExTRASupport.ExceptionEvent ev)
                {
                    // When this is invoked on the EDT, we need to add the
                    // original thread information to the EXTRA report
                    if (isEventThread())
                        ev.getExtraFields().put(
                                "originalThread",
                                threadInfo);
                }
            };

            try
            {
                // Print the first message indicating execution will begin
                if (UtilDebug.SWING_INVOKE.show())
                    LogSupport.message(this,"run","Starting: "+this);

                // Add the special exception listener and run
                ExTRASupport.addExceptionListener(extraListener);
                // The listener is removed on both the normal and the failure path, so it never
                // stays registered past this run.
                r.run();
                ExTRASupport.removeExceptionListener(extraListener);
            }
            catch (Throwable t)
            {
                // Remove the special exception listener
                ExTRASupport.removeExceptionListener(extraListener);

                // Report out the exception
                LogSupport.exception(r,"run",t,true);
            }
            finally
            {
                // Always show the post-run message when debugging
                if (UtilDebug.SWING_INVOKE.show())
                    LogSupport.message(this,"run","Finished: "+this);
            }
        }

        @Override
        public String toString()
        {
            // Age is milliseconds since submission, for example "age=250" for a runnable queued a
            // quarter second earlier. identityHashCode is used so r's own toString is never
            // called.
            return "age="+(System.currentTimeMillis()-timestamp)+" "+
                    r.getClass().getName() + "@" +
                    System.identityHashCode(r);
        }
    }

    /**
     * Same answer as isEventThread().
     */
    @Override
    public boolean isEventDispatchThread() {
        return SwingUtilities.isEventDispatchThread();
    }
}
