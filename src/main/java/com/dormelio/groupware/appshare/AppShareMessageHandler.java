package com.dormelio.groupware.appshare;

import com.dormelio.jinx.ChannelDataEvent;

/**
 * Sends application sharing messages and handles those that arrive, one method per message
 * kind ({@link AppShareMessage#dispatch}). Handlers do nothing unless overridden.
 */
public interface AppShareMessageHandler
{
	/**
	 * Sends a message out on the application sharing channel.
	 *
	 * @param msg the message as a channel event
	 * @param urgency the urgency
	 */
	void sendMessage(ChannelDataEvent msg, byte urgency);

	/** Handles a sharing start. */
	default void handleStart(AppShareMessage.Start msg)
	{
	}

	/** Handles the acknowledgement of a start. */
	default void handleStartAck(AppShareMessage.StartAck msg)
	{
	}

	/** Handles a sharing stop. */
	default void handleStop(AppShareMessage.Stop msg)
	{
	}

	/** Handles a bring-to-front request. */
	default void handleFront(AppShareMessage.Front msg)
	{
	}

	/** Handles a refresh request. */
	default void handleRefresh(AppShareMessage.Refresh msg)
	{
	}

	/** Handles a flush request. */
	default void handleFlush(AppShareMessage.Flush msg)
	{
	}

	/** Handles the acknowledgement of a flush. */
	default void handleFlushAck(AppShareMessage.FlushAck msg)
	{
	}

	/** Handles an added area of interest. */
	default void handleAOIAdd(AppShareMessage.AOIAdd msg)
	{
	}

	/** Handles a removed area of interest. */
	default void handleAOIRemove(AppShareMessage.AOIRemove msg)
	{
	}

	/** Handles a moved area of interest. */
	default void handleAOIMove(AppShareMessage.AOIMove msg)
	{
	}

	/** Handles screen tiles. */
	default void handleScreenData(AppShareMessage.ScreenData msg)
	{
	}

	/** Handles the acknowledgement of screen data. */
	default void handleScreenDataAck(AppShareMessage.ScreenDataAck msg)
	{
	}

	/** Handles a release of remote control. */
	default void handleRelease(AppShareMessage.Release msg)
	{
	}

	/** Handles a revoke of remote control. */
	default void handleRevoke(AppShareMessage.Revoke msg)
	{
	}

	/** Handles a grant of remote control. */
	default void handleControl(AppShareMessage.Control msg)
	{
	}

	/** Handles a cursor change. */
	default void handleCursor(AppShareMessage.Cursor msg)
	{
	}

	/** Handles a mouse move. */
	default void handleMouseMove(AppShareMessage.MouseMove msg)
	{
	}

	/** Handles a mouse button press. */
	default void handleMouseDown(AppShareMessage.Mouse msg)
	{
	}

	/** Handles a mouse button release. */
	default void handleMouseUp(AppShareMessage.Mouse msg)
	{
	}

	/** Handles a mouse drag. */
	default void handleMouseDrag(AppShareMessage.Mouse msg)
	{
	}

	/** Handles a mouse click. */
	default void handleMouseClick(AppShareMessage.Mouse msg)
	{
	}

	/** Handles a scroll wheel turn. */
	default void handleScrollWheel(AppShareMessage.ScrollWheel msg)
	{
	}

	/** Handles a key event. */
	default void handleKey(AppShareMessage.Key msg)
	{
	}

	/** Handles a status subscription. */
	default void handleSubscribe(AppShareMessage.Subscribe msg)
	{
	}

	/** Handles a status update. */
	default void handleStatus(AppShareMessage.Status msg)
	{
	}

	/** Handles a window size change. */
	default void handleWindowChange(AppShareMessage.WindowChange msg)
	{
	}

	/** Handles a cache size change. */
	default void handleCacheChange(AppShareMessage.CacheChange msg)
	{
	}

	/** Handles the acknowledgement of a change. */
	default void handleChangeAck(AppShareMessage.ChangeAck msg)
	{
	}

	/** Handles a remote start request. */
	default void handleRemoteStart(AppShareMessage.RemoteStart msg)
	{
	}

	/** Handles the reply to a remote start. */
	default void handleRemoteReply(AppShareMessage.RemoteReply msg)
	{
	}
}
