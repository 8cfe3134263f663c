/*
 * Runs the Mac OS X back end, initialized before and terminated after each test, on a loopback
 * whose played samples return unchanged on the microphone. It also checks that reads fail when no
 * input comes, and how both device pickers behave.
 */
package com.dormelio.groupware.audio.module.macosx;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dormelio.groupware.audio.module.DeviceSelectionPanel;
import com.dormelio.gui.DialogDriver;

/**
 * The Mac OS X back end on the CoreAudio stand-in (a loopback with the input devices
 * "BuiltInMicrophoneDevice" and "USBHeadsetDevice"). The output picker's button runs osascript,
 * which needs macOS, and is not pressed here.
 */
class MacOSXAudioSupportTest
{
	private final MacOSXAudioSupport audio = new MacOSXAudioSupport();

	@BeforeEach
	void start()
	{
		audio.initialize();
	}

	@AfterEach
	void close()
	{
		audio.terminate();
	}

	@Test
	@Timeout(10)
	void recordsWhatItPlays()
	{
		// Each open returns the rate in use, here the one asked for.
		assertEquals(16000, audio.openMike(16000));
		assertEquals(16000, audio.openSpkr(16000));
		audio.setSpkrVolume(75);
		assertEquals(75, audio.getSpkrVolume());
		short[] played = {5, -7, 32767, -32768};
		audio.writeSpkr(played, 0, played.length);
		short[] heard = new short[4];
		audio.readMike(heard, 0, heard.length);
		// The loopback gives back the exact samples, the 16-bit extremes included.
		assertArrayEquals(played, heard);
	}

	@Test
	@Timeout(10)
	void readingFailsAfterTwoSecondsWithoutInput()
	{
		audio.openMike(16000);
		// Nothing was played, so the read gives up after its two-second wait and throws; the
		// 10-second timeout bounds the test if it never does.
		RuntimeException x = assertThrows(RuntimeException.class, () -> audio.readMike(new short[160], 0, 160));
		assertTrue(x.getMessage().startsWith("Audio input has stalled"), x.getMessage());
	}

	@Test
	void pickersChooseTheInputByUidAndPointToSystemPreferencesForOutput() throws Exception
	{
		assertArrayEquals(new String[] {"BuiltInMicrophoneDevice", "USBHeadsetDevice"}, audio.getInputDeviceList());
		// An unknown device id is not kept, and the getter then gives null.
		audio.setInputDevice("gone");
		assertNull(audio.getInputDevice());
		String[] prefsButton = new String[1];
		SwingUtilities.invokeAndWait(() ->
		{
			DeviceSelectionPanel panel = audio.getInputDeviceSelectionPanel(new JButton(), e -> { });
			// Selecting the second list entry and applying chooses USBHeadsetDevice.
			DialogDriver.find(panel, JList.class).setSelectedIndex(1);
			panel.apply();
			// The output panel's button text is only read, never clicked.
			prefsButton[0] = DialogDriver.find(audio.getOutputDeviceSelectionPanel(new JButton(), e -> { }),
				JButton.class).getText();
		});
		assertEquals("USBHeadsetDevice", audio.getInputDevice());
		assertEquals("Sound Preferences", prefsButton[0]);
	}
}
