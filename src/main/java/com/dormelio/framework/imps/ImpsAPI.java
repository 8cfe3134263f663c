package com.dormelio.framework.imps;

/**
 * An interface that one or more providers offer through the {@link Imps} registry; of several,
 * the one of the highest tier is the best.
 */
public interface ImpsAPI
{
	/**
	 * Returns the name of the provider.
	 */
	String getProvider();

	/**
	 * Returns the tier of this implementation; higher is better.
	 */
	byte getTier();
}
