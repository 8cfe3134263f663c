package com.dormelio.groupware.player.module;

import com.dormelio.contentcapture.ContentCaptureProvider;
import com.dormelio.framework.session.CRSession;
import com.dormelio.framework.session.CRSessionType;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;

/**
 * The player's bindings: the program's content capture echoes the session's data while a playback
 * replays it.
 */
public class PlayerGuiceBindings extends AbstractModule
{
	/**
	 * Returns the content capture, echoing while the session is a playback.
	 */
	@Provides
	ContentCaptureProvider capture(CRSession session)
	{
		return () -> () -> session.getSessionType() == CRSessionType.PLAYBACK;
	}
}
