package com.dormelio.jinx;

import com.dormelio.util.TuningParam;

/**
 * This class contains tuning parameters for the JINX protocol and associated classes
 * that may have some impact on performance.
 *
 *
 */

public class JinxTuning
{

    /**
     * Maximum number of bytes to allow on a transceiver's stack before flushing
     * the output chunk and awakening the dispatch thread.
     * <p>
     * Property:"jinx.TransceiverStack"
     */
    public static TuningParam TransceiverStack = new TuningParam.IntTuningParam("jinx.TransceiverStack", 128000, 0, 1048576);  // 1 MByte

    /**
     * Bundling size as a fraction of the transport transmit buffer size.  This value acts
     * as a lower limit to the size of data to bundle when creating output chunks.
     * <p>
     * Property:"jinx.BundlingSizeFraction"
     */
    public static TuningParam BundlingSizeFraction = new TuningParam.IntTuningParam("jinx.BundlingSizeFraction", 10, 1, 100);   // 10%

    /**
     * Bundling time limit in milliseconds, passed to all transceivers in a transport to control
     * bundling delay.  This value represents the longest delay the transport may introduce to
     * data being transmitted from a transceiver if the buffer does not reach its minimum fill level.
     * <p>
     * Property:"jinx.BundlingTimeLimit"
     */
    public static TuningParam BundlingTimeLimit = new TuningParam.IntTuningParam("jinx.BundlingTimeLimit", 250, 0, 60000);   // 250 ms

    /**
     * I/O scheduler dispatch pool size - the number of chunk dispatcher threads to start
     * when a scheduler is created.
     * <p>
     * Property:"jinx.IOSchedulerDispatchPoolSize"
     */
    public static TuningParam IOSchedulerDispatchPoolSize = new TuningParam.IntTuningParam("jinx.IOSchedulerDispatchPoolSize", 32, 2, 1024);

    /**
     * I/O scheduler queue length for each asynchronous transport.  This represents the number of bundled
     * chunks that may be pre-enqueued for delivery.
     * <p>
     * Property:"jinx.AsyncIdleQueueLength"
     */
    public static TuningParam AsyncIdleQueueLength = new TuningParam.IntTuningParam("jinx.AsyncIdleQueueLength", 256, 64, 1048576);
    static {
        // Mode-specific defaults
        AsyncIdleQueueLength.setDefault(1, 64);
        // Mode 1 gets 64, the lowest length the 64 to 1048576 range allows, so that mode cannot go
        // shorter. Mode 3 gets 4096, sixteen times the general default of 256. Any further mode
        // default should also stay within 64 to 1048576.
        AsyncIdleQueueLength.setDefault(3, 4096);
    }

    /**
     * I/O scheduler thread pool size for moving data from idle transport chunk queues
     * to the active transport location.
     * <p>
     * Property:"jinx.AsyncIdlePoolSize"
     */
    public static TuningParam AsyncIdlePoolSize = new TuningParam.IntTuningParam("jinx.AsyncIdlePoolSize", 16, 1, 1024);
    static {
        // Mode-specific defaults
        AsyncIdlePoolSize.setDefault(1, 1);
        // Mode 1 gets a single thread, the minimum of the 1 to 1024 range. Mode 3 gets 64, four
        // times the general default of 16. Both sit inside that range, and any further mode
        // default should too.
        AsyncIdlePoolSize.setDefault(3, 64);
    }

    /**
     * Whether or not to use asynchronous I/O for transport write operations.
     * <p>
     * Property:"jinx.UseAsyncIO"
     */
    public static TuningParam UseAsyncIO = new TuningParam.BoolTuningParam("jinx.UseAsyncIO", false);

    /**
     * Authentication version to use with JINX, 1.0 or 2.0.
     * <p>
     * Property:"jinx.AuthVersion"
     */
    public static TuningParam AuthVersion = new TuningParam.EnumTuningParam("jinx.AuthVersion", "2.0", new String[] {"1.0", "2.0"});

    // Disallow instantiation
    private JinxTuning()
    {
    }

}
