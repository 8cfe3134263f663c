/*
 * Stand-in for a printer (a device that is not here): a javax.print lookup, registered under
 * META-INF/services, that offers one printer writing each job as PostScript, made by Java's
 * StreamPrintServiceFactory, to the file named by the system property com.dormelio.printer.file.
 */
package com.dormelio.stubs.printer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.event.PrintJobAdapter;
import javax.print.event.PrintJobEvent;
import javax.print.event.PrintServiceAttributeListener;

/**
 * Offers the file printer while the system property {@value #FILE_PROPERTY} names a file, and
 * none otherwise. The printer is also the default printer.
 */
public class FilePrinterLookup extends PrintServiceLookup
{
	/** The system property naming the file each job is written to (replacing the last). */
	public static final String FILE_PROPERTY = "com.dormelio.printer.file";

	private static final String POSTSCRIPT = DocFlavor.BYTE_ARRAY.POSTSCRIPT.getMimeType();

	/** @return the file printer, or null while no file is named */
	private static PrintService printer()
	{
		String file = System.getProperty(FILE_PROPERTY);
		return (file == null) ? null : new FilePrinter(file);
	}

	@Override
	public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes)
	{
		PrintService printer = printer();
		if (printer == null || (flavor != null && !printer.isDocFlavorSupported(flavor))
			|| (attributes != null && printer.getUnsupportedAttributes(flavor, attributes) != null))
		{
			return new PrintService[0];
		}
		return new PrintService[] { printer };
	}

	@Override
	public PrintService[] getPrintServices()
	{
		return getPrintServices(null, null);
	}

	@Override
	public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes)
	{
		return new MultiDocPrintService[0];
	}

	@Override
	public PrintService getDefaultPrintService()
	{
		return printer();
	}

	/**
	 * A printer whose jobs go, as PostScript, into a file. It answers for its capabilities as
	 * Java's PostScript stream service does, and makes one such service, on the file, per job.
	 */
	static class FilePrinter implements PrintService
	{
		private final String file;

		private final StreamPrintService postscript;

		FilePrinter(String file)
		{
			this.file = file;
			postscript = factory().getPrintService(OutputStream.nullOutputStream());
		}

		private static StreamPrintServiceFactory factory()
		{
			return StreamPrintServiceFactory.lookupStreamPrintServiceFactories(null, POSTSCRIPT)[0];
		}

		@Override
		public String getName()
		{
			return "PostScript to " + file;
		}

		/** Opens the file and gives a job of a PostScript service writing to it; it is closed after the job. */
		@Override
		public DocPrintJob createPrintJob()
		{
			OutputStream out;
			try
			{
				out = new FileOutputStream(file);
			}
			catch (IOException ex)
			{
				throw new IllegalStateException("cannot write " + file, ex);
			}
			DocPrintJob job = factory().getPrintService(out).createPrintJob();
			job.addPrintJobListener(new PrintJobAdapter()
			{
				@Override
				public void printJobCompleted(PrintJobEvent e)
				{
					close(out);
				}

				@Override
				public void printJobFailed(PrintJobEvent e)
				{
					close(out);
				}

				@Override
				public void printJobCanceled(PrintJobEvent e)
				{
					close(out);
				}
			});
			return job;
		}

		private static void close(OutputStream out)
		{
			try
			{
				out.close();
			}
			catch (IOException ex)
			{
				// the job has ended; nothing is left to write
			}
		}

		@Override
		public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener)
		{
		}

		@Override
		public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener)
		{
		}

		@Override
		public PrintServiceAttributeSet getAttributes()
		{
			return postscript.getAttributes();
		}

		@Override
		public <T extends PrintServiceAttribute> T getAttribute(Class<T> category)
		{
			return postscript.getAttribute(category);
		}

		@Override
		public DocFlavor[] getSupportedDocFlavors()
		{
			return postscript.getSupportedDocFlavors();
		}

		@Override
		public boolean isDocFlavorSupported(DocFlavor flavor)
		{
			return postscript.isDocFlavorSupported(flavor);
		}

		@Override
		public Class<?>[] getSupportedAttributeCategories()
		{
			return postscript.getSupportedAttributeCategories();
		}

		@Override
		public boolean isAttributeCategorySupported(Class<? extends Attribute> category)
		{
			return postscript.isAttributeCategorySupported(category);
		}

		@Override
		public Object getDefaultAttributeValue(Class<? extends Attribute> category)
		{
			return postscript.getDefaultAttributeValue(category);
		}

		@Override
		public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor,
			AttributeSet attributes)
		{
			return postscript.getSupportedAttributeValues(category, flavor, attributes);
		}

		@Override
		public boolean isAttributeValueSupported(Attribute attribute, DocFlavor flavor, AttributeSet attributes)
		{
			return postscript.isAttributeValueSupported(attribute, flavor, attributes);
		}

		@Override
		public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes)
		{
			return postscript.getUnsupportedAttributes(flavor, attributes);
		}

		@Override
		public ServiceUIFactory getServiceUIFactory()
		{
			return null;
		}

		@Override
		public boolean equals(Object o)
		{
			return o instanceof FilePrinter && ((FilePrinter) o).file.equals(file);
		}

		@Override
		public int hashCode()
		{
			return file.hashCode();
		}

		@Override
		public String toString()
		{
			return getName();
		}
	}
}
