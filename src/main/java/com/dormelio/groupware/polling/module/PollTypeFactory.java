package com.dormelio.groupware.polling.module;

import com.google.inject.Singleton;

/**
 * Hands out the kind of poll in use: a yes/no poll.
 */
@Singleton
public class PollTypeFactory
{
	private final PollingTypeAdapter yesNo = new PollingTypeAdapter('Y', 'N');

	/**
	 * Returns the kind of poll in use.
	 */
	public PollingTypeAdapter getCurrentPollingType()
	{
		return yesNo;
	}
}
