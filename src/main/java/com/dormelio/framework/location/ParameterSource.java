package com.dormelio.framework.location;

import java.beans.PropertyChangeListener;
import java.util.Collection;

/**
 * Supplies the values of one parameter type to the actions of a location (for example the files
 * selected in a list); a property change is fired when they change.
 *
 * @param <T> the parameter type
 */
public interface ParameterSource<T>
{
	/** @return the parameter type */
	Class<T> getParameterType();

	/** @return the single current value, or null */
	T getParameter();

	/** @return all current values */
	Collection<T> getParameters();

	/** @return number of current values */
	int getParameterCount();

	/** @param l listener to add */
	void addPropertyChangeListener(PropertyChangeListener l);

	/** @param l listener to remove */
	void removePropertyChangeListener(PropertyChangeListener l);
}
