/*
 * Checks FeatureBroker from a fresh Guice injector: features it creates are published under the
 * root, announced to publication listeners and given hints from the owner package's hint file.
 * Lookups by full path and by directory plus leaf name are expected to return the very instances
 * created. A second test builds an unpublished feature at a path already in use through
 * FeatureFactory and expects the root to refuse to remove it.
 */
package com.dormelio.framework.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Guice;
import com.google.inject.Injector;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Features made by the broker are hinted from the owner package's hint file, published and
 * found by path.
 */
@Timeout(20)
class FeatureBrokerTest
{
	private final Injector injector = Guice.createInjector();
	private final FeatureBroker broker = injector.getInstance(FeatureBroker.class);

	@Test
	void createdActionIsHintedPublishedAndFoundByPath()
	{
		List<Feature> added = new ArrayList<Feature>();
		// Registered before either feature is created, so both additions are recorded in creation
		// order.
		broker.getRoot().addFeaturePublicationListener(new FeaturePublicationAdapter()
		{
			@Override
			public void featureAdded(FeaturePublicationEvent e)
			{
				added.add(e.getSourceFeature());
			}
		});

		ActionFeature clear = broker.createActionFeature(this, "/test/board/clear", "Clear", "Clear it");
		ActionFeature undo = broker.createActionFeature(this, "/test/board/undo", "Undo", null);

		assertSame(clear, broker.getRoot().getFeature("/test/board/clear"));
		assertSame(undo, broker.getRoot().getFeatureDirectory("/test/board").getFeature("undo"));
		assertTrue(clear.isPublished());
		assertEquals(List.of(clear, undo), added);
		// An exact path keeps its own hint; prefix hints fill in only what it lacks.
		assertEquals("Erase", clear.getHintValue("toolbar.nameOverride", String.class));
		assertEquals("ctrl E", clear.getHintValue("application.shortcut", String.class));
		assertEquals("Board", undo.getHintValue("toolbar.nameOverride", String.class));
	}

	@Test
	void removingAnotherFeatureAtANestedPathLeavesThePublishedOne()
	{
		ActionFeature published = broker.createActionFeature(this, "/test/a/b", "A", null);
		ActionFeature other = injector.getInstance(FeatureFactory.class)
			.createActionFeature(this, "/test/a/b", new ActionParameterDescriptor[0], "B", null);

		// other shares the path but is not the published object, so removal throws and the
		// published feature stays where it was.
		assertThrows(IllegalArgumentException.class, () -> broker.getRoot().removeFeature(other));
		assertSame(published, broker.getRoot().getFeature("/test/a/b"));
		assertTrue(published.isPublished());
	}
}
