package com.dormelio.framework.feature;

import java.util.EventListener;

/**
 * Told when an {@link ActionFeature} is performed.
 */
public interface ActionFeatureListener
	extends EventListener
{
	/**
	 * @param e the event with the action's parameters
	 */
	void actionPerformed(ActionFeatureEvent e);
}
