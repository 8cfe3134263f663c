package com.dormelio.groupware.notes.module;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The notes panel of the main window (run under Xvfb).
 */
@Timeout(30)
class NotesPanelTest
{
	private NotesPanel panel;
	private JTextPane text;
	private JComboBox<?> sizes;

	private void open() throws Exception
	{
		SwingUtilities.invokeAndWait(() ->
		{
			panel = new NotesPanel();
			text = find(panel, JTextPane.class);
			sizes = find(panel, JComboBox.class);
		});
	}

	/**
	 * The size the user types is clamped to 8..48, bad text and the default button give 12;
	 * the text and the size box follow.
	 */
	@Test
	void fontSizeIsClampedAndDefaulted() throws Exception
	{
		open();
		List<String> shown = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() ->
		{
			for (String typed : new String[] { "60", "5", "abc", "20" })
			{
				sizes.setSelectedItem(typed);
				shown.add(StyleConstants.getFontSize(text.getStyle(StyleContext.DEFAULT_STYLE)) + "/"
						+ sizes.getSelectedItem());
			}
			((JButton) sizes.getParent().getComponent(2)).doClick();
			shown.add(StyleConstants.getFontSize(text.getStyle(StyleContext.DEFAULT_STYLE)) + "/"
					+ sizes.getSelectedItem());
		});
		assertEquals(List.of("48/48", "8/8", "12/12", "20/20", "12/12"), shown);
	}

	/**
	 * Numbered, lettered and bulleted lines are indented as list lines; a line that only
	 * starts with a word and a stop is not one.
	 */
	@Test
	void listLinesAreIndented() throws Exception
	{
		open();
		SwingUtilities.invokeAndWait(() -> text.setText("Plan\n1. first\n  b) second\n* third\nHello. World\nwell-known fact"));
		List<Boolean> indented = new ArrayList<Boolean>();
		SwingUtilities.invokeAndWait(() ->
		{
			Element root = text.getStyledDocument().getDefaultRootElement();
			for (int i = 0; i < root.getElementCount(); i++)
			{
				indented.add(StyleConstants.getLeftIndent(root.getElement(i).getAttributes()) > 0);
			}
		});
		assertEquals(List.of(false, true, true, true, false, false), indented);
	}

	private static <T> T find(Container c, Class<T> type)
	{
		for (Component k : c.getComponents())
		{
			if (type.isInstance(k))
			{
				return type.cast(k);
			}
			if (k instanceof Container)
			{
				T f = find((Container) k, type);
				if (f != null)
				{
					return f;
				}
			}
		}
		return null;
	}
}
