/*
 * Keeps a notes text in a chosen font size and indents each line that one of three list matchers
 * recognises. The size box and the default-size button send their choice to a resizeable text;
 * that text reports each size back through fontSizeChanged, which restyles the pane. Every insert
 * or removal in the document schedules a fresh pass over all lines, and that pass sets each line's
 * indent.
 */
package com.dormelio.groupware.notes.module;

import com.dormelio.groupware.notes.module.event.FontSizeChangeEvent;
import com.dormelio.groupware.notes.module.event.FontSizeChangeListener;
import com.dormelio.groupware.notes.module.text.NotesResizableText;
import com.dormelio.groupware.notes.module.text.ResizeableText;
import com.dormelio.groupware.notes.module.util.AlphaListItem;
import com.dormelio.groupware.notes.module.util.BulletedListItem;
import com.dormelio.groupware.notes.module.util.NotesList;
import com.dormelio.groupware.notes.module.util.NumberedListItem;
import com.dormelio.util.I18n;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 * The user's notes: a text in the font size chosen above it, where list lines (numbered,
 * lettered or bulleted) are indented.
 */
public class NotesPanel extends JPanel implements FontSizeChangeListener
{
	/** The indent of a list line, in points */
	private static final float LIST_INDENT = 16f;

	private final I18n i18n = I18n.create(NotesPanel.class);
	/**
	 * The three matchers are tried on every line, and a line is a list line if any of them accepts
	 * it.
	 */
	private final NotesList[] lists = { new NumberedListItem(), new AlphaListItem(), new BulletedListItem() };
	private final ResizeableText size = new NotesResizableText();
	private final JTextPane text = new JTextPane();
	/**
	 * The box is made editable below, so a typed size such as "20" reaches setTextSize as it was
	 * typed, next to these preset choices.
	 */
	private final JComboBox<String> sizes = new JComboBox<String>(
			new String[] { "8", "10", "12", "14", "18", "24", "36", "48" });

	/**
	 * Creates the panel; call it on the Swing thread.
	 */
	public NotesPanel()
	{
		super(new BorderLayout());
		sizes.setEditable(true);
		sizes.addActionListener(e -> size.setTextSize((String) sizes.getSelectedItem()));
		JButton standard = new JButton(i18n.getString(StringsProperties.NOTESPANEL_DEFAULT_SIZE));
		standard.addActionListener(e -> size.setDefaultTextSize());
		JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT));
		bar.add(new JLabel(i18n.getString(StringsProperties.NOTESPANEL_SIZE)));
		bar.add(sizes);
		bar.add(standard);
		add(bar, BorderLayout.NORTH);
		add(new JScrollPane(text), BorderLayout.CENTER);
		// Swing forbids changing a document while it is notifying its listeners, so the indent
		// pass is queued with invokeLater rather than run here.
		text.getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void insertUpdate(DocumentEvent e)
			{
				SwingUtilities.invokeLater(NotesPanel.this::indentLists);
			}

			@Override
			public void removeUpdate(DocumentEvent e)
			{
				SwingUtilities.invokeLater(NotesPanel.this::indentLists);
			}

			// Left empty because indentLists itself changes paragraph attributes, which arrive
			// here; queueing a pass from this method would schedule passes over and over.
			@Override
			public void changedUpdate(DocumentEvent e)
			{
			}
		});
		// The listener contract says it is also called when added, so the pane can take the
		// current size from here.
		size.addFontSizeListener(this);
	}

	/**
	 * Returns the title of the panel.
	 */
	public String getTitle()
	{
		return i18n.getString(StringsProperties.NOTESPANEL_TITLE);
	}

	/**
	 * Shows the text, and the size chosen, in the new font size.
	 */
	public void fontSizeChanged(FontSizeChangeEvent e)
	{
		StyleConstants.setFontSize(text.getStyle(StyleContext.DEFAULT_STYLE), e.getFontSize());
		// Selecting the item also fires the box's action listener, which passes the same size back
		// to setTextSize.
		sizes.setSelectedItem(String.valueOf(e.getFontSize()));
	}

	/**
	 * Indents the list lines and no others.
	 */
	private void indentLists()
	{
		StyledDocument doc = text.getStyledDocument();
		Element root = doc.getDefaultRootElement();
		for (int i = 0; i < root.getElementCount(); i++)
		{
			Element line = root.getElement(i);
			try
			{
				// The line's text includes its newline; for a line from offset 10 to 18 this reads
				// 8 characters, and that newline is stripped before matching.
				String s = doc.getText(line.getStartOffset(), line.getEndOffset() - line.getStartOffset());
				boolean list = false;
				for (NotesList l : lists)
				{
					list |= l.isList(s.replace("\n", ""));
				}
				SimpleAttributeSet indent = new SimpleAttributeSet();
				// Non-list lines get 0, so a line that stops being a list item loses its old
				// indent.
				StyleConstants.setLeftIndent(indent, list ? LIST_INDENT : 0f);
				// A length of 0 at the line's start still selects that whole paragraph, and false
				// merges the indent into its other attributes instead of replacing them.
				doc.setParagraphAttributes(line.getStartOffset(), 0, indent, false);
			}
			catch (BadLocationException ex)
			{
				// The offsets come from the document's own lines, so this failure is rethrown
				// unchecked.
				throw new IllegalStateException(ex);
			}
		}
	}
}
