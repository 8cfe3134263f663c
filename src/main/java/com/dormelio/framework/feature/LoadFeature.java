package com.dormelio.framework.feature;

/**
 * An action that loads files; it takes one "files" parameter.
 */
public class LoadFeature
	extends ActionFeature
{
}
