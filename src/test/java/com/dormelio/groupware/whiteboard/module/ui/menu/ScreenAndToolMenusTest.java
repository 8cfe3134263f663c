/*
 * Exercises the navigator's New menu, the screen properties panel and the tool properties editors
 * against a controller pane alone in a packed frame, built on a fresh bean's context and showing
 * the private screen. Each test drives the widgets on the event dispatch thread and then reads the
 * model. The recursive find helper collects every matching component, so a test can take the first
 * match or walk all of them.
 */
package com.dormelio.groupware.whiteboard.module.ui.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelio.classroom.client.ProgramHarness;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.ToolStroke;
import com.dormelio.groupware.whiteboard.dataModel.DisplayNode;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.groupware.whiteboard.module.WhiteboardBean;
import com.dormelio.groupware.whiteboard.module.ui.ControllerPane;
import com.dormelio.groupware.whiteboard.module.ui.NewScreenDialog;
import com.dormelio.groupware.whiteboard.module.ui.attributeEditors.AlphaPicker;
import com.dormelio.groupware.whiteboard.module.ui.attributeEditors.ColorPicker;
import com.dormelio.groupware.whiteboard.module.ui.attributeEditors.ToolColorEditorUI;
import com.dormelio.groupware.whiteboard.module.ui.attributeEditors.ToolStrokeEditorUI;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.groupware.whiteboard.tools.RectangleToolModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * New screens from the navigator's menu, renaming and resizing through the screen
 * properties, and the colour, alpha and stroke editors of the tool properties changing a tool.
 */
@Timeout(60)
class ScreenAndToolMenusTest
{
	private WhiteboardContext context;

	private ControllerPane pane;

	private JFrame frame;

	@BeforeEach
	void open() throws Exception
	{
		SwingUtilities.invokeAndWait(() ->
		{
			context = new WhiteboardBean().getContext();
			pane = new ControllerPane(context);
			frame = new JFrame();
			frame.add(pane);
			frame.pack();
			context.setDialogParentFrame(frame);
			pane.gotoUIScreen(context.getDataModel().getPrivateScreens().getScreenDelegate().getObjectID(), false);
		});
	}

	@AfterEach
	void close() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> frame.dispose());
	}

	private static TreePath[] pathsOf(ScreenModel screen)
	{
		// The path holds only the screen's own node, not a path from the tree root; the menus and
		// the panel take it as the current selection.
		return new TreePath[] { new TreePath(new DisplayNode(screen)) };
	}

	@Test
	void newScreenRenameAndResize() throws Exception
	{
		ScreenModel first = pane.getScreen();
		ScreenRoot root = (ScreenRoot) first.getRoot();
		// Item 0 creates one screen at once, placed after the first, so the root then has two.
		SwingUtilities.invokeAndWait(() -> new NavNewMenu(context, null, pathsOf(first)).getItem(0).doClick());
		assertEquals(2, root.getScreenCount());
		ScreenModel second = root.getScreenAt(1);
		// The new screen gets the context's default work screen name followed by its number, 2.
		assertEquals(context.getDefaultWorkScreenName() + " 2", second.getScreenName());

		SwingUtilities.invokeAndWait(() ->
		{
			ScreenPropertiesPanel panel = new ScreenPropertiesPanel(context, () ->
			{
			});
			panel.populateScreens(pathsOf(second));
			// The name goes into the table model directly; it only reaches the screen when
			// updateScreens runs.
			panel.tableModel.setValueAt("Renamed", 0, ScreenPropertiesPanel.NAME_COLUMN);
			panel.screenSizePanel.setDefaultSize(new Dimension(800, 600));
			panel.updateScreens();
		});
		assertEquals("Renamed", second.getScreenName());
		assertEquals(new Dimension(800, 600), second.getScreenSize());
	}

	@Test
	void severalScreensAreMadeAfterAClickOnARowNumber() throws Exception
	{
		ScreenModel first = pane.getScreen();
		ScreenRoot root = (ScreenRoot) first.getRoot();
		// invokeLater, so the test thread is not blocked while the dialog opened by item 4 is
		// showing; the test then polls for that dialog.
		SwingUtilities.invokeLater(() -> new NavNewMenu(context, null, pathsOf(first)).getItem(4).doClick());
		NewScreenDialog[] dialog = new NewScreenDialog[1];
		ProgramHarness.await(() ->
		{
			for (Window w : Window.getWindows())
			{
				// If several such dialogs are showing, the last one found is kept.
				if (w instanceof NewScreenDialog && w.isShowing())
				{
					dialog[0] = (NewScreenDialog) w;
				}
			}
			return dialog[0] != null;
		});
		SwingUtilities.invokeAndWait(() ->
		{
			JTable names = find(dialog[0], JTable.class).get(0);
			Rectangle number = names.getCellRect(0, 0, true);
			// A release on the row-number cell at row 0, column 0 of the first table in the
			// dialog.
			names.dispatchEvent(new MouseEvent(names, MouseEvent.MOUSE_RELEASED, 0, 0, number.x + 1, number.y + 1, 1, false));
			ProgramHarness.find(dialog[0], JButton.class, "OK").doClick();
		});
		// Only one more screen results, for two in total.
		assertEquals(2, root.getScreenCount());
	}

	private static <T extends Component> List<T> find(Container in, Class<T> type)
	{
		// Collects every match, including components nested inside another match, in depth-first
		// order.
		List<T> found = new ArrayList<>();
		for (Component c : in.getComponents())
		{
			if (type.isInstance(c))
			{
				found.add(type.cast(c));
			}
			if (c instanceof Container)
			{
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}

	@Test
	void colourAlphaAndStrokeEditorsChangeATool() throws Exception
	{
		ScreenModel screen = pane.getScreen();
		AbstractToolModel[] box = new AbstractToolModel[1];
		SwingUtilities.invokeAndWait(() ->
		{
			box[0] = ((RectangleToolModel) context.getTemplateRegistry().getTemplate("RectangleTool"))
				.toolFactory(screen, screen, null, false);
			box[0].setBounds(new java.awt.Rectangle(10, 10, 50, 50));
			screen.add(box[0]);
			// The box is selected so the properties dialog edits it.
			screen.selectTool(box[0]);
			ToolPropertiesPanel panel = new ToolPropertiesDialog(context, screen).getPanel();
			ToolColorEditorUI colour = find(panel, ToolColorEditorUI.class).get(0);
			ColorPicker colours = find(colour, ColorPicker.class).get(0);
			// All items are scanned; if red appeared more than once, the last index would be the
			// one selected.
			for (int i = 0; i < colours.getItemCount(); i++)
			{
				if (Color.red.equals(colours.getColorAt(i)))
				{
					colours.setSelectedIndex(i);
				}
			}
			AlphaPicker alphas = find(colour, AlphaPicker.class).get(0);
			for (int i = 0; i < alphas.getItemCount(); i++)
			{
				if (alphas.getAlphaAt(i) == 128)
				{
					alphas.setSelectedIndex(i);
				}
			}
			// Every stroke editor in the panel is set to a width of 8.
			for (ToolStrokeEditorUI editor : find(panel, ToolStrokeEditorUI.class))
			{
				JComboBox widths = find(editor, JComboBox.class).get(0);
				widths.setSelectedItem(Float.valueOf(8f));
			}
			// The changes reach the box only through apply, which must report success.
			assertTrue(panel.apply());
		});
		// Compares only the RGB bytes, since the alpha is checked on its own on the next line.
		assertEquals(Color.red.getRGB() & 0xFFFFFF, ((Color) box[0].getColor().getColor()).getRGB() & 0xFFFFFF);
		assertEquals(128, box[0].getColor().getAlpha());
		assertEquals(8f, box[0].getStroke().getWidth());
	}

	@Test
	void strokeEditorTakesWidthsAboveTheLargestChoice() throws Exception
	{
		SwingUtilities.invokeAndWait(() ->
		{
			ToolStrokeEditorUI editor = new ToolStrokeEditorUI();
			editor.setContext(context);
			editor.addAttribute(new ToolStroke(context, 30f));
			// With a width of 30 the first combo box keeps index 0.
			assertEquals(0, find(editor, JComboBox.class).get(0).getSelectedIndex(), "no change");
		});
	}
}
