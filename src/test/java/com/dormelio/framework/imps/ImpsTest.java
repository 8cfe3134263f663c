package com.dormelio.framework.imps;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The registry hands out the implementation of the highest tier and tells its listeners as
 * implementations come and go.
 */
class ImpsTest
{
	/** An interface offered by providers of different tiers */
	interface Policy extends ImpsAPI
	{
	}

	private static Policy policy(String provider, int tier)
	{
		return new Policy()
		{
			@Override
			public String getProvider()
			{
				return provider;
			}

			@Override
			public byte getTier()
			{
				return (byte) tier;
			}
		};
	}

	@Test
	void findsTheHighestTierAndTellsListeners()
	{
		Imps imps = new Imps();
		List<String> told = new ArrayList<String>();
		imps.addImpsAvailableListener(new ImpsAvailableListener<Policy>()
		{
			@Override
			public void available(Policy p)
			{
				told.add("+" + p.getProvider());
			}

			@Override
			public void removed(Policy p)
			{
				told.add("-" + p.getProvider());
			}
		}, Policy.class);
		assertNull(imps.findBest(Policy.class));

		Policy low = policy("low", 8);
		Policy high = policy("high", 32);
		imps.register(Policy.class, low);
		imps.register(Policy.class, high);
		imps.register(Policy.class, policy("same", 32));
		assertEquals(high, imps.findBest(Policy.class));

		imps.unregister(Policy.class, high);
		imps.unregister(Policy.class, high);
		assertEquals("same", imps.findBest(Policy.class).getProvider());
		assertEquals(List.of("+low", "+high", "+same", "-high"), told);
	}
}
