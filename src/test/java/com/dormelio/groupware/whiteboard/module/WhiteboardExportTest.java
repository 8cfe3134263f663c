package com.dormelio.groupware.whiteboard.module;

import static com.dormelio.groupware.whiteboard.module.WhiteboardSession.box;
import static com.dormelio.groupware.whiteboard.module.WhiteboardSession.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelio.classroom.client.ClassroomClient;
import com.dormelio.classroom.client.ProgramHarness;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.DisplayNode;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.module.ui.Canvas;
import com.dormelio.groupware.whiteboard.module.ui.ControllerPane;
import com.dormelio.groupware.whiteboard.module.ui.ControllerPopup;
import com.dormelio.groupware.whiteboard.module.ui.MainNavDndTree;
import com.dormelio.groupware.whiteboard.module.ui.menu.ImportWBDAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.NavExportAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.ToolExportImageAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.ToolExportPDFAction;
import com.dormelio.groupware.whiteboard.tools.RectangleToolModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Screens to PDF, printing (the writer's pages, and Print in the tool bar on the
 * printer stand-in), the selected tools exported as WBD, PDF and PNG from the tool menu, and
 * screens exported and imported from the navigator menu (run under Xvfb).
 */
@Timeout(60)
class WhiteboardExportTest
{
	@TempDir
	Path dir;

	private ClassroomClient program;

	private WhiteboardContext context;

	private ScreenModel screen;

	private RectangleToolModel box;

	private DialogDriver user;

	@BeforeEach
	void start() throws Exception
	{
		program = new ClassroomClient("Alice");
		context = WhiteboardSession.context(program);
		onEdt(() -> screen = context.getController().getScreen());
		box = box(context, screen, 20, 30);
		user = new DialogDriver();
	}

	@AfterEach
	void stop() throws Exception
	{
		user.finish();
		program.close();
	}

	private static boolean starts(File f, String text) throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1).startsWith(text);
	}

	/** @return true if some pixel in the area is not white */
	private static boolean drawn(BufferedImage image, int x, int y, int w, int h)
	{
		for (int i = x; i <= x + w; i++)
		{
			for (int j = y; j <= y + h; j++)
			{
				if ((image.getRGB(i, j) | 0xff000000) != Color.white.getRGB())
				{
					return true;
				}
			}
		}
		return false;
	}

	/** The screens go into a PDF file, with the progress dialog of the save. */
	@Test
	void screensToPdf() throws Exception
	{
		File pdf = dir.resolve("screens.pdf").toFile();
		PDFSaveProcessor processor = new PDFSaveProcessor(context);
		processor.setScreensToProcess(new ScreenModel[] { screen });
		processor.setDepth(1);
		FileUtils.saveThisFile(context, pdf.getPath(), processor);
		assertFalse(processor.getFileSaveError());
		assertTrue(starts(pdf, "%PDF"));
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).contains("/Image"));
	}

	/** Each screen prints on a page of its own, fitted into the imageable area. */
	@Test
	void printScreen() throws Exception
	{
		PrintWhiteboardWriter writer = new PrintWhiteboardWriter(new TreePath[] { new TreePath(screen) }, 1);
		assertEquals(1, writer.getScreenCount());
		PageFormat page = new PageFormat();
		BufferedImage paper = new BufferedImage((int) page.getWidth(), (int) page.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = paper.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, paper.getWidth(), paper.getHeight());
		assertEquals(Printable.PAGE_EXISTS, writer.print(g, page, 0));
		assertEquals(Printable.NO_SUCH_PAGE, writer.print(g, page, 1));
		g.dispose();
		double scale = page.getImageableWidth() / screen.getScreenSize().width;
		assertTrue(drawn(paper, (int) (page.getImageableX() + 20 * scale), (int) (page.getImageableY() + 30 * scale),
			(int) (40 * scale), (int) (30 * scale)));
	}

	/**
	 * Print in the tool bar prints the screens selected in the navigator, a page each, on the
	 * printer stand-in chosen in the print dialog.
	 */
	@Test
	void printSelectedScreens() throws Exception
	{
		File ps = dir.resolve("print.ps").toFile();
		System.setProperty("com.dormelio.printer.file", ps.getPath());
		showWhiteboard();
		Container whiteboard = (Container) WhiteboardSession.bean(program).getComponent();
		onEdt(() -> ActionUtilities.createScreen(null, context, null, screen.getRoot(), 1, false));
		onEdt(() ->
		{
			JTree tree = ProgramHarness.find(whiteboard, MainNavDndTree.class, null);
			for (int row = 0; row < tree.getRowCount(); row++)
			{
				tree.expandRow(row);
			}
			tree.setSelectionInterval(tree.getRowCount() - 2, tree.getRowCount() - 1);
			SwingUtilities.invokeLater(ProgramHarness.find(ProgramHarness.find(whiteboard, JToolBar.class, null),
				AbstractButton.class, "Print")::doClick);
		});
		try
		{
			ProgramHarness.await(() -> printButton() != null);
			onEdt(() -> printButton().doClick());
			ProgramHarness.await(() -> ps.exists() && text(ps).contains("%%EOF"));
			assertEquals(2, text(ps).split("%%Page: ").length - 1);
		}
		finally
		{
			System.clearProperty("com.dormelio.printer.file");
		}
	}

	/** @return the Print button of the print dialog shown, or null */
	private static AbstractButton printButton()
	{
		for (Window w : Window.getWindows())
		{
			AbstractButton print = (w instanceof Dialog && w.isShowing())
				? ProgramHarness.find(w, AbstractButton.class, "Print") : null;
			if (print != null)
			{
				return print;
			}
		}
		return null;
	}

	private static String text(File f)
	{
		try
		{
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
		}
		catch (IOException ex)
		{
			return "";
		}
	}

	/** Runs a menu action as the user would, picking the file in its save dialog. */
	private void export(AbstractAction action, File file) throws Exception
	{
		export(action, file, null);
	}

	/** Runs a menu action, picking the file and then deleting a directory if one is given. */
	private void export(AbstractAction action, File file, File deleteAfterChoice) throws Exception
	{
		CountDownLatch done = new CountDownLatch(1);
		user.choose(file, () ->
		{
			if (deleteAfterChoice != null)
			{
				deleteAfterChoice.delete();
			}
		});
		SwingUtilities.invokeLater(() ->
		{
			action.actionPerformed(null);
			done.countDown();
		});
		assertTrue(done.await(30, TimeUnit.SECONDS));
	}

	/** Shows the whiteboard's tab of the program. */
	private void showWhiteboard() throws Exception
	{
		onEdt(() ->
		{
			Component whiteboard = WhiteboardSession.bean(program).getComponent();
			((JTabbedPane) whiteboard.getParent()).setSelectedComponent(whiteboard);
		});
	}

	/** @return the action of an item of the Export menu in the tool menu, opened on the box */
	private AbstractAction exportItem(String text) throws Exception
	{
		Canvas canvas = ((ControllerPane) context.getController()).getCanvas();
		AbstractAction[] action = new AbstractAction[1];
		onEdt(() ->
		{
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				InputEvent.BUTTON3_DOWN_MASK, 30, 40, 1, true, MouseEvent.BUTTON3));
			ControllerPopup popup = (ControllerPopup) MenuSelectionManager.defaultManager().getSelectedPath()[0];
			for (Component menu : popup.getComponents())
			{
				if (menu instanceof JMenu && "Export".equals(((JMenu) menu).getText()))
				{
					for (Component item : ((JMenu) menu).getMenuComponents())
					{
						if (text.equals(((JMenuItem) item).getText()))
						{
							action[0] = (AbstractAction) ((JMenuItem) item).getAction();
						}
					}
				}
			}
			popup.setVisible(false);
		});
		return action[0];
	}

	/**
	 * The selected box goes to a whiteboard file, a PDF and a PNG from the tool menu's Export;
	 * a name typed without the filter's extension gets it.
	 */
	@Test
	void selectedToolsToFiles() throws Exception
	{
		onEdt(() -> screen.selectTool(box));
		showWhiteboard();
		File wbd = dir.resolve("box.wbd").toFile();
		File pdf = dir.resolve("box.pdf").toFile();
		File png = dir.resolve("box.png").toFile();
		export(exportItem("As Whiteboard File"), wbd);
		export(exportItem("As PDF"), dir.resolve("box").toFile());
		export(exportItem("As Image"), png);
		assertTrue(new String(Files.readAllBytes(wbd.toPath()), StandardCharsets.UTF_8).contains("RectangleTool"));
		assertTrue(starts(pdf, "%PDF"));
		BufferedImage image = ImageIO.read(png);
		assertEquals(screen.getScreenSize().width, image.getWidth());
		assertTrue(drawn(image, 20, 30, 40, 30));
		assertFalse(drawn(image, 100, 100, 40, 30));
		assertEquals(png, context.fileToSave);
	}

	/**
	 * A screen exported from the navigator's menu to a whiteboard file (named without its
	 * extension) and imported again; a broken file's error is shown.
	 */
	@Test
	void navigatorExportAndImport() throws Exception
	{
		File wbd = dir.resolve("screen.wbd").toFile();
		TreePath[] paths = { new TreePath(new DisplayNode(screen)) };
		export(new NavExportAction(context, new JPopupMenu(), paths, 1), dir.resolve("screen").toFile());
		export(new ImportWBDAction(context, new JPopupMenu(), paths, "ImportWBDAction"), wbd);
		ScreenModel parent = screen.getScreenParent();
		ScreenModel copy = parent.getScreenAt(parent.getIndex(screen) + 1);
		assertEquals(screen.getScreenName(), copy.getScreenName());
		RectangleToolModel copied = (RectangleToolModel) copy.iterateTools().next();
		assertEquals(box.getBounds(), copied.getBounds());

		Files.write(wbd.toPath(), "<Whiteboard>".getBytes(StandardCharsets.UTF_8));
		export(new ImportWBDAction(context, new JPopupMenu(), paths, "ImportWBDAction"), wbd);
		assertTrue(((String) user.messages.get(user.messages.size() - 1))
			.startsWith("The whiteboard could not be loaded: Error on line 1"));
	}

	/**
	 * A file that could not be written is not offered again as the file to save to (here its
	 * directory is gone once the user has chosen it).
	 */
	@Test
	void failedFileIsNotRemembered() throws Exception
	{
		onEdt(() -> screen.selectTool(box));
		File png = dir.resolve("box.png").toFile();
		export(new ToolExportImageAction(context, new JPopupMenu(), screen), png);
		File gone = Files.createDirectory(dir.resolve("gone")).toFile();
		export(new ToolExportImageAction(context, new JPopupMenu(), screen), new File(gone, "box.png"), gone);
		assertEquals(png, context.fileToSave);
		Files.createDirectory(gone.toPath());
		export(new ToolExportPDFAction(context, new JPopupMenu(), screen), new File(gone, "box.pdf"), gone);
		assertEquals(png, context.fileToSave);
	}
}
