package com.dormelio.groupware.player.module;

import com.dormelio.contentcapture.ContentCaptureProvider;
import com.google.inject.AbstractModule;

/**
 * The player's bindings: this program captures no content, so its capture never echoes data.
 */
public class PlayerGuiceBindings extends AbstractModule
{
	@Override
	protected void configure()
	{
		bind(ContentCaptureProvider.class).toInstance(() -> () -> false);
	}
}
