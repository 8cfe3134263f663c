package com.dormelio.framework.feature;

import java.util.Map;

/**
 * Event fired when an {@link ActionFeature} is performed; it carries the parameter values by
 * parameter name.
 */
public class ActionFeatureEvent
	extends FeatureEvent
{
	private final Map<String, Object> parameters;

	/**
	 * @param source the performed feature
	 * @param parameters parameter values by name, empty for an action without parameters
	 */
	public ActionFeatureEvent(ActionFeature source, Map<String, Object> parameters)
	{
		super(source);
		this.parameters = parameters;
	}

	/**
	 * @return parameter values by name
	 */
	public Map<String, Object> getParameters()
	{
		return parameters;
	}
}
