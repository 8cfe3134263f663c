package com.dormelio.jinx;

/**
 * Is told when clients join or leave the session.
 */
public interface ClientListener
{
	/**
	 * Called after a client has been added to the client list.
	 */
	void onAddClient(ClientEvent e);

	/**
	 * Called after a client has been taken off the client list.
	 */
	void onRemoveClient(ClientEvent e);
}
