package com.dormelio.groupware.whiteboard.module.presentations;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.util.I18n;
import com.dormelio.util.SwingRunnerSupport;
import com.dormelio.util.log.LogSupport;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Imports PowerPoint presentations. The slides are converted by the presentation converter, a
 * program outside the client named by the system property {@link #CONVERTER_PROPERTY} (the
 * command; the presentation file and an output directory are appended). It leaves the slide
 * images, imageDat.tmp and notesdat.tmp in the output directory, which
 * {@link PowerPointPresentation} reads. Slides are numbered from 1.
 */
public class PowerPointImport extends PresentationInterface
{
	/** The system property that names the converter command. */
	public static final String CONVERTER_PROPERTY = "com.dormelio.whiteboard.powerpointConverter";

	/** The texts of the import. */
	protected final I18n i18n = I18n.create(PowerPointImport.class);

	private final String prefix;

	private final String converterProperty;

	private final String[] extensions;

	private ImportQualityOptionsPanel options = null;

	private boolean notesIncluded = true;

	private PowerPointPresentation presentation = null;

	private File tempDir = null;

	private String failReason = null;

	/**
	 * Creates the PowerPoint importer (*.ppt, *.pptx).
	 */
	public PowerPointImport()
	{
		this("POWERPOINTIMPORT_", CONVERTER_PROPERTY, "ppt", "pptx");
	}

	/**
	 * @param prefix the prefix of the importer's text keys, such as "POWERPOINTIMPORT_"
	 * @param converterProperty the system property that names the converter command
	 * @param extensions the file extensions taken, the first the filter's own
	 */
	protected PowerPointImport(String prefix, String converterProperty, String... extensions)
	{
		super(extensions[0]);
		this.prefix = prefix;
		this.converterProperty = converterProperty;
		this.extensions = extensions;
	}

	/**
	 * @return true if the PowerPoint converter is installed
	 */
	public static boolean isAvailable()
	{
		return System.getProperty(CONVERTER_PROPERTY) != null;
	}

	/**
	 * @return the text of one of this importer's keys
	 */
	String text(String name, Object... args)
	{
		return i18n.getString(StringsProperties.valueOf(prefix + name), args);
	}

	@Override
	public boolean accept(File f)
	{
		String name = f.getName().toLowerCase(Locale.ENGLISH);
		return f.isDirectory() || Arrays.stream(extensions).anyMatch(e -> name.endsWith("." + e));
	}

	@Override
	public String getDescription()
	{
		return text("DESCRIPTION");
	}

	@Override
	public JComponent getAccessory()
	{
		if (options == null)
		{
			options = new ImportQualityOptionsPanel(e -> notesIncluded = options.isNotesImportSelected(),
				I18n.create(com.dormelio.groupware.whiteboard.module.StringsProperties.class));
			options.setNotesImportSelected(notesIncluded);
		}
		return options;
	}

	@Override
	public int getDesiredSlideType()
	{
		return PresentationImport.BETTER;
	}

	@Override
	public boolean isNotesIncluded()
	{
		return notesIncluded;
	}

	@Override
	public int screenCount(int slide)
	{
		return (presentation != null && presentation.getImages(slide) != null) ? 1 : 0;
	}

	@Override
	public PresentationImage[] getScreenImages(int slide, int screen)
	{
		return (presentation == null) ? null : presentation.getImages(slide);
	}

	@Override
	public boolean isLoaded()
	{
		return presentation != null && presentation.getSlideCount() > 0;
	}

	@Override
	public String getSlideTitle(int slide)
	{
		return (presentation == null) ? null : presentation.getSlideTitle(slide - 1);
	}

	@Override
	public String getSlideAltText(int slide)
	{
		return (presentation == null) ? null : presentation.getSlideAltText(slide);
	}

	@Override
	public List<String> getSlideNotes(int slide)
	{
		return (presentation == null || !notesIncluded) ? null : presentation.getSlideNotes(slide);
	}

	@Override
	public void dispose()
	{
		if (presentation != null)
		{
			presentation.dispose();
			presentation = null;
		}
		if (tempDir != null)
		{
			try (Stream<java.nio.file.Path> files = Files.walk(tempDir.toPath()))
			{
				files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
			catch (IOException ex)
			{
				LogSupport.exception(this, "dispose", ex, true);
			}
			tempDir = null;
		}
	}

	/**
	 * Asks for the file on the Swing thread, then converts it on the calling thread, which should
	 * be another, so that the progress dialog shows and its Cancel can be pressed.
	 */
	@Override
	public PresentationInterface importFromFile(Component parent, WhiteboardContext context, int sourceID,
		int backgroundWidth, int backgroundHeight)
	{
		failReason = null;
		File[] chosen = new File[1];
		try
		{
			SwingRunnerSupport.invokeAndWait(() ->
			{
				JFileChooser chooser = new JFileChooser();
				chooser.setDialogTitle(text("LOADDIALOGTITLE"));
				addChoosableFileFilter(chooser);
				chooser.setFileFilter(this);
				if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION)
				{
					chosen[0] = chooser.getSelectedFile();
				}
			});
		}
		catch (InterruptedException ex)
		{
			return null;
		}
		return (chosen[0] == null) ? null : importFile(chosen[0], parent, backgroundWidth, backgroundHeight);
	}

	@Override
	public PresentationInterface importFromFile(String path, WhiteboardContext context, int sourceID,
		int backgroundWidth, int backgroundHeight)
	{
		return importFromFile(new File(path), context, sourceID, backgroundWidth, backgroundHeight);
	}

	@Override
	public PresentationInterface importFromFile(File file, WhiteboardContext context, int sourceID,
		int backgroundWidth, int backgroundHeight)
	{
		return importFile(file, null, backgroundWidth, backgroundHeight);
	}

	/**
	 * Converts the file and reads the slides, showing the progress over a parent if one is given.
	 *
	 * @return this importer, loaded, or null on failure ({@link #getFailReason()}) or cancel
	 */
	private PresentationInterface importFile(File file, Component parent, int width, int height)
	{
		dispose();
		failReason = null;
		PowerPointLoadDialog progress = new PowerPointLoadDialog(parent);
		try
		{
			tempDir = Files.createTempDirectory("presentation").toFile();
			progress.setString(text("CONVERTING"));
			if (!convert(file, progress))
			{
				failReason = text("CALLFAILURE");
				return null;
			}
			presentation = new PowerPointPresentation();
			presentation.processPresentationSlides(tempDir.getPath(), getDesiredSlideType(), progress, width, height);
			if (!isLoaded())
			{
				failReason = text("SOFTWAREERROR");
				return null;
			}
			return this;
		}
		catch (CancellationException ex)
		{
			failReason = text("USERCANCELLEDMSG");
			return null;
		}
		catch (IOException | InterruptedException | RuntimeException ex)
		{
			LogSupport.exception(this, "importFromFile", ex, true);
			failReason = text("CALLFAILURE");
			return null;
		}
		finally
		{
			progress.close();
			if (failReason != null)
			{
				dispose();
			}
		}
	}

	/**
	 * Runs the converter on a file into the temporary directory.
	 *
	 * @return true if it ended well
	 */
	private boolean convert(File file, PowerPointLoadDialog progress) throws IOException, InterruptedException
	{
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty(converterProperty).trim().split("\\s+")));
		command.add(file.getAbsolutePath());
		command.add(tempDir.getPath());
		Process process = new ProcessBuilder(command).redirectErrorStream(true)
			.redirectOutput(new File(tempDir, "converter.log")).start();
		try
		{
			while (!process.waitFor(100, TimeUnit.MILLISECONDS))
			{
				progress.checkCancelled();
			}
			return process.exitValue() == 0;
		}
		finally
		{
			process.destroy();
		}
	}

	@Override
	public void addChoosableFileFilter(JFileChooser chooser)
	{
		chooser.addChoosableFileFilter(this);
		chooser.setAccessory(getAccessory());
	}

	@Override
	public String getFailReason()
	{
		return failReason;
	}

	/**
	 * The progress of an import: a bar with a text and a cancel button, shown over the parent
	 * given; the reading code asks it whether the user cancelled.
	 */
	public class PowerPointLoadDialog
	{
		private final JProgressBar bar = new JProgressBar();

		private JDialog dialog = null;

		private volatile boolean cancelled = false;

		/**
		 * @param parent the component to show the progress over, or null to show none
		 */
		PowerPointLoadDialog(Component parent)
		{
			bar.setStringPainted(true);
			if (parent != null)
			{
				SwingUtilities.invokeLater(() ->
				{
					Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, parent);
					dialog = new JDialog(frame, text("LOADERTITLE"), false);
					JButton cancel = new JButton(text("CANCELBTN"));
					cancel.addActionListener(e -> cancelled = true);
					dialog.getContentPane().add(bar, BorderLayout.CENTER);
					dialog.getContentPane().add(cancel, BorderLayout.EAST);
					dialog.pack();
					dialog.setLocationRelativeTo(parent);
					dialog.setVisible(true);
				});
			}
		}

		/** Shows a text on the bar. */
		public void setString(String s)
		{
			SwingUtilities.invokeLater(() -> bar.setString(s));
		}

		/** Sets the lowest value. */
		public void setMinimum(int value)
		{
			SwingUtilities.invokeLater(() -> bar.setMinimum(value));
		}

		/** Sets the highest value. */
		public void setMaximum(int value)
		{
			SwingUtilities.invokeLater(() -> bar.setMaximum(value));
		}

		/** Sets the value reached. */
		public void setValue(int value)
		{
			SwingUtilities.invokeLater(() -> bar.setValue(value));
		}

		/**
		 * @throws CancellationException if the user cancelled the import
		 */
		public void checkCancelled()
		{
			if (cancelled)
			{
				throw new CancellationException(text("CANCELMSG"));
			}
		}

		void close()
		{
			SwingUtilities.invokeLater(() ->
			{
				if (dialog != null)
				{
					dialog.dispose();
				}
			});
		}
	}
}
