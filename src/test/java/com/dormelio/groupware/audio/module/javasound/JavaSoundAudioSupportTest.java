/*
 * Runs the Java Sound back end on the in-memory card, whose speaker output comes back on the
 * microphone, so gain shows in the samples read and volume in the speaker line's control. close()
 * terminates each test's back end. The picker test builds the panel on the event thread, waits for
 * its first change notice, then selects the only row and applies it.
 */
package com.dormelio.groupware.audio.module.javasound;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Mixer;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dormelio.groupware.audio.module.DeviceSelectionPanel;
import com.dormelio.gui.DialogDriver;
import com.dormelio.gui.swing.CTree;

/**
 * Gain, volume, buffers and device pickers of the Java Sound back end on the in-memory sound
 * card (a loopback taking 16-bit stereo at 16000, 44100 and 48000 Hz; MASTER_GAIN on the speaker
 * line only).
 */
class JavaSoundAudioSupportTest
{
	private final JavaSoundAudioSupport audio = new JavaSoundAudioSupport();

	@AfterEach
	void close()
	{
		// Runs after failing tests too, so no line stays open on the card for the next test.
		audio.terminate();
	}

	/** The in-memory card. */
	private static Mixer card()
	{
		for (Mixer.Info info : AudioSystem.getMixerInfo())
		{
			// The name must match exactly; without the card the test fails with an exception
			// rather than with a null mixer.
			if (info.getName().equals("In-memory sound card"))
				return AudioSystem.getMixer(info);
		}
		throw new IllegalStateException("No in-memory sound card");
	}

	@Test
	@Timeout(10)
	void gainIsSimulatedWithoutALineControlAndVolumeSetsMasterGain()
	{
		audio.openMike(16000);
		audio.openSpkr(16000);
		audio.setMikeGain(100);
		audio.setSpkrVolume(30);
		audio.writeSpkr(new short[] {1000, -2000, 30000}, 0, 3);
		short[] heard = new short[3];
		audio.readMike(heard, 0, 3);
		// The samples come back 20 times larger and clipped to 16 bits: 1000 gives 20000, while
		// -40000 and 600000 become -32768 and 32767.
		assertArrayEquals(new short[] {20000, -32768, 32767}, heard);
		// The first source line is the speaker; volume 30 is expected at 30% of the control's span
		// above its minimum.
		FloatControl gain = (FloatControl) card().getSourceLines()[0].getControl(FloatControl.Type.MASTER_GAIN);
		assertEquals(gain.getMinimum() + 0.3f * (gain.getMaximum() - gain.getMinimum()), gain.getValue(), 0.01f);
		assertEquals(30, audio.getSpkrVolume());
		assertEquals(100, audio.getMikeGain());
	}

	@Test
	@Timeout(10)
	void lineOpenedAtAnotherRateBuffersFourSeconds()
	{
		// 8000 Hz is not offered, so the line opens at 16000, which is the rate returned.
		assertEquals(16000, audio.openMike(8000));
		DataLine mike = (DataLine) card().getTargetLines()[0];
		// A 16-bit stereo frame is 4 bytes, so four seconds at 16000 Hz are 4 × 16000 × 4 = 256000
		// bytes.
		assertEquals(4 * 16000 * mike.getFormat().getFrameSize(), mike.getBufferSize());
	}

	@Test
	@Timeout(20)
	void inputPickerListsTheCardAndAppliesTheChoice() throws Exception
	{
		JButton ok = new JButton("OK");
		AtomicInteger changes = new AtomicInteger();
		JFrame frame = new JFrame();
		try
		{
			DeviceSelectionPanel[] panel = new DeviceSelectionPanel[1];
			SwingUtilities.invokeAndWait(() ->
			{
				panel[0] = audio.getInputDeviceSelectionPanel(ok, e -> changes.incrementAndGet());
				frame.add(panel[0]);
				frame.pack();
				frame.setVisible(true);
			});
			// Becoming visible refreshes the list and tells the listener once
			while (changes.get() == 0)
				Thread.sleep(20);
			SwingUtilities.invokeAndWait(() ->
			{
				CTree tree = DialogDriver.find(panel[0], CTree.class);
				assertEquals(1, tree.getRowCount());
				assertFalse(ok.isEnabled());
				tree.setSelectionRow(0);
				assertTrue(ok.isEnabled());
				// Applying notifies the listener again, so the count reaches 2.
				panel[0].apply();
			});
			assertEquals(2, changes.get());
			assertEquals("[" + card().getMixerInfo().getName() + " (" + card().getMixerInfo().getDescription() + ")]",
				audio.getInputDevice());
		}
		finally
		{
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}
}
