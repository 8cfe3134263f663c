package com.dormelio.groupware.transfer;

import com.dormelio.groupware.transfer.module.ClientTransferLibrary;

/**
 * Base of the clients of a transfer instance: each keeps the library that handles the
 * transfers on its channel.
 */
public abstract class AbstractTransferClient
{
	/** The transfer library, null before it is made and after dispose */
	protected ClientTransferLibrary lib;

	/**
	 * Returns the transfer library, or null.
	 */
	public ClientTransferLibrary getLibrary()
	{
		return lib;
	}
}
