/*
 * Shows a light grey hint string in an empty text pane while it is not focused. The pane listens
 * to its own focus: gaining focus clears the display flag, and losing focus sets it when the
 * content is empty and the hint is not. paintComponent draws the hint only while that flag is set
 * and the content is empty, and otherwise sets the foreground back to black.
 */
package com.dormelio.classroom.swing.components;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextPane;

public class WatermarkTextPane extends JTextPane implements FocusListener {

	private static final Color WATERMARK_COLOR = new Color(204, 204, 204);
	private String watermarkText = "";
	private boolean displayWatermark = false;

	public WatermarkTextPane() {
		super();
		addFocusListener(this);
		displayWatermark = false;
	}

	public void focusGained(final FocusEvent e) {
		displayWatermark = false;
		repaint();
	}

	public void focusLost(final FocusEvent e) {
		if (getText().length() <= 0 && watermarkText.length() > 0) {
			displayWatermark = true;
		}
		repaint();
	}

	@Override
	public void paintComponent(final Graphics g) {
		super.paintComponent(g);

		if (displayWatermark && getText().length() <= 0) {
			setForeground(WATERMARK_COLOR);
			g.setColor(WATERMARK_COLOR);
			g.drawString(watermarkText, 5, 15);
		} else {
			setForeground(Color.BLACK);
		}
	}

	public void setWatermarkText(final String text) {
		watermarkText = text;
		repaint();
		// Setting a hint on an empty pane makes it show at once, even if the pane has never held
		// focus.
		if (getText().length() <= 0) {
			displayWatermark = true;
		}
	}

	public void setDisplayWatermark(final boolean displayWatermark) {
		this.displayWatermark = displayWatermark;
	}
}
