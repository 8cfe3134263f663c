package com.dormelio.framework.feature;

import java.awt.Component;

/**
 * Supplies the component that a {@link ComponentFeature} serves.
 */
public interface ComponentProvider
{
	/**
	 * @return the component
	 */
	Component getComponent();
}
