package com.dormelio.jinx;

/**
 * Answers a protocol on the channels of a connection, e.g. on the server's side or as a
 * recorder.
 */
public interface ProtocolResponder
{
	/**
	 * Begins responding on the named channel of a connection.
	 */
	void join(Connection connection, String channel);

	/**
	 * Stops responding on the named channel.
	 */
	void leave(String channel);
}
