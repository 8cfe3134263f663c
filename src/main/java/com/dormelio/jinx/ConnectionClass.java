package com.dormelio.jinx;

/**
 * Classes of connection speed, by the transmit bandwidth (bits per second) where each begins.
 */
public enum ConnectionClass
{
	/** Broadband connections */
	BROADBAND(256000),
	/** Local network connections */
	LAN(10000000);

	private final int xmitBandwidth;

	ConnectionClass(int xmitBandwidth)
	{
		this.xmitBandwidth = xmitBandwidth;
	}

	/**
	 * Returns the lowest transmit speed of this class in bits per second.
	 */
	public int getXmitBandwidth()
	{
		return xmitBandwidth;
	}
}
