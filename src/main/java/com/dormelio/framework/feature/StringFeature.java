package com.dormelio.framework.feature;

/**
 * A text feature whose values may be checked by a {@link Validator}.
 */
public class StringFeature
	extends ValueFeature<String>
{
	/**
	 * Decides which texts a string feature accepts.
	 */
	public interface Validator
	{
		/**
		 * @param value text to check
		 * @return true if the text is acceptable
		 */
		boolean isValid(String value);
	}

	private Validator validator;

	/**
	 * Creates a feature of type String.
	 */
	public StringFeature()
	{
		initType(String.class);
	}

	/**
	 * Installs the validator and sets the value through it.
	 *
	 * @param validator checks every later value
	 * @param value value to set
	 */
	public void setValidator(Validator validator, String value)
	{
		this.validator = validator;
		setValue(value);
	}

	@Override
	protected void checkValue(String value)
	{
		if (validator != null && !validator.isValid(value))
		{
			throw new IllegalArgumentException("Invalid value '" + value + "': " + this);
		}
	}
}
