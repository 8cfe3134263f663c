package com.dormelio.framework.feature.hints;

/**
 * Where a hint value is looked up: taken literally, in the configuration's resources or in the
 * resources of the feature owner's package.
 */
public enum LocalizationContext
{
	/** The value is the text itself */
	NONE,
	/** The value is a key of the configuration's resources */
	CONFIG,
	/** The value is a key of the feature owner's package resources */
	FEATURE
}
