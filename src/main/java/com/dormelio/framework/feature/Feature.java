package com.dormelio.framework.feature;

import com.dormelio.framework.feature.hints.Hintable;

/**
 * The common contract of every feature: a hintable object found by its path in the feature
 * directory.
 */
public interface Feature
	extends Hintable
{
	/**
	 * @return true while the feature is published in a directory
	 */
	boolean isPublished();
}
