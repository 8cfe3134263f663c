package com.dormelio.framework.feature;

import java.awt.Component;

/**
 * A feature that serves a component, either given ready-made or made by a
 * {@link ComponentProvider} when first asked for.
 */
public class ComponentFeature
	extends AbstractFeature
{
	private ComponentProvider factory;
	private Component component;

	/**
	 * @param factory makes the component
	 */
	public void initFactory(ComponentProvider factory)
	{
		this.factory = factory;
	}

	/**
	 * @param component the component served
	 */
	public void initComponent(Component component)
	{
		this.component = component;
	}

	/**
	 * @return the component, made by the provider on the first call
	 */
	public synchronized Component getComponent()
	{
		if (component == null && factory != null)
		{
			component = factory.getComponent();
		}
		return component;
	}
}
