/*
 * Checks on the event dispatch thread that a ScreenRelationPanel, after enableButtons(false, 7),
 * still takes SUBTOPIC: setButtonSelected returns -1 and getSelectedRelation then reports
 * SUBTOPIC.
 */
package com.dormelio.groupware.whiteboard.module.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The choice of where new screens go.
 */
@Timeout(30)
class ScreenChoicePanelsTest
{
	@Test
	void subTopicChoiceTakesEffect() throws Exception
	{
		SwingUtilities.invokeAndWait(() ->
		{
			ScreenRelationPanel panel = new ScreenRelationPanel("Location", 1, true);
			panel.enableButtons(false, 7);
			assertEquals(-1, panel.setButtonSelected(ActionUtilities.SUBTOPIC));
			assertEquals(ActionUtilities.SUBTOPIC, panel.getSelectedRelation());
		});
	}
}
