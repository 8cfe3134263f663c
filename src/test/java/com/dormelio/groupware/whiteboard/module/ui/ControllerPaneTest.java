/*
 * Drives the whiteboard's Swing panel end to end: each test builds, on the event dispatch thread,
 * a frame holding a navigator tree beside a controller pane that share one fresh bean's context.
 * It then feeds the canvas, tree and drop target synthetic mouse, key and drag-and-drop events and
 * checks the resulting tools, screens and painted pixels. The mouse helpers post every event
 * through invokeAndWait, so each step has finished before the next one starts. The tools helper
 * reads the screen's current tool order, which many assertions compare against. The setup method
 * must run before any helper, because the pane and frame fields are null until then.
 */
package com.dormelio.groupware.whiteboard.module.ui;

import static java.awt.dnd.DnDConstants.ACTION_COPY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.DisplayNode;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.module.WhiteboardBean;
import com.dormelio.groupware.whiteboard.module.ui.menu.ToolGroupAction;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.groupware.whiteboard.tools.EllipseToolModel;
import com.dormelio.groupware.whiteboard.tools.FilledEllipseToolModel;
import com.dormelio.groupware.whiteboard.tools.GroupToolModel;
import com.dormelio.groupware.whiteboard.tools.ImageToolModel;
import com.dormelio.groupware.whiteboard.tools.PenToolModel;
import com.dormelio.groupware.whiteboard.tools.RectangleToolModel;
import com.dormelio.groupware.whiteboard.tools.TextEditorToolModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.Position;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The whiteboard panel as the module builds it (navigator and controller pane on
 * the bean's context, showing the private screen) in a frame; the mouse draws with each tool kind
 * on the canvas, selects, moves, groups and deletes; the navigator lists a new screen and a double
 * click shows it; images, texts and files are pasted and dropped; Explore Screen shows the screen.
 */
@Timeout(60)
class ControllerPaneTest
{
	/**
	 * Assigned in open on the event dispatch thread and read by every test for the template
	 * registry, data model and scale.
	 */
	private WhiteboardContext context;

	private ControllerPane pane;

	/**
	 * Kept so close can dispose it, so component searches can start from its content or layered
	 * pane, and so the window scan in exploreScreenShowsTheFileForm can skip it.
	 */
	private JFrame frame;

	@BeforeEach
	void open() throws Exception
	{
		// Runs inside invokeAndWait so the components are created on the event dispatch thread and
		// all three fields are set before the test method starts.
		SwingUtilities.invokeAndWait(() ->
		{
			WhiteboardBean bean = new WhiteboardBean();
			context = bean.getContext();
			pane = new ControllerPane(context);
			frame = new JFrame("Whiteboard");
			// The navigator and the pane are built on the same context, which is why a double
			// click in the tree changes the screen the pane shows.
			frame.add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new NavigatorPane(context), pane));
			frame.setSize(1100, 800);
			frame.setVisible(true);
			context.setDialogParentFrame(frame);
			// Every test therefore starts on the private root's screen delegate, not on a public
			// screen.
			pane.gotoUIScreen(context.getDataModel().getPrivateScreens().getScreenDelegate().getObjectID(), false);
		});
	}

	@AfterEach
	void close() throws Exception
	{
		// Disposing ends each test with no showing frame, so later scans of Window.getWindows()
		// that check isShowing do not pick up an old one.
		SwingUtilities.invokeAndWait(() -> frame.dispose());
	}

	private void mouse(int id, int x, int y, int modifiers) throws Exception
	{
		// The event goes straight to the canvas on the event dispatch thread and the call waits,
		// so the model has been updated when it returns; BUTTON1_DOWN_MASK is always set, and the
		// modifiers argument only adds keys such as Shift.
		SwingUtilities.invokeAndWait(() -> pane.getCanvas().dispatchEvent(new MouseEvent(pane.getCanvas(), id,
			System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK | modifiers, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	/** Presses at one point, drags through the middle to another and lets go. */
	private void drag(int x1, int y1, int x2, int y2, int modifiers) throws Exception
	{
		mouse(MouseEvent.MOUSE_PRESSED, x1, y1, modifiers);
		// The midpoint drag gives the tool an intermediate point: drag(20, 20, 120, 90, 0) passes
		// through 70,55 before reaching 120,90.
		mouse(MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2, modifiers);
		mouse(MouseEvent.MOUSE_DRAGGED, x2, y2, modifiers);
		mouse(MouseEvent.MOUSE_RELEASED, x2, y2, modifiers);
	}

	private void click(int x, int y, int modifiers) throws Exception
	{
		// Press and release fall on the same point with no drag between them.
		mouse(MouseEvent.MOUSE_PRESSED, x, y, modifiers);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, modifiers);
	}

	private List<AbstractToolModel> tools()
	{
		List<AbstractToolModel> tools = new ArrayList<>();
		// Tools are collected in the screen's iteration order, which the tests treat as stacking
		// order, for example expecting [b, a] after Send to Back.
		for (Iterator iter = pane.getScreen().iterateTools(); iter.hasNext();)
		{
			tools.add((AbstractToolModel) iter.next());
		}
		return tools;
	}

	private AbstractToolModel drawWith(String kind, int x1, int y1, int x2, int y2) throws Exception
	{
		SwingUtilities.invokeAndWait(
			() -> pane.setCurrentTool((AbstractToolModel) context.getTemplateRegistry().getTemplate(kind)));
		drag(x1, y1, x2, y2, 0);
		List<AbstractToolModel> tools = tools();
		// The newly drawn tool is taken to be the last one in the iteration, which relies on the
		// screen appending new tools at the end.
		return tools.get(tools.size() - 1);
	}

	@Test
	void drawsWithEachToolAndPaintsThem() throws Exception
	{
		assertInstanceOf(PenToolModel.class, drawWith("PenTool", 20, 20, 120, 90));
		AbstractToolModel box = drawWith("RectangleTool", 200, 50, 300, 120);
		assertInstanceOf(RectangleToolModel.class, box);
		// The bounds run from the press to the release point: 200,50 to 300,120 gives width 100
		// and height 70.
		assertEquals(new Rectangle(200, 50, 100, 70), box.getBounds());
		// Compares classes exactly rather than with assertInstanceOf, so a subclass instance would
		// fail here.
		assertEquals(EllipseToolModel.class, drawWith("EllipseTool", 350, 50, 450, 150).getClass());
		assertInstanceOf(FilledEllipseToolModel.class, drawWith("FilledEllipseTool", 500, 50, 600, 150));
		AbstractToolModel text = drawWith("TextEditorTool", 50, 300, 250, 360);
		assertInstanceOf(TextEditorToolModel.class, text);
		assertTrue(pane.getScreen().isSelected(text), "a new text box stays selected");
		// One tool for each of the five drags above.
		assertEquals(5, tools().size());

		BufferedImage image = new BufferedImage(1014, 835, BufferedImage.TYPE_INT_RGB);
		// Paints the canvas into an off-screen image so the pixel colours can be read without
		// capturing the screen.
		SwingUtilities.invokeAndWait(() -> pane.getCanvas().paint(image.getGraphics()));
		// 250,50 lies on the top edge of the box drawn from 200,50 to 300,120.
		assertEquals(Color.black.getRGB(), image.getRGB(250, 50), "the box's top edge");
		// 550,100 is the centre of the box 500..600 by 50..150 that bounds the filled ellipse.
		assertEquals(Color.black.getRGB(), image.getRGB(550, 100), "inside the filled ellipse");
		// 400,100 is the centre of the open ellipse's box 350..450 by 50..150, so the white
		// background shows there.
		assertEquals(Color.white.getRGB(), image.getRGB(400, 100), "inside the open ellipse");
	}

	@Test
	void navigatorShowsGoesToRenamesAndCopiesScreens() throws Exception
	{
		ScreenModel first = pane.getScreen();
		ScreenModel[] second = new ScreenModel[1];
		// Inserts the new screen under the same root at index 1, right after the first screen.
		SwingUtilities.invokeAndWait(() -> second[0] = ActionUtilities.createScreen(null, context, null,
			first.getRoot(), 1, false));
		SwingUtilities.invokeAndWait(() ->
		{
			MainNavDndTree tree = find(frame.getContentPane(), MainNavDndTree.class);
			// The new screen is expected on the last row of the tree.
			int row = tree.getRowCount() - 1;
			// An assertion failing inside invokeAndWait reaches the test as an
			// InvocationTargetException, which still fails it.
			assertEquals(second[0], ((DisplayNode) tree.getPathForRow(row).getLastPathComponent()).whiteboardPeer());
			Rectangle bounds = tree.getRowBounds(row);
			// A click count of 2 makes this a double click, which the assertion after this block
			// shows sends the pane to that screen.
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
				bounds.x + 5, bounds.y + 5, 2, false, MouseEvent.BUTTON1));
			// Sets the node's value as a finished edit would; the same row must still map to the
			// same screen afterwards.
			tree.getModel().valueForPathChanged(tree.getPathForRow(row), "Renamed");
			assertEquals(second[0], ((DisplayNode) tree.getPathForRow(row).getLastPathComponent()).whiteboardPeer());
		});
		assertEquals(second[0], pane.getScreen());
		assertEquals("Renamed", second[0].getScreenName(), "a name typed in the tree renames the screen");

		SwingUtilities.invokeAndWait(() ->
		{
			MainNavDndTree tree = find(frame.getContentPane(), MainNavDndTree.class);
			TreePath[] paths = { tree.getPathForRow(tree.getRowCount() - 1) };
			// Two separate popups on the same selected path: the first copies the screen, the
			// second pastes it after that screen.
			clickItem(new MainNavPopup(tree, context, "Navigation", paths), "Copy Screens");
			clickItem(new MainNavPopup(tree, context, "Navigation", paths), "After");
		});
		// The pasted copy makes a third screen, at index 2, after the renamed one at index 1.
		assertEquals(3, first.getRoot().getScreenCount());
		assertEquals("Renamed", first.getRoot().getScreenAt(2).getScreenName(), "a pasted copy");
	}

	@Test
	void rightButtonMenuReordersAndPastesTools() throws Exception
	{
		AbstractToolModel a = drawWith("RectangleTool", 100, 100, 150, 150);
		// The boxes overlap in 120..150 on both axes.
		AbstractToolModel b = drawWith("RectangleTool", 120, 120, 170, 170);
		SwingUtilities.invokeAndWait(() -> pane.setLocalSelectMode());
		// 160,160 lies inside b (120..170) but outside a (100..150), so only b is moved to the
		// back.
		rightClickMenu(160, 160, "Send to Back");
		assertEquals(List.of(b, a), tools(), "the box clicked goes under the other");

		// Copies whatever is selected after the right click; either box is 50 by 50, matching the
		// pasted size checked below.
		SwingUtilities.invokeAndWait(() -> ActionUtilities2.copySelectedTools(pane.getScreen(), context));
		rightClickMenu(400, 300, "Paste");
		List<AbstractToolModel> pasted = tools();
		// Removing the two originals leaves only the pasted tools.
		pasted.removeAll(List.of(a, b));
		// The pasted tool's top-left corner is the point where the menu was opened.
		assertEquals(new Rectangle(400, 300, 50, 50), pasted.get(0).getBounds(), "pasted where the menu opened");
	}

	/** Explore Screen on the tool menu shows the screen in its file form. */
	@Test
	void exploreScreenShowsTheFileForm() throws Exception
	{
		drawWith("RectangleTool", 100, 100, 150, 150);
		SwingUtilities.invokeAndWait(() -> pane.setLocalSelectMode());
		rightClickMenu(400, 300, "Explore Screen...");
		SwingUtilities.invokeAndWait(() ->
		{
			for (Window w : Window.getWindows())
			{
				// The main frame is skipped, so only another showing window that contains a JTree
				// counts as the shown screen.
				JTree tree = (w.isShowing() && w != frame) ? find(w, JTree.class) : null;
				if (tree != null)
				{
					for (int row = 0; row < tree.getRowCount(); row++)
					{
						// getRowCount grows as rows expand, so the loop also reaches rows that
						// earlier expansions revealed.
						tree.expandRow(row);
					}
					assertNotNull(tree.getNextMatch("RectangleTool", 0, Position.Bias.Forward));
					// Disposed so the window does not stay showing for later tests.
					w.dispose();
					return;
				}
			}
			fail("no screen shown");
		});
	}

	/** Opens the tool menu with the right button at a point of the canvas and clicks an item. */
	private void rightClickMenu(int x, int y, String item) throws Exception
	{
		// popupTrigger is true with BUTTON3, so the press alone opens the canvas's popup menu.
		SwingUtilities.invokeAndWait(() -> pane.getCanvas().dispatchEvent(new MouseEvent(pane.getCanvas(),
			MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, x, y, 1, true,
			MouseEvent.BUTTON3)));
		SwingUtilities.invokeAndWait(() ->
		{
			// Looked up in the frame's layered pane, where Swing puts lightweight popups; a popup
			// shown in its own window would not be found there.
			ControllerPopup popup = find(frame.getLayeredPane(), ControllerPopup.class);
			assertTrue(clickItem(popup, item));
			// Hidden so the next call's search does not return this popup again.
			popup.setVisible(false);
		});
	}

	/** Clicks the first item of that text in a menu or its sub-menus. */
	private static boolean clickItem(MenuElement menu, String text)
	{
		for (MenuElement element : menu.getSubElements())
		{
			// A JMenu is also a JMenuItem, so a sub-menu whose own text matches is clicked rather
			// than searched.
			if (element instanceof JMenuItem && text.equals(((JMenuItem) element).getText()))
			{
				((JMenuItem) element).doClick();
				return true;
			}
			// Otherwise the search goes depth-first into the element's own sub-elements, such as a
			// sub-menu's popup.
			if (clickItem(element, text))
			{
				return true;
			}
		}
		return false;
	}

	private static <T> T find(Container in, Class<T> type)
	{
		for (Component c : in.getComponents())
		{
			// Each component is tested before its children, so the first match in depth-first
			// order wins; null means none was found.
			T found = type.isInstance(c) ? type.cast(c) : (c instanceof Container) ? find((Container) c, type) : null;
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	@Test
	void selectsMovesGroupsAndDeletes() throws Exception
	{
		// Box a spans 100..150 and ellipse b spans 300..350 across, both 100..150 down.
		AbstractToolModel a = drawWith("RectangleTool", 100, 100, 150, 150);
		AbstractToolModel b = drawWith("EllipseTool", 300, 100, 350, 150);
		SwingUtilities.invokeAndWait(() -> pane.setLocalSelectMode());
		ScreenModel screen = pane.getScreen();

		// 125,100 lies on the top edge of box a.
		click(125, 100, 0);
		assertEquals(List.of(a), screen.getSelectedToolList());
		// Shift adds b to the selection instead of replacing it; 325,125 is inside b.
		click(325, 125, InputEvent.SHIFT_DOWN_MASK);
		assertEquals(2, screen.getSelectedToolCount());
		// 600,600 is clear of both tools.
		click(600, 600, 0);
		assertTrue(screen.selectedToolListIsEmpty(), "a click on nothing deselects");

		// The frame from 80,80 to 400,200 encloses both tools.
		drag(80, 80, 400, 200, 0);
		assertEquals(2, screen.getSelectedToolCount(), "the frame takes both");

		// Dragging a selected tool moves the whole selection by 20,10: a goes from 100,100 to
		// 120,110 and b from 300,100 to 320,110.
		drag(125, 100, 145, 110, 0);
		assertEquals(new Rectangle(120, 110, 50, 50), a.getBounds());
		assertEquals(new Rectangle(320, 110, 50, 50), b.getBounds());

		// Groups the current selection; the action is called directly with a null event.
		SwingUtilities.invokeAndWait(() -> new ToolGroupAction(context, null, screen).actionPerformed((java.awt.event.ActionEvent) null));
		assertEquals(1, tools().size());
		assertInstanceOf(GroupToolModel.class, tools().get(0));

		// 145,110 lies on the moved box's top edge, now part of the group, so the click selects
		// the group.
		click(145, 110, 0);
		// A KEY_RELEASED event, not KEY_PRESSED, is what carries the Delete key here.
		SwingUtilities.invokeAndWait(() -> pane.getCanvas().dispatchEvent(new KeyEvent(pane.getCanvas(),
			KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED)));
		assertTrue(tools().isEmpty(), "Delete removes the group");
	}

	@Test
	void pastesImagesTextsAndToolsAndTakesDroppedFiles(@TempDir Path dir) throws Exception
	{
		BufferedImage picture = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
		// Offers only imageFlavor, so the paste has to take the image path.
		Transferable imageSelection = new Transferable()
		{
			public DataFlavor[] getTransferDataFlavors()
			{
				return new DataFlavor[] { DataFlavor.imageFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor)
			{
				return DataFlavor.imageFlavor.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor)
			{
				return picture;
			}
		};
		ScreenModel screen = pane.getScreen();
		// Writes the real system clipboard, which is shared with other programs.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(imageSelection, null);
		// With a null point the image lands at 0,0 with its own size of 60 by 40.
		SwingUtilities.invokeAndWait(() -> ActionUtilities2.pasteSelectedTools(screen, context, null));
		ImageToolModel image = (ImageToolModel) tools().get(0);
		assertEquals(new Rectangle(0, 0, 60, 40), image.getBounds());

		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("Hello\nboard"), null);
		SwingUtilities.invokeAndWait(() -> ActionUtilities2.pasteSelectedTools(screen, context, null));
		// Index 1 because tools are listed in the order they were added; the newline survives the
		// paste.
		assertEquals("Hello\nboard", ((TextEditorToolModel) tools().get(1)).getText().getText());

		File png = dir.resolve("dropped.png").toFile();
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		Transferable files = new Transferable()
		{
			public DataFlavor[] getTransferDataFlavors()
			{
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor)
			{
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor)
			{
				// Returns a fresh list holding the PNG on each call.
				return new ArrayList<>(List.of(png));
			}
		};
		// dragged over and dropped on the canvas at half scale: its drop target answers the drag
		DropTarget target = pane.getCanvas().getDropTarget();
		DropTargetContext ctx = target.getDropTargetContext();
		// answers[0] records acceptDrag and answers[1] the flag passed to dropComplete.
		boolean[] answers = new boolean[2];
		SwingUtilities.invokeAndWait(() ->
		{
			// At scale 0.5 the view point 200,150 maps to 400,300 on the screen, as the bounds
			// check after this block shows.
			context.setScale(0.5, 0.5);
			// The overridden methods supply the transferable and capture the answers without a
			// native drag session.
			target.dragOver(new DropTargetDragEvent(ctx, new Point(200, 150), ACTION_COPY, ACTION_COPY)
			{
				@Override
				public Transferable getTransferable()
				{
					return files;
				}

				@Override
				public void acceptDrag(int action)
				{
					answers[0] = true;
				}
			});
			target.drop(new DropTargetDropEvent(ctx, new Point(200, 150), ACTION_COPY, ACTION_COPY)
			{
				@Override
				public Transferable getTransferable()
				{
					return files;
				}

				@Override
				public void dropComplete(boolean success)
				{
					answers[1] = success;
				}
			});
			// The scale is restored to 1 so later steps work in unscaled coordinates.
			context.setScale(1, 1);
		});
		assertTrue(answers[0] && answers[1], "the drag is accepted and the drop completes");
		// 200 / 0.5 = 400 and 150 / 0.5 = 300, with the dropped PNG's size of 30 by 20.
		assertEquals(new Rectangle(400, 300, 30, 20), tools().get(2).getBounds());

		SwingUtilities.invokeAndWait(() ->
		{
			// Clears the selection so only the image is copied.
			for (AbstractToolModel tool : screen.getSelectedToolList())
			{
				screen.deSelectTool(tool);
			}
			screen.selectTool(image);
			ActionUtilities2.copySelectedTools(screen, context);
			ActionUtilities2.pasteSelectedTools(screen, context, null);
		});
		AbstractToolModel copy = tools().get(3);
		assertNotEquals(image, copy);
		// The copy of the image at 0,0 is pasted 10 to the right and 10 down.
		assertEquals(new Rectangle(10, 10, 60, 40), copy.getBounds(), "a pasted copy lands offset");
		// After the paste the original image is no longer selected.
		assertFalse(screen.isSelected(image));
	}
}
