package com.dormelio.framework.feature;

import java.util.function.Consumer;

/**
 * A feature holding one value of a fixed type. A mutable feature may be changed by the user;
 * when a change-request handler is set, the user's changes go to that handler, which decides
 * and sets the value itself.
 *
 * @param <T> the value type
 */
public class ValueFeature<T>
	extends AbstractFeature
{
	private Class<T> type;
	private boolean mutable;
	private T value;
	private Consumer<T> changeRequestHandler;

	/**
	 * @param type the value type
	 */
	public void initType(Class<T> type)
	{
		this.type = type;
	}

	/**
	 * @param mutable true if the user may change the value
	 */
	public void initMutable(boolean mutable)
	{
		this.mutable = mutable;
	}

	/**
	 * @return the value type
	 */
	public Class<T> getType()
	{
		return type;
	}

	/**
	 * @return true if the user may change the value
	 */
	public boolean isMutable()
	{
		return mutable;
	}

	/**
	 * @return current value
	 */
	public T getValue()
	{
		return value;
	}

	/**
	 * Sets the value and fires "ValueFeature.value" when it changed.
	 *
	 * @param value new value, null or of the feature's type
	 */
	public void setValue(T value)
	{
		if (value != null && !type.isInstance(value))
		{
			throw new IllegalArgumentException(
				"Value " + value + " is not a " + type.getName() + ": " + this);
		}
		checkValue(value);
		T old = this.value;
		this.value = value;
		fireIfChanged("ValueFeature.value", old, value);
	}

	/**
	 * Rejects a value the feature does not allow; every value of the type by default.
	 *
	 * @param value value to check
	 */
	protected void checkValue(T value)
	{
	}

	/**
	 * @param handler receives the values the user asks for, or null to let the user set them
	 */
	public void setChangeRequestHandler(Consumer<T> handler)
	{
		changeRequestHandler = handler;
	}

	/**
	 * @return true if user changes go to a change-request handler
	 */
	public boolean isChangeRequestSupported()
	{
		return changeRequestHandler != null;
	}

	/**
	 * @param value the value the user asks for, handed to the change-request handler
	 */
	public void requestValue(T value)
	{
		changeRequestHandler.accept(value);
	}
}
