/*
 * Checks that FeatureAdapterFactory ties Swing controls to features. A click acts on the feature,
 * and later changes to the feature's enablement, value, key stroke or value text show up on the
 * control. Each test creates features from a fresh injector, runs adaptation and clicks through
 * onEdt, then asserts once it returns.
 */
package com.dormelio.framework.location;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelio.framework.feature.ActionFeature;
import com.dormelio.framework.feature.ActionFeatureEvent;
import com.dormelio.framework.feature.ActionParameterDescriptor;
import com.dormelio.framework.feature.BooleanFeature;
import com.dormelio.framework.feature.EnumeratedFeature;
import com.dormelio.framework.feature.FeatureFactory;
import com.dormelio.framework.feature.MetaDataEvent;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Adapters keep buttons, toggles and combo boxes in step with their features and act on
 * them. Run under Xvfb; all Swing work happens on the event thread.
 */
@Timeout(20)
class FeatureAdaptersTest
{
	private final Injector injector = Guice.createInjector();
	private final FeatureFactory features = injector.getInstance(FeatureFactory.class);
	private final FeatureAdapterFactory adapters = injector.getInstance(FeatureAdapterFactory.class);
	private final JPanel panel = new JPanel();

	/**
	 * invokeAndWait blocks until the runnable has finished on the event thread, so the assertions
	 * that follow see every change it made.
	 */
	private static void onEdt(Runnable r)
		throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	@Test
	void buttonPerformsActionAndFollowsIt()
		throws Exception
	{
		ActionFeature action = features.createActionFeature(this, "/t/clear",
			new ActionParameterDescriptor[0], "Clear", "Clear the board");
		List<ActionFeatureEvent> events = new ArrayList<ActionFeatureEvent>();
		action.addActionFeatureListener(events::add);
		JButton button = new JButton();
		onEdt(() ->
		{
			ActionFeatureAdapter a = adapters.adapt("toolbar", action, button, panel);
			a.setHasText(true);
			a.setHasToolTip(true);
			// doClick fires the action once, giving the single event counted below.
			button.doClick();
			// Key stroke and enablement change after adaptation; the assertions expect the button
			// to follow both, with the key stroke appended to the tooltip in parentheses.
			action.setKeyStroke("Ctrl+L");
			action.setEnabled(false);
		});

		assertEquals(1, events.size());
		assertEquals("Clear", button.getText());
		assertEquals("Clear the board (Ctrl+L)", button.getToolTipText());
		assertFalse(button.isEnabled());
	}

	@Test
	void keyStrokeShowsNoTooltipWhileTooltipsAreOff()
		throws Exception
	{
		ActionFeature action = features.createActionFeature(this, "/t/undo",
			new ActionParameterDescriptor[0], "Undo", "Undo it");
		JButton button = new JButton();
		onEdt(() ->
		{
			adapters.adapt("toolbar", action, button, panel).setHasToolTip(false);
			// With tooltips turned off, a later key stroke is expected to leave the tooltip null.
			action.setKeyStroke("Ctrl+Z");
		});

		assertNull(button.getToolTipText());
	}

	@Test
	void toggleFlipsBooleanAndFollowsIt()
		throws Exception
	{
		BooleanFeature mute = features.createBooleanFeature(this, "/t/mute", true, false, "Mute", null);
		JToggleButton toggle = new JToggleButton();
		onEdt(() ->
		{
			adapters.adapt("toolbar", mute, toggle, panel);
			// One click is expected to set the feature to true and select the toggle.
			toggle.doClick();
		});
		assertTrue(mute.getValue());
		assertTrue(toggle.isSelected());

		onEdt(() -> mute.setValue(false));
		assertFalse(toggle.isSelected());
	}

	@Test
	void comboSetsValueAndIsDisabledWithTheFeature()
		throws Exception
	{
		EnumeratedFeature<String> size = features.createEnumeratedFeature(this, "/t/size", String.class,
			true, "s", new String[] { "s", "l" }, new String[] { "Small", "Large" }, "Size", null);
		JComboBox<String> combo = new JComboBox<String>();
		onEdt(() ->
		{
			EnumFeatureAdapter a = adapters.adapt("toolbar", size, null, combo);
			// Items are added by value while the combo shows their display text, so selecting
			// "Large" sets the value "l".
			a.addItem("s");
			a.addItem("l");
			combo.setSelectedItem("Large");
		});
		assertEquals("l", size.getValue());

		onEdt(() -> size.setEnabled(false));
		// Disabling the feature both disables and hides the combo.
		assertFalse(combo.isEnabled());
		assertFalse(combo.isVisible());
	}

	@Test
	void itemTextFollowsValueTextEventOfAnyStringInstance()
		throws Exception
	{
		EnumeratedFeature<String> size = features.createEnumeratedFeature(this, "/t/size2", String.class,
			true, "s", new String[] { "s" }, new String[] { "Small" }, "Size", null);
		JButton item = new JButton();
		onEdt(() ->
		{
			EnumFeatureAdapter a = adapters.adapt("menu", size, panel, panel);
			a.setHasText(true);
			a.addItem(item, "s");
			// Removing the adapter as a listener keeps the value text change from reaching it on
			// its own, so only the direct doMetaDataChanged call below can update the item.
			size.removeMetaDataListener(a);
			size.setValueText("s", "Tiny");
			// new String gives a property name equal to, but not the same object as, any literal,
			// so the item follows only if the adapter compares names by equality.
			a.doMetaDataChanged(new MetaDataEvent(size, new String("EnumeratedFeature.valueText"), null, null));
		});

		assertEquals("Tiny", item.getText());
	}
}
