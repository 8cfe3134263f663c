package com.dormelio.framework.feature;

import com.dormelio.framework.feature.hints.HintingEngine;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import org.xml.sax.SAXException;

/**
 * The program's one place for features: it creates them through the {@link FeatureFactory},
 * applies their hints and publishes them in the root {@link FeatureDirectory}, where they are
 * found by path.
 */
@Singleton
public class FeatureBroker
{
	private FeatureFactory factory;
	private HintingEngine hinting;
	private FeatureDirectory root;

	/**
	 * @param factory creates the features
	 */
	@Inject
	public void initFactory(FeatureFactory factory)
	{
		this.factory = factory;
	}

	/**
	 * Reads the hint definitions (HintDefs.xml beside this class).
	 *
	 * @param hinting the hinting engine
	 */
	@Inject
	public void initHintingEngine(HintingEngine hinting)
	{
		this.hinting = hinting;
		try
		{
			hinting.configure(FeatureBroker.class);
		}
		catch (SAXException e)
		{
			throw new IllegalStateException("Invalid hint definitions", e);
		}
	}

	/**
	 * @param provider makes the root directory
	 */
	@Inject
	public void initRoot(Provider<FeatureDirectory> provider)
	{
		root = provider.get();
		root.initPath(FeaturePathSupport.ROOT_PATH);
	}

	/**
	 * @return the root directory of all published features
	 */
	public FeatureDirectory getRoot()
	{
		return root;
	}

	/**
	 * Creates, hints and publishes an action without parameters.
	 *
	 * @param owner the feature's owner
	 * @param path absolute feature path
	 * @param name display name
	 * @param desc description (tooltip)
	 * @return the published feature
	 */
	public ActionFeature createActionFeature(Object owner, String path, String name, String desc)
	{
		ActionFeature feature = factory.createActionFeature(owner, path,
			new ActionParameterDescriptor[0], name, desc);
		publish(feature);
		return feature;
	}

	/**
	 * Applies the hints of a feature made by the factory and publishes it.
	 *
	 * @param feature the feature
	 */
	public void publish(Feature feature)
	{
		hinting.hint(feature);
		root.addFeature(feature);
	}
}
