/*
 * Checks the names VideoProtocol gives to command bytes and the text messageToString makes from a
 * command and its payload. The control commands are numbered from 1 in the order of CONTROL. Video
 * data bytes combine a mode in the top bits with flag bits, and unknown commands or modes get a
 * bracketed name. Trace text shows decoded payload values, and a payload that is too short shows
 * an exception text instead of being thrown.
 */
package com.dormelio.groupware.video;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The video protocol's command names and trace text.
 */
class VideoProtocolTest
{
	/**
	 * Entry i names command code i + 1, so the 23 entries cover codes 1 to 0x17 and 0x18 is the
	 * first unknown one.
	 */
	private static final String[] CONTROL = { "FLOOR_REQUEST", "FLOOR_RELEASE", "FLOOR_GRANT", "FLOOR_REVOKE", "QUALITY_CC",
			"QUALITY_CG", "QUALITY_FC", "QUALITY_FG", "QUALITY_MC", "QUALITY_MG", "QUERY_STATE", "RESUME", "SUSPEND", "USER_OKAY",
			"USER_SLOW", "USER_VERY_SLOW", "USER_SUSPENDED", "VIDEO_DATA_ACK", "FRAME_RATE", "MAIN_FILMER", "MAIN_FILMER_ALL",
			"FOLLOW_MODERATOR_FOCUS", "FRAME_SYNC" };

	private static String trace(int cmd, int... data)
	{
		byte[] b = new byte[data.length];
		for (int i = 0; i < b.length; i++)
		{
			// Each int is cut to its low byte, so 0xFF becomes the byte -1.
			b[i] = (byte) data[i];
		}
		return new VideoProtocol().messageToString((byte) cmd, new DataInputStream(new ByteArrayInputStream(b)));
	}

	@Test
	void everyCommandHasItsName()
	{
		for (int cmd = 1; cmd <= CONTROL.length; cmd++)
		{
			assertEquals(CONTROL[cmd - 1], VideoProtocol.commandName((byte) cmd));
		}
		assertEquals("[Unknown video command: 0x18]", VideoProtocol.commandName((byte) 0x18));
		// The top three bits choose the mode and the rest name flags: 0x2B is mode 1 and 0xB7 is
		// mode 5, while 0xE0 is mode 7, which has no name.
		assertEquals("CLASSIC_VIDEO_DATA+FRAME_START_FLAG+FRAME_END_FLAG+NEED_ACK_FLAG", VideoProtocol.commandName((byte) 0x2B));
		assertEquals("HQ_LARGE_VIDEO_DATA+FRAME_START_FLAG+FRAME_END_FLAG+IS_KEYFRAME_FLAG+HAS_CRC_FLAG",
				VideoProtocol.commandName((byte) 0xB7));
		assertEquals("[Unknown video mode: 0x7]", VideoProtocol.commandName((byte) 0xE0));
		assertEquals("HQ_MEDIUM", VideoProtocol.modeName(VideoProtocol.MODE_HQ_MEDIUM));
	}

	@Test
	void traceTextDecodesThePayload()
	{
		// Two payload bytes are read as a big-endian short: 1 * 256 + 2 = 258.
		assertEquals("FLOOR_GRANT - 258", trace(VideoProtocol.FLOOR_GRANT, 1, 2));
		// 0xFF 0xFF is read as a signed short, giving -1.
		assertEquals("MAIN_FILMER - -1", trace(VideoProtocol.MAIN_FILMER, 0xFF, 0xFF));
		// One byte of 200 prints as 200, so the rate is read unsigned.
		assertEquals("FRAME_RATE = 200", trace(VideoProtocol.FRAME_RATE, 200));
		assertEquals("FOLLOW_MODERATOR_FOCUS = true", trace(VideoProtocol.FOLLOW_MODERATOR_FOCUS, 1));
		assertEquals("QUERY_STATE", trace(VideoProtocol.QUERY_STATE));
		// One byte is too short for USER_SLOW, and the EOFException appears in the text rather
		// than escaping.
		assertTrue(trace(VideoProtocol.USER_SLOW, 7).startsWith("USER_SLOW - [Exception while decoding message - java.io.EOFException"));
	}
}
