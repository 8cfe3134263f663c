package com.dormelio.groupware.whiteboard.module;

import static com.dormelio.groupware.whiteboard.module.WhiteboardSession.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelio.classroom.client.ClassroomClient;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.module.presentations.PowerPointImport;
import com.dormelio.groupware.whiteboard.module.presentations.PresentationInterface;
import com.dormelio.groupware.whiteboard.tools.ImageToolModel;
import com.dormelio.stubs.converter.PresentationConverter;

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

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * WM5/WM6: images and presentations put onto a program's whiteboard (run under Xvfb).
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
		onEdt(() -> screen = context.getController().getScreen());
	}

	@AfterEach
	void stop() throws Exception
	{
		System.clearProperty(PowerPointImport.CONVERTER_PROPERTY);
		program.close();
	}

	private static int images(ScreenModel screen)
	{
		int n = 0;
		for (Iterator it = screen.iterateTools(); it.hasNext();)
		{
			n += (it.next() instanceof ImageToolModel) ? 1 : 0;
		}
		return n;
	}

	/** WM5: an image file chosen in the whiteboard's image dialog lands on the screen shown. */
	@Test
	void loadImageFile() throws Exception
	{
		File png = dir.resolve("picture.png").toFile();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
		DialogDriver user = new DialogDriver();
		user.choose(png);
		int[] count = new int[1];
		try
		{
			onEdt(() -> count[0] = WhiteboardSession.bean(program).importImages());
		}
		finally
		{
			user.finish();
		}
		assertEquals(1, count[0]);
		assertEquals(1, images(screen));
		ImageToolModel tool = (ImageToolModel) screen.getSelectedToolList().get(0);
		assertEquals(64, tool.getBounds().width);
	}

	private static void entry(ZipOutputStream zip, String name, String text) throws Exception
	{
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}

	/** WM6: a presentation converted by the converter becomes one screen per slide. */
	@Test
	void importPresentation() throws Exception
	{
		File classes = Paths.get(PresentationConverter.class.getProtectionDomain().getCodeSource().getLocation().toURI())
			.toFile();
		System.setProperty(PowerPointImport.CONVERTER_PROPERTY, Paths.get(System.getProperty("java.home"), "bin", "java")
			+ " -cp " + classes + " " + PresentationConverter.class.getName());
		File pptx = dir.resolve("talk.pptx").toFile();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pptx)))
		{
			entry(zip, "ppt/slides/slide1.xml", "<p:sld><a:t>Intro</a:t><a:t>Welcome</a:t></p:sld>");
			entry(zip, "ppt/slides/slide2.xml", "<p:sld><a:t>Second</a:t></p:sld>");
			entry(zip, "ppt/notesSlides/notesSlide1.xml", "<p:notes><a:t>Say hello</a:t></p:notes>");
		}
		PowerPointImport importer = new PowerPointImport();
		PresentationInterface loaded = importer.importFromFile(pptx, context, 0, 800, 600);
		assertNotNull(loaded, importer.getFailReason());
		assertEquals("Intro", loaded.getSlideTitle(1));
		assertEquals(List.of("Say hello"), loaded.getSlideNotes(1));
		int[] made = new int[1];
		onEdt(() ->
		{
			try
			{
				made[0] = WhiteboardSession.bean(program).addSlides(loaded, screen);
			}
			catch (Exception ex)
			{
				throw new IllegalStateException(ex);
			}
		});
		assertEquals(2, made[0]);
		ScreenModel parent = screen.getScreenParent();
		ScreenModel second = parent.getScreenAt(parent.getIndex(screen) + 2);
		assertEquals("Second", second.getScreenName());
		assertTrue(images(second) > 0);

		Files.write(pptx.toPath(), "not a presentation".getBytes(StandardCharsets.UTF_8));
		assertNull(importer.importFromFile(pptx, context, 0, 800, 600));
		assertEquals("The presentation could not be converted.", importer.getFailReason());
	}
}
