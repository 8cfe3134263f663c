package com.dormelio.groupware.whiteboard.module.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.DisplayNode;
import com.dormelio.groupware.whiteboard.module.WhiteboardBean;

import java.awt.Font;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The choice of where new screens go, and the rows of screen groups in the navigator.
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

	@Test
	void groupRowsHaveAFont() throws Exception
	{
		SwingUtilities.invokeAndWait(() ->
		{
			WhiteboardContext context = new WhiteboardBean().getContext();
			DisplayNode root = new DisplayNode(context.getDataModel().getPrivateScreens());
			JTree tree = new JTree(root);
			ScreenCellRenderer renderer = new ScreenCellRenderer(context);
			Font group = renderer.getTreeCellRendererComponent(tree, root, false, true, false, 0, false).getFont();
			DisplayNode screen = new DisplayNode(context.getDataModel().getPrivateScreens().getScreenDelegate());
			assertNotEquals(renderer.getTreeCellRendererComponent(tree, screen, false, true, true, 1, false).getFont(),
				group, "a group row has its own font");
		});
	}
}
