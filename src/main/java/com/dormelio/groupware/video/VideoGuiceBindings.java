package com.dormelio.groupware.video;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

/**
 * Guice bindings of the video protocol: one {@link VideoProtocol}, given a provider of
 * {@link VideoResponder}s, each of which gets the program's Imps registry and Logger.
 */
public class VideoGuiceBindings extends AbstractModule
{
	@Override
	protected void configure()
	{
		bind(VideoProtocol.class).in(Singleton.class);
		bind(VideoResponder.class);
	}
}
