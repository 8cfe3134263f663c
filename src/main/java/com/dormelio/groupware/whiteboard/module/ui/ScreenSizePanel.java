package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.util.I18n;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;

/**
 * Width and height fields for the size of screens. An empty field means "keep each screen's own
 * value"; a filled one must lie between 1 and the maximum.
 */
public class ScreenSizePanel extends JPanel
{
	private static final I18n i18n = I18n.create(ScreenSizePanel.class);

	private final JTextField widthField = new JTextField(4);

	private final JTextField heightField = new JTextField(4);

	private final int maxWidth;

	private final int maxHeight;

	private String savedWidth = "";

	private String savedHeight = "";

	/**
	 * @param context the whiteboard
	 * @param listener told of each edit
	 * @param maxWidth the largest width allowed
	 * @param maxHeight the largest height allowed
	 */
	public ScreenSizePanel(WhiteboardContext context, final ScreenSizePanelListener listener, int maxWidth,
		int maxHeight)
	{
		super(new FlowLayout(FlowLayout.LEFT));
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		setBorder(new TitledBorder(i18n.getString(StringsProperties.SCREENSIZEPANEL_TITLE)));
		((AbstractDocument) widthField.getDocument()).setDocumentFilter(new SizedNumericFilter(4));
		((AbstractDocument) heightField.getDocument()).setDocumentFilter(new SizedNumericFilter(4));
		add(new JLabel(i18n.getString(StringsProperties.SCREENSIZEPANEL_WIDTH)));
		add(widthField);
		add(new JLabel(i18n.getString(StringsProperties.SCREENSIZEPANEL_HEIGHT)));
		add(heightField);
		DocumentListener edits = new DocumentListener()
		{
			@Override
			public void insertUpdate(DocumentEvent e)
			{
				listener.onScreenSizePanelChange();
			}

			@Override
			public void removeUpdate(DocumentEvent e)
			{
				listener.onScreenSizePanelChange();
			}

			@Override
			public void changedUpdate(DocumentEvent e)
			{
			}
		};
		widthField.getDocument().addDocumentListener(edits);
		heightField.getDocument().addDocumentListener(edits);
	}

	/** Shows a size in the fields. */
	public void setDefaultSize(Dimension size)
	{
		widthField.setText(Integer.toString(size.width));
		heightField.setText(Integer.toString(size.height));
	}

	/**
	 * Shows the size shared by the screens, or empty fields where they differ.
	 */
	public void populateScreenSize(Dimension[] sizes)
	{
		boolean sameWidth = true;
		boolean sameHeight = true;
		for (Dimension size : sizes)
		{
			sameWidth &= size.width == sizes[0].width;
			sameHeight &= size.height == sizes[0].height;
		}
		widthField.setText((sizes.length > 0 && sameWidth) ? Integer.toString(sizes[0].width) : "");
		heightField.setText((sizes.length > 0 && sameHeight) ? Integer.toString(sizes[0].height) : "");
	}

	/** @return true if each field is empty or holds a size between 1 and its maximum */
	public boolean isSizeValid()
	{
		return valid(widthField.getText(), maxWidth) && valid(heightField.getText(), maxHeight);
	}

	private static boolean valid(String text, int max)
	{
		if (text.isEmpty())
		{
			return true;
		}
		int value = Integer.parseInt(text);
		return value >= 1 && value <= max;
	}

	/**
	 * @param current the size kept where a field is empty
	 * @return the size entered, or null if it is not valid
	 */
	public Dimension getSize(Dimension current)
	{
		if (!isSizeValid())
		{
			return null;
		}
		String w = widthField.getText();
		String h = heightField.getText();
		return new Dimension(w.isEmpty() ? current.width : Integer.parseInt(w),
			h.isEmpty() ? current.height : Integer.parseInt(h));
	}

	/** Keeps the entries, for restoreSettings. */
	public void saveSettings()
	{
		savedWidth = widthField.getText();
		savedHeight = heightField.getText();
	}

	/** Puts back the entries kept by saveSettings. */
	public void restoreSettings()
	{
		widthField.setText(savedWidth);
		heightField.setText(savedHeight);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		widthField.setEnabled(enabled);
		heightField.setEnabled(enabled);
	}
}
