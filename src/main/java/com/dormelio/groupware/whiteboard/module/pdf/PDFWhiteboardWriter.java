/*
 * Writes whiteboard screens into a letter-size PDF through iText. The init methods connect a
 * Document to an output stream and set the author, subject, header, footer and a timestamp.
 * writePdf walks each screen tree through pushPdfScreen, which sizes the image area with setWBSize
 * and then passes the screen's tools, with this writer, to PDFWriterGraphics.processToolToImage.
 * The document is opened only when addImage or setWatermark first needs it, and closePDF must be
 * called to finish the output. endOperation clears a flag that the loops and addImage check, which
 * stops the work early.
 */
package com.dormelio.groupware.whiteboard.module.pdf;

import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.module.PDFWriterGraphics;
import com.dormelio.util.image.ImageSupport;
import com.dormelio.util.log.LogSupport;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Png;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Watermark;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.Format;
import java.util.Date;

public class PDFWhiteboardWriter
{
	private OutputStream oStream;
	private Document whiteboardDocument;
	/**
	 * The constructors clear this through init, and closePDF sets it again, so a second closePDF
	 * does nothing.
	 */
	private boolean disposed = true;
	/**
	 * closePDF reads this to decide between closing the Document and closing only the raw stream.
	 */
	private boolean opened = false;

	private String date;
	/**
	 * writePdf resets this for each top-level screen, and pushPdfScreen compares the recursion
	 * depth against it.
	 */
	int depthLimit;
	private int imageWidth;
	private int imageHeight;
	private float pageWidth;
	private float pageHeight;
	/**
	 * endOperation clears this, and writePdf, pushPdfScreen and addImage check it between steps.
	 */
	private boolean continueOperation = true;
	private Rectangle imageSize;

	public static final String pdfSuffixString = "pdf";

	/**
	 * Creates a new PDFWhiteboardWriter object.
	 * 
	 * @param filename
	 * 
	 * @throws Exception
	 */
	public PDFWhiteboardWriter(String filename) throws Exception
	{
		init(filename);
	}

	/**
	 * Creates a new PDFWhiteboardWriter object.
	 * 
	 * @param oStream
	 * 
	 * @throws Exception
	 */
	public PDFWhiteboardWriter(OutputStream oStream) throws Exception
	{
		init(oStream);
	}

	/**
	 * Initialize a pdf document and its file stream writer, header and footer for saving whiteboard page to a pdf file
	 * 
	 * @param filename
	 * 
	 * @throws Exception
	 */
	private void init(String filename) throws Exception
	{
		init(new FileOutputStream(filename));
	}

	/**
	 * Initialize a pdf document and its file stream writer, header and footer for saving whiteboard page to a pdf file
	 * 
	 * @param oStream
	 * 
	 * @throws Exception
	 */
	private void init(OutputStream oStream) throws Exception
	{
		this.oStream = oStream;
		whiteboardDocument = new Document(PageSize.LETTER);
		// The returned writer is not kept, because getInstance links it to the document, and later
		// adds reach the stream through that link.
		PdfWriter.getInstance(whiteboardDocument, this.oStream);

		whiteboardDocument.addAuthor("Example Vendor");
		whiteboardDocument.addSubject("Whiteboard Screens");
		whiteboardDocument.resetFooter();
		whiteboardDocument.resetHeader();
		HeaderFooter header = new HeaderFooter(new Phrase("Sample Academy Virtual Classroom Screens"), false);
		HeaderFooter footer = new HeaderFooter(new Phrase("Page "), new Phrase("."));
		footer.setAlignment(Element.ALIGN_CENTER);
		whiteboardDocument.setHeader(header);
		whiteboardDocument.setFooter(footer);
		opened = false;
		disposed = false;

		Format fmt = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
		// The timestamp is taken once here, so every header that setTitle builds shows the same
		// time.
		date = fmt.format(new java.util.Date());
	}

	public void setWBSize(int width, int height)
	{

		// The box takes the full content width and reserves 100 points of height. For example,
		// with pageWidth 500 and pageHeight 600, an 800x600 screen gives 500x375, which fits. A
		// 400x1000 screen gives a height of 1250, which is more than 600, so the box is refitted
		// to a width of 600*400/1000 = 240 and a height of 600.
		pageWidth = whiteboardDocument.right() - whiteboardDocument.left();
		pageHeight = whiteboardDocument.top() - whiteboardDocument.bottom() - 100;
		float floatWidth = width;
		float floatHeight = height;
		imageWidth = (int) pageWidth;
		imageHeight = (int) (pageWidth * floatHeight / floatWidth);
		if (imageHeight > pageHeight)
		{
			imageWidth = (int) (pageHeight * floatWidth / floatHeight);
			imageHeight = (int) pageHeight;
		}

	}

	public void setTitle(String title)
	{
		if (whiteboardDocument != null)
		{

			HeaderFooter header = new HeaderFooter(new Phrase(title + "        " + date), false);
			header.setAlignment(Element.ALIGN_CENTER);
			whiteboardDocument.setHeader(header);
		}
	}

	public void addImage(Image image, String name)
	{

		// Depends on setWBSize having set imageWidth and imageHeight for the current screen.
		Image newImage = image.getScaledInstance(imageWidth, imageHeight, Image.SCALE_SMOOTH);
		byte[] imageBytes = encodePNG(newImage);
		// If PNG encoding failed (null) or endOperation was called, the image and its caption are
		// skipped without an error.
		if (imageBytes != null && continueOperation)
		{
			try
			{
				Paragraph figure = new Paragraph(name);
				figure.setAlignment(Element.ALIGN_CENTER);
				// Opening lazily means that a writer that never receives content leaves the
				// Document unopened, and closePDF then closes only the stream.
				if (!opened)
				{
					whiteboardDocument.open();
					opened = true;
				}
				whiteboardDocument.add(figure);

				com.lowagie.text.Png png = new com.lowagie.text.Png(imageBytes);
				png.setAlignment(Element.ALIGN_CENTER);
				whiteboardDocument.add(png);
			}
			catch (Exception ex)
			{
				LogSupport.exception(this, "addImage", ex, true);
			}
		}
	}

	public void setWatermark(com.lowagie.text.Image image, String name)
	{
		// Same lazy open as addImage, so the watermark can be the first content.
		if (!opened)
		{
			whiteboardDocument.open();
			opened = true;
		}
		int offsetX = 0;
		int offsetY = 0;
		try
		{
			Watermark waterMark = new Watermark(image, offsetX, offsetY);
			waterMark.setAlignment(Element.ALIGN_MIDDLE);
			whiteboardDocument.add(waterMark);
		}
		catch (Exception ex)
		{
			LogSupport.exception(this, "setWatermark", ex, true);
		}
	}

	public void newPage(String title)
	{
		try
		{
			// Requests before anything has opened the document are ignored. The title argument is
			// not used.
			if (opened)
			{
				whiteboardDocument.newPage();
			}
		}
		catch (Exception ex)
		{
			LogSupport.exception(this, "newpage", ex, true);
		}
	}

	public void closePDF()
	{
		if (!disposed)
		{
			// An opened Document is finished with close. Otherwise nothing was written, so only
			// the stream is closed.
			if (opened)
			{
				whiteboardDocument.close();
			}
			else
			{
				try
				{
					oStream.close();
				}
				catch (Exception ex)
				{
					LogSupport.exception(this, "closePDF", ex, true);
				}
			}
		}
		disposed = true;
	}

	private byte[] encodePNG(Image image)
	{
		byte[] bytes = null;
		try
		{
			// Converting to an RGB BufferedImage comes first because the encoder takes that form.
			// On any failure the error is logged and null is returned, and addImage treats null as
			// "skip".
			BufferedImage bi = ImageSupport.toBufferedImage(image, BufferedImage.TYPE_INT_RGB);
			bytes = ImageSupport.encodeAsPNG(bi);
		}
		catch (Exception ex)
		{
			LogSupport.exception(this, "encodePNG", ex, true);
		}

		return bytes;
	}

	// Given ScreenModels as screen order, output the pdf document
	public void writePdf(final ScreenModel[] screens, int depthLimit, ProgressUpdate progress)
	{
		// Count toolModels
		int toolCount = 0;
		int i;
		// The first pass only adds up the tool counts so that the progress maximum is known before
		// any drawing.
		for (i = 0; i < screens.length; i++)
		{
			toolCount += ScreenModel.toolCount(screens[i]);
		}

		progress.setValue(0);
		progress.setMaximum(toolCount);
		for (i = 0; i < screens.length && continueOperation; i++)
		{
			ScreenModel model = screens[i];
			// A ScreenRoot gets unlimited depth, so its whole subtree is written. Any other screen
			// gets depth 1, which writes only that screen and none of its children.
			if (model instanceof ScreenRoot)
			{
				this.depthLimit = Integer.MAX_VALUE;
			}
			else
			{
				this.depthLimit = 1;
			}
			pushPdfScreen(screens[i].getScreenName(), screens[i], 1, progress);
		}
	}

	private void pushPdfScreen(String title, ScreenModel screen, int depth, ProgressUpdate progress)
	{

		String newTitle = "";
		// Depth starts at 1, and children are visited only while depth < depthLimit.
		if (!screen.canSave() || depth > depthLimit || !continueOperation)
		{
			return;
		}
		setWBSize(screen.getScreenSize().width, screen.getScreenSize().height);
		// A root screen draws nothing itself, so its children keep their own names. Below a
		// non-root screen, child titles become "parent || child".
		if (!(screen instanceof ScreenRoot))
		{
			progress.setFilename(title);
			PDFWriterGraphics.processToolToImage(this, title, screen.iterateTools(), screen.getScreenSize().width,
					screen.getScreenSize().height, progress);
			newTitle = title + " || ";
		}

		if (depth < depthLimit && continueOperation)
		{
			for (int i = 0; i < screen.getChildCount() && continueOperation; i++)
			{
				ScreenModel child = screen.getChildAt(i);
				pushPdfScreen(newTitle + child.getScreenName(), child, depth + 1, progress);
			}
		}
	}

	public void endOperation()
	{
		// Stops after the step in progress. Pages already added remain, and closePDF is still
		// needed.
		continueOperation = false;
	}
}
