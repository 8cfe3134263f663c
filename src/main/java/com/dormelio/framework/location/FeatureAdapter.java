package com.dormelio.framework.location;

import com.dormelio.framework.feature.Feature;
import com.dormelio.framework.feature.MetaDataEvent;
import com.dormelio.framework.feature.MetaDataListener;
import com.dormelio.util.SwingRunnerSupport;

import java.awt.Component;
import java.awt.Container;

import javax.swing.SwingUtilities;

/**
 * Base of the adapters that bind a feature to a Swing component at a location. Meta data
 * changes of the feature reach {@link #doMetaDataChanged} on the event thread.
 */
public abstract class FeatureAdapter
	implements MetaDataListener
{
	private String hintPrefix;
	private Feature feature;
	private Component component;

	/**
	 * @param prefix hint prefix of the location, e.g. "toolbar"
	 * @param feature the feature
	 * @param comp the component showing it
	 * @param parent the container of the component
	 */
	void init(String prefix, Feature feature, Component comp, Container parent)
	{
		this.hintPrefix = prefix;
		this.feature = feature;
		this.component = comp;
	}

	/** @return hint prefix of the location */
	public String getHintPrefix()
	{
		return hintPrefix;
	}

	/** @return the feature */
	public Feature getFeature()
	{
		return feature;
	}

	/** @return the component */
	public Component getComponent()
	{
		return component;
	}

	/** @return the location's "prefix.nameOverride" hint, or null */
	public String getNameOverride()
	{
		return feature.getHintValue(hintPrefix + ".nameOverride", String.class);
	}

	/** @return the location's "prefix.tooltipOverride" hint, or null */
	public String getTooltipOverride()
	{
		return feature.getHintValue(hintPrefix + ".tooltipOverride", String.class);
	}

	@Override
	public void metaDataChanged(final MetaDataEvent e)
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			doMetaDataChanged(e);
		}
		else
		{
			SwingRunnerSupport.invokeLater(() -> doMetaDataChanged(e));
		}
	}

	/** @param value true to show the feature's text */
	public abstract void setHasText(boolean value);

	/** @param value true to show the feature's icons */
	public abstract void setHasIcon(boolean value);

	/** @param value true to show the feature's tooltip */
	public abstract void setHasToolTip(boolean value);

	/** Detaches the adapter from the feature and the component. */
	public abstract void dispose();

	/**
	 * @param e a change of the feature, on the event thread
	 */
	public abstract void doMetaDataChanged(MetaDataEvent e);
}
