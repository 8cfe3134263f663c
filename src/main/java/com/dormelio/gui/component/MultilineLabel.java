package com.dormelio.gui.component;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A label whose text wraps over several lines: a read-only, unfocusable text area drawn with the
 * colours and font of a label.
 */
public class MultilineLabel extends JTextArea
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param text the text; line breaks in it are kept
	 */
	public MultilineLabel(String text)
	{
		super(text);
		setEditable(false);
		setFocusable(false);
		setOpaque(false);
		setLineWrap(true);
		setWrapStyleWord(true);
		setBorder(null);
		setFont(UIManager.getFont("Label.font"));
		setForeground(UIManager.getColor("Label.foreground"));
		setBackground(UIManager.getColor("Label.background"));
	}
}
