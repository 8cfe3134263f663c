package com.dormelio.net;

import com.dormelio.util.DebugFlag;

/**
 * Debug flags of the network classes.
 */
public class NetDebug
{
	/** Connection set up and retries */
	public static final DebugFlag CONNECTIONS = DebugFlag.get("net.connections");
	/** The DoS watchdog */
	public static final DebugFlag DOS_WATCHDOG = DebugFlag.get("net.dosWatchdog");
	/** The HTTP tunnel */
	public static final DebugFlag HTTP = DebugFlag.get("net.http");
	/** Proxy authentication of the HTTP tunnel */
	public static final DebugFlag HTTP_AUTH = DebugFlag.get("net.httpAuth");
	/** TLS set up */
	public static final DebugFlag SSL = DebugFlag.get("net.ssl");
	/** Detection of TLS callers */
	public static final DebugFlag SSL_CALLER = DebugFlag.get("net.sslCaller");

	/**
	 * No instances.
	 */
	private NetDebug()
	{
	}
}
