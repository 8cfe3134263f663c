package com.dormelio.net;

import com.dormelio.util.TuningParam;

/**
 * The NetTuning class defines a set of tuning parameters that can be set at
 * application runtime to affect the functionality of the network classes.
 * <H3>Global Tuning Properties</H3>
 * <DL>
 * <DT> AsyncIODispatchPoolSize</DT>
 * <DD>Number of threads available for socket dispatching</DD>
 * <DD>Default: 32</DD>
 * <DT> AsyncIODispatchQueueSize</DT>
 * <DD>Size of the backlog queue used for dispatching</DD>
 * <DD>Default: 512</DD>
 * <DT> AsyncIOTimeoutCheckInterval</DT>
 * <DD>Time in milliseconds between checks for timed-out connections</DD>
 * <DD>Default: 4000</DD>
 * <DT> DOSTimeoutMin</DT>
 * <DD>Minimum timeout used for DOS prevention</DD>
 * <DD>Default: 1000</DD>
 * <DT> DOSTimeoutMax</DT>
 * <DD>Maximum timeout used for DOS prevention</DD>
 * <DD>Default: 60000</DD>
 * <DT> DOSTimeoutStep</DT>
 * <DD>Timeout adjustment step size for DOS prevention</DD>
 * <DD>Default: 5000</DD>
 * <DT> DOSTimeoutThreshold</DT>
 * <DD>Threshold for DOS prevention timeouts</DD>
 * <DD>Default: 4096</DD>
 * <DT> DOSTimeoutLimit</DT>
 * <DD>Limit for DOS prevention</DD>
 * <DD>Default: 16384</DD>
 * <DT> DOSAcceptPoolMax</DT>
 * <DD>Maximum number of threads to be used in the Accept pool</DD>
 * <DD>Default: 32</DD>
 * <DT> DOSAcceptPoolTimeout</DT>
 * <DD>Seconds to keep an idle thread before destroying it</DD>
 * <DD>Default: 60</DD>
 * <DT> DOSAcceptBacklog</DT>
 * <DD>Maximum number of incoming connections to backlog in the queue</DD>
 * <DD>Default: 128</DD>
 * <DT> SYNAuth</DT>
 * <DD>Whether SYN authentication is used</DD>
 * <DD>Default: true</DD>
 * <DT> SYNAuthRetries</DT>
 * <DD>Number of retries for SYN authentication</DD>
 * <DD>Default: 3</DD>
 * <DT> SYNAuthDelay</DT>
 * <DD>Number of milliseconds to wait between authentication attempts</DD>
 * <DD>Default: 25</DD>
 * <DT> SYNAuthDelayInc</DT>
 * <DD>Number of milliseconds to add to the wait time between subsequent
 * authentication attempts</DD>
 * <DD>Default: 50</DD>
 * <DT> SYNAuthRSTWait</DT>
 * <DD>Number of milliseconds to wait for a possible reset</DD>
 * <DD>Default: 250</DD>
 * </DL>
 */

public class NetTuning
{
	/**
	 * Prevent instantiation.  Since all members are static, this class is
	 * non-instantiable.
	 */
	private NetTuning()
	{
	}

	/**
	 * AsyncIODispatchPoolSize
	 * <DL>
	 * <DT> Defines the number of threads available for socket dispatching</DT>
	 * <DD>Default: 32 threads</DD>
	 * <DD>Valid Values: Integers between 1 and 512</DD>
	 * </DL>
	 */
	public static TuningParam AsyncIODispatchPoolSize =
			new TuningParam.IntTuningParam("net.AsyncIODispatchPoolSize",
					32, 1, 512);

	/**
	 * AsyncIODispatchQueueSize
	 * <DL>
	 * <DT> Defines the size of the backlog queue used for dispatching </DT>
	 * <DD>Default: 512 entries</DD>
	 * <DD>Valid Values: Integers between 1 and 1048576</DD>
	 * </DL>
	 */
	public static TuningParam AsyncIODispatchQueueSize =
			new TuningParam.IntTuningParam("net.AsyncIODispatchQueueSize",
					512, 1, 1024 * 1024);

	/**
	 * AsyncIOTimeoutCheckInterval
	 * <DL>
	 * <DT> Defines time in milliseconds between checks for pending connections timing out </DT>
	 * <DD>Default: 4000 ms</DD>
	 * <DD>Valid Values: Integers between 1 and Integer.MAX_VALUE</DD>
	 * </DL>
	 */
	public static TuningParam AsyncIOTimeoutCheckInterval =
			new TuningParam.IntTuningParam("net.AsyncIOTimeoutCheckInterval",
					4000, 1, Integer.MAX_VALUE);

	/**
	 * DOSTimeoutMin
	 * <DL>
	 * <DT> Defines the minimum value to be used for DOS prevention</DT>
	 * <DD>Default: 1000 ms</DD>
	 * <DD>Valid Values: 50 to 3,600,000 ms (1 hour)</DD>
	 * </DL>
	 */
	public static TuningParam DOSTimeoutMin =
			new TuningParam.IntTuningParam("net.DOSTimeoutMin",
					1000, 50, 60 * 60 * 1000);

	/**
	 * DOSTimeoutMax
	 * <DL>
	 * <DT> Defines the maximum value to be used for DOS prevention</DT>
	 * <DD>Default: 60000 ms</DD>
	 * <DD>Valid Values: 100 to 3,600,000 ms (1 hour)</DD>
	 * </DL>
	 */
	public static TuningParam DOSTimeoutMax =
			new TuningParam.IntTuningParam("net.DOSTimeoutMax",
					60000, 100, 60 * 60 * 1000);

	/**
	 * DOSTimeoutStep
	 * <DL>
	 * <DT> Defines the step increment to be used for DOS prevention</DT>
	 * <DD>Default: 5000 ms</DD>
	 * <DD>Valid Values: 50 to 3,600,000 ms (1 hour)</DD>
	 * </DL>
	 */
	public static TuningParam DOSTimeoutStep =
			new TuningParam.IntTuningParam("net.DOSTimeoutStep",
					5000, 50, 60 * 60 * 1000);

	/**
	 * DOSTimeoutThreshold
	 * <DL>
	 * <DT> Defines the threshold used for DOS prevention</DT>
	 * <DD>Default: 4096</DD>
	 * <DD>Valid Values: 0 to 3,600,000 </DD>
	 * </DL>
	 */
	public static TuningParam DOSTimeoutThreshold =
			new TuningParam.IntTuningParam("net.DOSTimeoutThreshold",
					4096, 0, 60 * 60 * 1000);

	/**
	 * DOSTimeoutLimit
	 * <DL>
	 * <DT> Defines the limit used for DOS prevention</DT>
	 * <DD>Default: 16384</DD>
	 * <DD>Valid Values: 100 to 3,600,000</DD>
	 * </DL>
	 */
	public static TuningParam DOSTimeoutLimit =
			new TuningParam.IntTuningParam("net.DOSTimeoutLimit",
					16384, 100, 60 * 60 * 1000);


	/**
	 * DOSAcceptPoolMax
	 * <DL>
	 * <DT> Maximum number of threads to be used in the Accept pool</DT>
	 * <DD>Default: 32 threads</DD>
	 * <DD>Valid Values: 1-256.</DD>
	 * </DL>
	 */
	public static TuningParam DOSAcceptPoolMax =
			new TuningParam.IntTuningParam("net.DOSAcceptPoolMax",
					32, 1, 256);


	/**
	 * DOSAcceptBacklog
	 * <DL>
	 * <DT> Maximum number of incoming connections to backlog in the queue</DT>
	 * <DD>Default: 128</DD>
	 * <DD>Valid Values: 1-1024.</DD>
	 * </DL>
	 */
	public static TuningParam DOSAcceptBacklog =
			new TuningParam.IntTuningParam("net.DOSAcceptBacklog",
					128, 1, 1024);

	/**
	 * DOSAcceptPoolTimeout
	 * <DL>
	 * <DT> Maximum number of seconds to keep an idle thread before destroying it</DT>
	 * <DD>Default: 60 seconds</DD>
	 * <DD>Valid Values: 1-3600</DD>
	 * </DL>
	 */
	public static TuningParam DOSAcceptPoolTimeout =
			new TuningParam.LongTuningParam("net.DOSAcceptPoolTimeout",
					60L, 1L, 3600L);


	/**
	 * SynAuth
	 * <DL>
	 * <DT> Whether SYN authentication is used</DT>
	 * <DD>Default: true</DD>
	 * <DD>Valid Values: true, false</DD>
	 * </DL>
	 */
	public static TuningParam SynAuth =
			new TuningParam.BoolTuningParam("net.SYNAuth", true);
	/**
	 * Static initializers run in textual order, so this block runs after SynAuth is assigned.
	 * Moving it above that field would call setDefault on null.
	 */
	static
	{
		// Only SynAuth's default is changed here. The other parameters keep the defaults given in
		// their constructors. The upper bound of 60 * 60 * 1000 used throughout equals 3,600,000,
		// one hour in milliseconds. DOSAcceptPoolMax, DOSAcceptBacklog and DOSAcceptPoolTimeout
		// size EndpointListener's accept pool. The timeout is a long because it is passed with
		// TimeUnit.SECONDS as the idle time of extra threads.
		SynAuth.setDefault(3, false);
	}

	/**
	 * SynAuthRetries
	 * <DL>
	 * <DT> Number of retries to allow for SYN authentication</DT>
	 * <DD>Default: 3 retries</DD>
	 * <DD>Valid Values: 1-256</DD>
	 * </DL>
	 */
	public static TuningParam SynAuthRetries =
			new TuningParam.IntTuningParam("net.SYNAuthRetries",
					3, 1, 256);


	/**
	 * SynAuthDelay
	 * <DL>
	 * <DT> Number of milliseconds to wait between authentication attempts</DT>
	 * <DD>Default: 25 ms</DD>
	 * <DD>Valid Values: 0 to 3,600,000</DD>
	 * </DL>
	 */
	public static TuningParam SynAuthDelay =
			new TuningParam.IntTuningParam("net.SYNAuthDelay",
					25, 0, 60 * 60 * 1000);

	/**
	 * SynAuthRstWait
	 * <DL>
	 * <DT> Number of milliseconds to wait for a possible reset</DT>
	 * <DD>Default: 250 ms</DD>
	 * <DD>Valid Values: 1 to 3,600,000</DD>
	 * </DL>
	 */
	public static TuningParam SynAuthRstWait =
			new TuningParam.IntTuningParam("net.SYNAuthRSTWait",
					250, 1, 60 * 60 * 1000);

	/**
	 * SynAuthDelayInc
	 * <DL>
	 * <DT> Number of milliseconds by which to increase the delay time between retries</DT>
	 * <DD>Default: 50</DD>
	 * <DD>Valid Values: 0-5000</DD>
	 * </DL>
	 */
	public static TuningParam SynAuthDelayInc =
			new TuningParam.IntTuningParam("net.SYNAuthDelayInc",
					50, 0, 5000);

}
