package com.dormelio.groupware.player.module;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The player's display (run under Xvfb).
 */
@Timeout(30)
class PlayerPanelTest
{
	/**
	 * PL1: the playback's calls show the time left, and the waiting status only while the
	 * content capture echoes data; resuming changes its text.
	 */
	@Test
	void seekTimeAndWaitingStatusFollowThePlayback() throws Exception
	{
		boolean[] echoing = { false };
		PlayerPanel[] panel = new PlayerPanel[1];
		SwingUtilities.invokeAndWait(() -> panel[0] = new PlayerPanel(() -> () -> echoing[0]));
		SeekTimeLabel time = (SeekTimeLabel) panel[0].getComponent(0);
		WaitingStatus status = (WaitingStatus) panel[0].getComponent(1);
		List<String> seen = new ArrayList<String>();

		panel[0].getSeekTimeListener().seekTimeChanged(3725);
		panel[0].getWaitingStatusListener().waitingChanged(true);
		SwingUtilities.invokeAndWait(() -> seen.add(time.getText() + " " + status.isVisible()));
		echoing[0] = true;
		panel[0].getWaitingStatusListener().waitingChanged(true);
		SwingUtilities.invokeAndWait(() -> seen.add(status.isVisible() + " " + status.getText()));
		panel[0].getWaitingStatusListener().resumingChanged(true);
		panel[0].getSeekTimeListener().seekTimeChanged(59);
		SwingUtilities.invokeAndWait(() -> seen.add(time.getText() + " " + status.getText()));
		panel[0].getWaitingStatusListener().waitingChanged(false);
		SwingUtilities.invokeAndWait(() -> seen.add(String.valueOf(status.isVisible())));

		assertEquals(List.of("1:02:05 false", "true Waiting for data...", "0:00:59 Resuming...", "false"), seen);
	}
}
