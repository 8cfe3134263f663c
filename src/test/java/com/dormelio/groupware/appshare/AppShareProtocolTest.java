/*
 * Checks AppShareProtocol's channel and property tables, the text it gives for commands and
 * statuses, the trace text of encoded messages and the window size it picks for a line speed. The
 * trace helper passes a message's command and its encoded data bytes to messageToString.
 */
package com.dormelio.groupware.appshare;

import com.dormelio.util.I18nMessage;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The app-share protocol's tables, the trace text of its messages and its window sizes.
 */
class AppShareProtocolTest
{
	private static String trace(AppShareMessage msg)
	{
		byte[] data = msg.data;
		return new AppShareProtocol().messageToString(msg.getCommand(), new DataInputStream(new ByteArrayInputStream(data)));
	}

	@Test
	void tablesNameCommandsAndStatuses()
	{
		AppShareProtocol p = new AppShareProtocol();
		assertEquals((Byte) AppShareProtocol.PRIORITY, p.getChannels().get(AppShareProtocol.CHANNEL));
		assertEquals(Boolean.FALSE, p.getPropertyDefault(AppShareProtocol.ACCESS_PROPERTY));
		assertEquals(Boolean.TRUE, p.getPropertyDefault(AppShareProtocol.ENABLED_PROPERTY));
		assertEquals("Multi-command", p.commandToString((byte) 1));
		assertEquals("Remove AOI", AppShareProtocol.getCommandString((byte) AppShareProtocol.AOI_REMOVE_CMD));
		assertEquals("Refresh", AppShareProtocol.getCommandString((byte) AppShareProtocol.REFRESH_CMD));
		// A number with no command gets a text naming the class and the number rather than null.
		assertEquals("Invalid AppShareProtocol command - 35", AppShareProtocol.getCommandString((byte) 35));
		assertEquals("Tiles-Behind", AppShareProtocol.getStatusString(AppShareProtocol.TILES_BEHIND_STATUS));
		assertEquals(AppShareProtocol.VAL_TYPE_BYTE, AppShareProtocol.getStatusType(AppShareProtocol.UP_TO_DATE_STATUS));
		// Status numbers without an entry get VAL_TYPE_UNKNOWN, a null property and false for
		// plural, as 3 and 0 show.
		assertEquals(AppShareProtocol.VAL_TYPE_UNKNOWN, AppShareProtocol.getStatusType(3));
		assertNull(AppShareProtocol.getStatusProperty(0));
		assertFalse(AppShareProtocol.isPluralStatus(3));
		assertEquals("Up-To-Date[1, 2]", new AppShareProtocol.UpToDateRequest((short) 1, (short) 2).toString());
	}

	@Test
	void traceTextShowsTheData()
	{
		// The base is printed in hex, 0x7FFF as 7fff, and the detail as its text.
		assertEquals("Start window=4096 cache=100 base=7fff detail=Desktop",
				trace(new AppShareMessage.Start(4096, 100, (short) 0x7FFF, new I18nMessage("k", "Desktop"))));
		assertEquals("Data Acknowlege 65535", trace(new AppShareMessage.ScreenDataAck(65535)));
		assertEquals("Change Acknowlege Window Change=8192",
				trace(new AppShareMessage.ChangeAck((byte) AppShareProtocol.WINDOW_CHANGE_CMD, 8192)));
		// Screen data is shown by length only, not by content.
		assertEquals("Screen Data [3 bytes]", trace(new AppShareMessage.ScreenData(new byte[3])));
		assertEquals("Remote Query [1 bytes]", new AppShareProtocol().messageToString((byte) AppShareProtocol.REMOTE_QUERY_CMD,
				new DataInputStream(new ByteArrayInputStream(new byte[1]))));
	}

	@Test
	void windowCovers750MillisecondsWithinLimits()
	{
		// 9600 bits per second over 750 ms is 900 bytes, below the lower limit, so 2048 applies;
		// 128000 gives 128000 × 750 / 8000 = 12000, which lies within the limits.
		assertEquals(2048, AppShareProtocol.getWindowSize(9600));
		assertEquals(12000, AppShareProtocol.getWindowSize(128000));
		// 1000000 would give 93750 and is capped at 32768.
		assertEquals(32768, AppShareProtocol.getWindowSize(1000000));
		// Above 2,863,311 bits per second the product no longer fits an int.
		assertEquals(32768, AppShareProtocol.getWindowSize(2863312));
		assertEquals(32768, AppShareProtocol.getWindowSize(10000000));
	}
}
