/*
 * Stand-in for the presentation converters (PowerPoint, OpenOffice/StarOffice), which are hosts
 * outside this project. It writes what a converter leaves for the whiteboard's presentation
 * import: Slide<n>.png (the slide), SlideBG<n>.png (its background), imageDat.tmp (the slide
 * count, then "T nnn title" per slide) and notesdat.tmp ("[n]note" lines), from the slides' text
 * of a .pptx or .odp file (a deck without slides gives one slide titled with the file name); it
 * refuses any other file, ending with status 1.
 */
package com.dormelio.stubs.converter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

/**
 * The converter: {@code PresentationConverter presentation outputDirectory}.
 */
public class PresentationConverter
{
	private static final int WIDTH = 800;

	private static final int HEIGHT = 600;

	/**
	 * Converts a presentation.
	 *
	 * @param args the presentation file and the output directory
	 */
	public static void main(String[] args) throws IOException
	{
		File input = new File(args[0]);
		File out = new File(args[1]);
		List<List<String>> slides = new ArrayList<List<String>>();
		List<List<String>> notes = new ArrayList<List<String>>();
		String name = input.getName().toLowerCase();
		if (name.endsWith(".pptx"))
		{
			readPptx(input, slides, notes);
		}
		else if (name.endsWith(".odp"))
		{
			readOdp(input, slides, notes);
		}
		else
		{
			System.err.println("Not a presentation this converter reads (.pptx, .odp): " + input);
			System.exit(1);
		}
		if (slides.isEmpty())
		{
			slides.add(List.of(input.getName()));
		}
		try (PrintWriter dat = new PrintWriter(new File(out, "imageDat.tmp"));
			PrintWriter notesDat = new PrintWriter(new File(out, "notesdat.tmp")))
		{
			dat.println(slides.size());
			for (int i = 0; i < slides.size(); i++)
			{
				List<String> text = slides.get(i);
				String title = text.isEmpty() ? "" : text.get(0);
				title = title.substring(0, Math.min(999, title.length()));
				dat.println(String.format("T %03d %s", title.length(), title));
				draw(text, true, new File(out, "Slide" + (i + 1) + ".png"));
				draw(text, false, new File(out, "SlideBG" + (i + 1) + ".png"));
				for (String note : (i < notes.size()) ? notes.get(i) : List.<String>of())
				{
					notesDat.println("[" + (i + 1) + "]" + note);
				}
			}
		}
	}

	/** Draws a slide: a framed background, and with the text for the foreground. */
	private static void draw(List<String> text, boolean foreground, File file) throws IOException
	{
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, WIDTH, HEIGHT);
		g.setColor(new Color(40, 80, 160));
		g.fillRect(0, 0, WIDTH, 20);
		if (foreground)
		{
			g.setColor(Color.black);
			g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 28));
			for (int i = 0; i < text.size(); i++)
			{
				g.drawString(text.get(i), 40, 80 + 40 * i);
			}
		}
		g.dispose();
		ImageIO.write(image, "png", file);
	}

	private static void readPptx(File input, List<List<String>> slides, List<List<String>> notes) throws IOException
	{
		try (ZipFile zip = new ZipFile(input))
		{
			for (int i = 1; zip.getEntry("ppt/slides/slide" + i + ".xml") != null; i++)
			{
				slides.add(texts(read(zip, "ppt/slides/slide" + i + ".xml"), "<a:t>([^<]*)</a:t>"));
				ZipEntry n = zip.getEntry("ppt/notesSlides/notesSlide" + i + ".xml");
				notes.add(n == null ? List.of() : texts(read(zip, n.getName()), "<a:t>([^<]*)</a:t>"));
			}
		}
	}

	private static void readOdp(File input, List<List<String>> slides, List<List<String>> notes) throws IOException
	{
		try (ZipFile zip = new ZipFile(input))
		{
			String content = read(zip, "content.xml");
			Matcher page = Pattern.compile("<draw:page\\b.*?</draw:page>", Pattern.DOTALL).matcher(content);
			while (page.find())
			{
				String p = page.group();
				int n = p.indexOf("<presentation:notes");
				slides.add(texts((n < 0) ? p : p.substring(0, n), "<text:p[^>]*>([^<]*)</text:p>"));
				notes.add((n < 0) ? List.of() : texts(p.substring(n), "<text:p[^>]*>([^<]*)</text:p>"));
			}
		}
	}

	private static String read(ZipFile zip, String entry) throws IOException
	{
		return new String(zip.getInputStream(zip.getEntry(entry)).readAllBytes(), StandardCharsets.UTF_8);
	}

	private static List<String> texts(String xml, String regex)
	{
		List<String> texts = new ArrayList<String>();
		Matcher m = Pattern.compile(regex).matcher(xml);
		while (m.find())
		{
			String t = m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&").trim();
			if (!t.isEmpty())
			{
				texts.add(t);
			}
		}
		return texts;
	}
}
