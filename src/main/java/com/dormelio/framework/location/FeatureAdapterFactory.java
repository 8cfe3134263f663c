package com.dormelio.framework.location;

import com.dormelio.framework.feature.ActionFeature;
import com.dormelio.framework.feature.BooleanFeature;
import com.dormelio.framework.feature.EnumeratedFeature;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.awt.Container;
import java.util.Arrays;

import javax.swing.AbstractButton;

/**
 * Binds features to Swing components at a location through the matching adapter.
 */
@Singleton
public class FeatureAdapterFactory
{
	private Provider<ActionFeatureAdapter> actionAdapters;
	private Provider<BooleanFeatureAdapter> booleanAdapters;
	private Provider<EnumFeatureAdapter> enumAdapters;

	/**
	 * @param action makes action adapters
	 * @param bool makes boolean adapters
	 * @param enumerated makes enumeration adapters
	 */
	@Inject
	public void initProviders(Provider<ActionFeatureAdapter> action,
		Provider<BooleanFeatureAdapter> bool, Provider<EnumFeatureAdapter> enumerated)
	{
		actionAdapters = action;
		booleanAdapters = bool;
		enumAdapters = enumerated;
	}

	/**
	 * Binds an action to a button or menu item: a click performs it.
	 *
	 * @param prefix hint prefix of the location
	 * @param feature the action
	 * @param button the button
	 * @param parent the button's container
	 * @param sources supply the action's parameters, one per parameter type
	 * @return the adapter
	 */
	public ActionFeatureAdapter adapt(String prefix, ActionFeature feature, AbstractButton button,
		Container parent, ParameterSource<?>... sources)
	{
		ActionFeatureAdapter a = actionAdapters.get();
		a.init(prefix, Arrays.asList(sources), feature, button, parent);
		return a;
	}

	/**
	 * Binds a boolean feature to a toggle button, check box or check box menu item.
	 *
	 * @param prefix hint prefix of the location
	 * @param feature the feature
	 * @param button the toggle
	 * @param parent the toggle's container
	 * @return the adapter
	 */
	public BooleanFeatureAdapter adapt(String prefix, BooleanFeature feature, AbstractButton button,
		Container parent)
	{
		BooleanFeatureAdapter a = booleanAdapters.get();
		a.init(prefix, feature, button, parent);
		return a;
	}

	/**
	 * Binds an enumerated feature to a combo box (itemLoc null, parent the combo) or to buttons
	 * added later in itemLoc with {@link EnumFeatureAdapter#addItem}.
	 *
	 * @param prefix hint prefix of the location
	 * @param feature the feature
	 * @param itemLoc container of the item buttons, or null
	 * @param parent the combo box, or the container of itemLoc
	 * @return the adapter
	 */
	public EnumFeatureAdapter adapt(String prefix, EnumeratedFeature<?> feature, Container itemLoc,
		Container parent)
	{
		EnumFeatureAdapter a = enumAdapters.get();
		a.init(prefix, feature, itemLoc, parent);
		return a;
	}
}
