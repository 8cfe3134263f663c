package com.dormelio.groupware.polling.module;

import java.util.Map;

/**
 * Told of the vote counts of the local group.
 */
public interface PollingStatsListener
{
	/**
	 * Called with the count of each answer (' ' for no answer yet).
	 */
	void resultsUpdate(Map<Character, Integer> results);
}
