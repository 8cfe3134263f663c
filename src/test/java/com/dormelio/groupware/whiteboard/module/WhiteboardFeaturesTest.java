/*
 * Runs two whiteboard tests on clients started by a WhiteboardSession. The first looks features up
 * by path in the broker's root directory and checks that the tool bar's combo, buttons and toggle
 * both follow those features and change them, drawing on the canvas with mouse events it builds
 * itself. The second draws a text box on one client and waits until the other client's object
 * manager holds the same text. Every Swing step runs through onEdt, and results that arrive later
 * are polled with await.
 */
package com.dormelio.groupware.whiteboard.module;

import static com.dormelio.groupware.whiteboard.module.WhiteboardSession.await;
import static com.dormelio.groupware.whiteboard.module.WhiteboardSession.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelio.classroom.client.ClassroomClient;
import com.dormelio.framework.feature.ActionFeature;
import com.dormelio.framework.feature.EnumeratedFeature;
import com.dormelio.framework.feature.FeatureBroker;
import com.dormelio.framework.feature.FeatureDirectory;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.module.ui.ControllerPane;
import com.dormelio.groupware.whiteboard.module.ui.attributeEditors.QuickStrokePanel;
import com.dormelio.groupware.whiteboard.module.ui.menu.ToolPropertiesDialog;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.groupware.whiteboard.tools.PointerToolModel;
import com.dormelio.groupware.whiteboard.tools.RectangleToolModel;
import com.dormelio.groupware.whiteboard.tools.TextEditorToolModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * From the program's start, the whiteboard's features are made by the program's broker,
 * hinted from the module's hint file, found by path and shown in the tool bar above the
 * whiteboard, whose buttons, combo and toggle follow them and act on them; with them the quick
 * stroke panel, the pointer and Alt+F8 of the accessible tool bar (run under Xvfb). Text typed
 * into a text box reaches the other client.
 */
@Timeout(60)
class WhiteboardFeaturesTest
{
	@Test
	void toolBarShowsAndDrivesTheWhiteboardFeatures() throws Exception
	{
		try (WhiteboardSession session = new WhiteboardSession())
		{
			ClassroomClient alice = session.join("Alice");
			// The feature tree comes from the FeatureBroker held by the client's injector, and
			// each path below it is cast to the feature kind the test expects.
			FeatureDirectory root = alice.getInjector().getInstance(FeatureBroker.class).getRoot();
			ActionFeature toolProperties = (ActionFeature) root.getFeature("/whiteboard/toolProperties");
			ActionFeature screenProperties = (ActionFeature) root.getFeature("/whiteboard/screenProperties");
			assertTrue(root.getFeature("/whiteboard/followInstructor").isPublished());
			ControllerPane controller = (ControllerPane) WhiteboardSession.context(alice).getController();
			// find searches depth first, so this is the first tool bar under the whiteboard's
			// component.
			JToolBar bar = (JToolBar) find((Container) WhiteboardSession.bean(alice).getComponent(), JToolBar.class, null);
			AbstractButton toolButton = (AbstractButton) find(bar, AbstractButton.class, "Tool Properties");
			AbstractButton screenButton = (AbstractButton) find(bar, AbstractButton.class, "Screen Properties");
			// The button above was found by this same text, so the hint and the label shown agree.
			assertEquals("Tool Properties", toolProperties.getHintValue("toolbar.nameOverride", String.class));

			onEdt(() -> ((JComboBox<?>) find(bar, JComboBox.class, null)).setSelectedItem("Box"));
			// Picking Box in the combo must set the tool feature to RectangleTool, which shows the
			// combo writes through to the feature.
			assertEquals("RectangleTool", ((EnumeratedFeature<?>) root.getFeature("/whiteboard/tool")).getValue());
			ScreenModel screen = controller.getScreen();
			int before = screen.getToolCount();
			// Press, drag and release form one drag on the canvas, and exactly one tool must be
			// added; last() then takes the tool at the end of the screen's iteration.
			mouse(controller, MouseEvent.MOUSE_PRESSED, 60, 60);
			mouse(controller, MouseEvent.MOUSE_DRAGGED, 120, 90);
			mouse(controller, MouseEvent.MOUSE_RELEASED, 160, 110);
			assertEquals(before + 1, screen.getToolCount());
			RectangleToolModel box = assertInstanceOf(RectangleToolModel.class, last(screen));

			// the quick stroke panel edits the width of the selected box at once
			onEdt(() -> screen.selectTool(box));
			QuickStrokePanel quick = (QuickStrokePanel) find(bar, QuickStrokePanel.class, null);
			// The panel is polled until it shows, because it appears only after the box is
			// selected.
			await(quick::isVisible);
			onEdt(() ->
			{
				// The whiteboard's tab is brought to the front before the panel's first button is
				// clicked to open its popup.
				JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, bar);
				tabs.setSelectedComponent(WhiteboardSession.bean(alice).getComponent());
				((AbstractButton) quick.getComponent(0)).doClick();
			});
			// The popup is found in the frame's layered pane, and its item at index 5 is the sixth
			// width, which the assertion expects to be 10.
			onEdt(() -> ((JMenuItem) ((JPopupMenu) find(alice.getFrame().getLayeredPane(), JPopupMenu.class, null))
				.getComponent(5)).doClick());
			assertEquals(10f, box.getStroke().getWidth(), "the sixth width");
			onEdt(() -> screen.deSelectTool(box));

			// the pointer is placed where pressed, with its image
			onEdt(() -> ((JComboBox<?>) find(bar, JComboBox.class, null)).setSelectedItem("Pointer"));
			// With the Pointer tool, a press and release at the same point places a pointer whose
			// location is exactly (300, 200).
			mouse(controller, MouseEvent.MOUSE_PRESSED, 300, 200);
			mouse(controller, MouseEvent.MOUSE_RELEASED, 300, 200);
			PointerToolModel pointer = assertInstanceOf(PointerToolModel.class, last(screen));
			assertEquals(new Point(300, 200), pointer.getBounds().getLocation());
			assertTrue(pointer.getPointerImageAttribute().hasImage(), "the placeholder image");

			assertTrue(screenButton.isEnabled());
			// Only the feature is disabled here, so the button turning disabled proves it follows
			// the feature's enabled state.
			onEdt(() -> screenProperties.setEnabled(false));
			assertFalse(screenButton.isEnabled());

			// A KEY_PRESSED event for Alt+F8 is sent straight to the button, and afterwards the
			// button must no longer be focusable.
			onEdt(() -> toolButton.dispatchEvent(new KeyEvent(toolButton, KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), InputEvent.ALT_DOWN_MASK, KeyEvent.VK_F8, KeyEvent.CHAR_UNDEFINED)));
			assertFalse(toolButton.isFocusable(), "Alt+F8 takes the tool bar's buttons out of the focus cycle");

			// Clicking the Follow toggle must switch the controller's follow-instructor state on.
			onEdt(((AbstractButton) find(bar, JToggleButton.class, "Follow"))::doClick);
			assertTrue(controller.isFollowInstructorSelected());

			// The dialog opened by Tool Properties is waited for and disposed, so no window stays
			// open after the test.
			onEdt(toolButton::doClick);
			await(() -> dialog() != null);
			onEdt(() -> dialog().dispose());
		}
	}

	/** Text typed into a text box drawn on the chair's canvas becomes its text on the other client. */
	@Test
	void typedTextReachesTheOthers() throws Exception
	{
		try (WhiteboardSession session = new WhiteboardSession())
		{
			ClassroomClient alice = session.join("Alice");
			// Bob joins the same session, and only his context is kept so that his object manager
			// can be read.
			WhiteboardContext bob = WhiteboardSession.context(session.join("Bob"));
			WhiteboardContext context = WhiteboardSession.context(alice);
			ControllerPane controller = (ControllerPane) context.getController();
			onEdt(() ->
			{
				// Alice is moved to the screen named by the public screens' delegate ID, and the
				// TextEditorTool template becomes her current tool before the drag.
				controller.gotoUIScreen(context.getDataModel().getPublicScreens().getScreenDelegate().getObjectID(), false);
				controller.setCurrentTool((AbstractToolModel) context.getTemplateRegistry().getTemplate("TextEditorTool"));
			});
			mouse(controller, MouseEvent.MOUSE_PRESSED, 50, 50);
			mouse(controller, MouseEvent.MOUSE_DRAGGED, 250, 100);
			mouse(controller, MouseEvent.MOUSE_RELEASED, 250, 100);
			// The drag puts a JTextPane on the canvas, and replaceSelection feeds it text the way
			// typing would.
			JTextPane editor = (JTextPane) find(controller.getCanvas(), JTextPane.class, null);
			// as a typed key does
			onEdt(() -> editor.replaceSelection("Hi all"));
			// The new text box is the screen's last tool, and its model must already hold the
			// typed string.
			TextEditorToolModel box = (TextEditorToolModel) last(controller.getScreen());
			assertEquals("Hi all", box.getText().getText());
			// Bob's copy arrives asynchronously, so the test polls until the object with the same
			// ID is a text box holding the same text.
			await(() -> bob.getObjectManager().getObjectFromMap(box.getObjectID()) instanceof TextEditorToolModel
				&& "Hi all".equals(((TextEditorToolModel) bob.getObjectManager().getObjectFromMap(box.getObjectID()))
					.getText().getText()));
		}
	}

	/**
	 * Sends one left-button event of the given id at (x, y) to the canvas on the EDT, with a click
	 * count of 1 and no popup trigger.
	 */
	private static void mouse(ControllerPane controller, int id, int x, int y) throws Exception
	{
		onEdt(() -> controller.getCanvas().dispatchEvent(new MouseEvent(controller.getCanvas(), id,
			System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	/**
	 * Walks the whole iterator and returns the final tool, or null when the screen has none.
	 */
	private static Object last(ScreenModel screen)
	{
		Object last = null;
		for (Iterator<?> it = screen.iterateTools(); it.hasNext();)
		{
			last = it.next();
		}
		return last;
	}

	/**
	 * Returns the first showing ToolPropertiesDialog among all the application's windows, or null
	 * if none shows.
	 */
	private static Window dialog()
	{
		for (Window w : Window.getWindows())
		{
			if (w instanceof ToolPropertiesDialog && w.isShowing())
			{
				return w;
			}
		}
		return null;
	}

	/** Finds a component of a kind, with the given text if it is a button. */
	private static Component find(Container c, Class<?> kind, String text)
	{
		// Each child is tested before its own children are searched, so the first match in tree
		// order wins. When text is given, a match of the kind is cast to AbstractButton to read
		// its text.
		for (Component k : c.getComponents())
		{
			if (kind.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText())))
			{
				return k;
			}
			Component f = (k instanceof Container) ? find((Container) k, kind, text) : null;
			if (f != null)
			{
				return f;
			}
		}
		return null;
	}
}
