/*
 * Puts images and presentations onto one client's whiteboard and checks the screens that result.
 * Before each test a ClassroomClient is started and the screen its controller shows is kept; after
 * each test the client is closed. A DialogDriver is told which file to pick before each action,
 * records the messages shown, and is finished in a finally block. The presentation test names a
 * converter command through a system property: first a child JVM running PresentationConverter,
 * then a command that never ends so the import can be cancelled. The property is cleared at the
 * end.
 */
package com.dormelio.groupware.whiteboard.module;

import static com.dormelio.groupware.whiteboard.module.WhiteboardSession.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelio.classroom.client.ClassroomClient;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.module.presentations.StarOfficeImport;
import com.dormelio.groupware.whiteboard.tools.ImageToolModel;
import com.dormelio.groupware.whiteboard.tools.TextEditorToolModel;
import com.dormelio.stubs.converter.PresentationConverter;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Images and presentations put onto a program's whiteboard (run under Xvfb).
 */
@Timeout(60)
class WhiteboardImportTest
{
	@TempDir
	Path dir;

	private ClassroomClient program;

	private WhiteboardContext context;

	private ScreenModel screen;

	@BeforeEach
	void start() throws Exception
	{
		program = new ClassroomClient("Alice");
		context = WhiteboardSession.context(program);
		// The current screen is read inside onEdt, and later assertions count tools on it.
		onEdt(() -> screen = context.getController().getScreen());
	}

	@AfterEach
	void stop() throws Exception
	{
		program.close();
	}

	/**
	 * Counts the ImageToolModel tools on a screen, giving 0 for an empty screen.
	 */
	private static int images(ScreenModel screen)
	{
		int n = 0;
		for (Iterator it = screen.iterateTools(); it.hasNext();)
		{
			n += (it.next() instanceof ImageToolModel) ? 1 : 0;
		}
		return n;
	}

	/**
	 * An image file chosen in the whiteboard's image dialog lands on the screen shown; a text
	 * file is refused with a message.
	 */
	@Test
	void loadImageFile() throws Exception
	{
		File png = dir.resolve("picture.png").toFile();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
		File text = Files.write(dir.resolve("notes.txt"), "text".getBytes(StandardCharsets.UTF_8)).toFile();
		DialogDriver user = new DialogDriver();
		// count[0] and count[1] receive importImages' results for the text file and the PNG, and
		// the array lets the EDT lambdas write them.
		int[] count = new int[2];
		try
		{
			// The text file is picked first, so the first import must refuse it, show one message
			// and return 0.
			user.choose(text);
			onEdt(() -> count[0] = WhiteboardSession.bean(program).importImages());
			user.choose(png);
			onEdt(() -> count[1] = WhiteboardSession.bean(program).importImages());
		}
		finally
		{
			user.finish();
		}
		assertEquals(List.of("The file notes.txt is not an image the whiteboard can show."), user.messages);
		assertEquals(0, count[0]);
		assertEquals(1, count[1]);
		assertEquals(1, images(screen));
		// The imported image is left selected, and its width is that of the 64 by 48 PNG.
		ImageToolModel tool = (ImageToolModel) screen.getSelectedToolList().get(0);
		assertEquals(64, tool.getBounds().width);
	}

	/**
	 * Writes one entry whose content is the UTF-8 bytes of the text.
	 */
	private static void entry(ZipOutputStream zip, String name, String text) throws Exception
	{
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}

	/**
	 * A presentation picked from the whiteboard menu becomes one screen per slide, with its
	 * notes; the conversion runs off the Swing thread, so its progress dialog's Cancel stops it; a
	 * file the converter refuses gives the import's message.
	 */
	@Test
	void importPresentation() throws Exception
	{
		// The converter command runs the stub PresentationConverter in a new JVM, using this JDK's
		// java and the stub's code location as the classpath.
		File classes = Paths.get(PresentationConverter.class.getProtectionDomain().getCodeSource().getLocation().toURI())
			.toFile();
		String converter = Paths.get(System.getProperty("java.home"), "bin", "java") + " -cp " + classes + " "
			+ PresentationConverter.class.getName();
		System.setProperty(StarOfficeImport.CONVERTER_PROPERTY, converter);
		File pptx = dir.resolve("talk.pptx").toFile();
		// A minimal pptx holds two slide parts, and notes only for slide 1, with their text in a:t
		// runs; two slides should yield two new screens.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pptx)))
		{
			entry(zip, "ppt/slides/slide1.xml", "<p:sld><a:t>Intro</a:t><a:t>Welcome</a:t></p:sld>");
			entry(zip, "ppt/slides/slide2.xml", "<p:sld><a:t>Second</a:t></p:sld>");
			entry(zip, "ppt/notesSlides/notesSlide1.xml", "<p:notes><a:t>Say hello</a:t></p:notes>");
		}
		JMenu menu = program.getInjector().getInstance(WhiteboardModule.class).createMenu();
		// The last item of the module's menu is taken as the presentation import.
		JMenuItem item = menu.getItem(menu.getItemCount() - 1);
		ScreenModel parent = screen.getScreenParent();
		int before = parent.getScreenCount();
		DialogDriver user = new DialogDriver();
		try
		{
			user.choose(pptx);
			// The click is posted with invokeLater so that the test thread stays free to poll
			// while the import runs.
			SwingUtilities.invokeLater(item::doClick);
			WhiteboardSession.await(() -> parent.getScreenCount() == before + 2);
			// The new screens follow the current one; the first is named after slide 1's first
			// text run, Intro, and its last tool carries the note text.
			ScreenModel first = parent.getScreenAt(parent.getIndex(screen) + 1);
			assertEquals("Intro", first.getScreenName());
			assertTrue(images(first) > 0);
			Object last = null;
			for (Iterator it = first.iterateTools(); it.hasNext();)
			{
				last = it.next();
			}
			assertEquals("Say hello", ((TextEditorToolModel) last).getText().getText());

			// tail -f /dev/null never exits, so the conversion hangs until Cancel is clicked in
			// the progress dialog.
			System.setProperty(StarOfficeImport.CONVERTER_PROPERTY, "tail -f /dev/null");
			user.choose(pptx);
			SwingUtilities.invokeLater(item::doClick);
			WhiteboardSession.await(() -> cancel() != null);
			SwingUtilities.invokeLater(() -> cancel().doClick());
			// One message means the cancelled import has reported back.
			WhiteboardSession.await(() -> user.messages.size() == 1);

			System.setProperty(StarOfficeImport.CONVERTER_PROPERTY, converter);
			// A plain text file is handed to the real converter, which refuses it, giving the
			// second message.
			user.choose(Files.write(dir.resolve("notes.txt"), "text".getBytes(StandardCharsets.UTF_8)).toFile());
			SwingUtilities.invokeLater(item::doClick);
			WhiteboardSession.await(() -> user.messages.size() == 2);
		}
		finally
		{
			user.finish();
			System.clearProperty(StarOfficeImport.CONVERTER_PROPERTY);
		}
		assertEquals(List.of("The import was cancelled.", "The presentation could not be converted."), user.messages);
		// Neither the cancelled import nor the failed one added a screen.
		assertEquals(before + 2, parent.getScreenCount());
	}

	/** @return the Cancel button of the import's progress dialog, if it shows */
	private static JButton cancel()
	{
		for (Window w : Window.getWindows())
		{
			if (w.isShowing() && w instanceof JDialog && "Importing Presentation".equals(((JDialog) w).getTitle()))
			{
				// The Cancel button is taken as the second component of the dialog's content pane.
				return (JButton) ((JDialog) w).getContentPane().getComponent(1);
			}
		}
		return null;
	}
}
