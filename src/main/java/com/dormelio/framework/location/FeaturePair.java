package com.dormelio.framework.location;

import com.dormelio.framework.feature.ActionFeature;

/**
 * Two actions that act as one toggle, such as "mute" and "unmute". The owner enables the one
 * that applies: the pair is selected while only the off action is enabled.
 */
public class FeaturePair
{
	private final ActionFeature on;
	private final ActionFeature off;

	/**
	 * @param on the action that selects the pair
	 * @param off the action that deselects it
	 */
	public FeaturePair(ActionFeature on, ActionFeature off)
	{
		this.on = on;
		this.off = off;
	}

	/** @return the action that selects the pair */
	public ActionFeature getOn()
	{
		return on;
	}

	/** @return the action that deselects the pair */
	public ActionFeature getOff()
	{
		return off;
	}

	/** @return true if either action is enabled */
	public boolean isEnabled()
	{
		return on.isEnabled() || off.isEnabled();
	}

	/** @return true while only the off action is enabled */
	public boolean isSelected()
	{
		return off.isEnabled() && !on.isEnabled();
	}

	/**
	 * Performs the on or off action when the state is to change.
	 *
	 * @param selected the state asked for
	 */
	public void setSelected(boolean selected)
	{
		if (selected != isSelected())
		{
			(selected ? on : off).fireActionFeatureListeners();
		}
	}
}
