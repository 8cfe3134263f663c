/*
 * Builds a 60-line styled document, splits it into pages on a 300 by 200 paper whose printable
 * area starts 20 points in, and prints every page into a white image of the paper's size. Each
 * page must report PAGE_EXISTS, mark at least one pixel inside the printable area and mark none
 * outside it.
 */
package com.dormelio.gui.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.util.concurrent.TimeUnit;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A styled document is split into pages and each page is drawn into its printable area.
 */
@Timeout(value = 30, unit = TimeUnit.SECONDS)
class DocumentPageableTest
{
	@Test
	void printsStyledDocumentPageByPage() throws Exception
	{
		DefaultStyledDocument doc = new DefaultStyledDocument();
		SimpleAttributeSet bold = new SimpleAttributeSet();
		StyleConstants.setBold(bold, true);
		// Even lines get the bold set and odd lines a null attribute set, so plain and styled runs
		// alternate. Sixty lines cannot fit in 160 points of height, which the later check for
		// more than one page depends on.
		for (int i = 0; i < 60; i++)
			doc.insertString(doc.getLength(), "Line " + i + " of the notes\n", i % 2 == 0 ? bold : null);

		Paper paper = new Paper();
		paper.setSize(300, 200);
		paper.setImageableArea(20, 20, 260, 160);
		PageFormat fmt = new PageFormat();
		fmt.setPaper(paper);

		DocumentPageable pages = new DocumentPageable(doc, "text/rtf", fmt);
		int n = pages.getNumberOfPages();
		assertTrue(n > 1, "pages: " + n);
		for (int i = 0; i < n; i++)
		{
			BufferedImage img = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, 300, 200);
			assertEquals(Printable.PAGE_EXISTS, pages.getPrintable(i).print(g, pages.getPageFormat(i), i));
			g.dispose();
			int inside = 0, outside = 0;
			for (int y = 0; y < 200; y++)
				for (int x = 0; x < 300; x++)
					if ((img.getRGB(x, y) & 0xffffff) != 0xffffff)
					{
						// These bounds follow setImageableArea: x runs from 20 up to 20+260=280
						// and y from 20 up to 20+160=180, both exclusive.
						if (x >= 20 && x < 280 && y >= 20 && y < 180)
							inside++;
						else
							outside++;
					}
			assertTrue(inside > 0, "page " + i + " is blank");
			assertEquals(0, outside, "page " + i + " drawn outside its area");
		}
	}
}
