package com.dormelio.groupware.whiteboard.module.ui.swingsupport;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.AbstractAttribute;
import com.dormelio.groupware.whiteboard.attributes.ToolText;
import com.dormelio.groupware.whiteboard.attributes.subattributes.StyleSubAttribute;
import com.dormelio.groupware.whiteboard.dataModel.DPoint;
import com.dormelio.groupware.whiteboard.dataModel.ScreenChangeEvent;
import com.dormelio.groupware.whiteboard.module.ui.Canvas;
import com.dormelio.groupware.whiteboard.module.ui.ControllerPane;
import com.dormelio.groupware.whiteboard.module.ui.swingsupport.proxies.ProxyFactory;
import com.dormelio.groupware.whiteboard.module.ui.swingsupport.proxies.StyleProxy;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.groupware.whiteboard.tools.TextEditorToolModel;
import com.dormelio.groupware.whiteboard.tools.ToolDefinitions;
import com.dormelio.util.log.LogSupport;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.im.InputContext;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * The editor of a text box on the canvas: a text pane over the box, in the box's default font and
 * line colour, its fonts scaled as the canvas is. What the user types becomes the text of the box,
 * which the whiteboard shares with the other clients; a text that another client changes comes
 * into the pane. While it is active the canvas paints the box through {@link #render}; the editing
 * ends when the box is deselected, as it is when another client changes it.
 */
public class TextEditorRenderer extends WBUIComponent implements DocumentListener
{
	private final ScaledFontEditorKit kit = new ScaledFontEditorKit();

	private final JTextPane pane = new JTextPane();

	private ScaledFontStyledDocument document;

	/** The scale the fonts are scaled by. */
	private DPoint scale = new DPoint(1.0, 1.0);

	/** True while the pane takes the box's text, which is then not sent back. */
	private boolean updating;

	/**
	 * Made by the canvas for a text box.
	 *
	 * @param tool the text box
	 */
	public TextEditorRenderer(AbstractToolModel tool)
	{
		super(tool);
	}

	/** Puts the text pane, holding the box's text, into the panel. */
	@Override
	public void createUI()
	{
		super.createUI();
		TextEditorToolModel box = (TextEditorToolModel) getTool();
		pane.setEditorKit(kit);
		document = (ScaledFontStyledDocument) pane.getStyledDocument();
		Style style = document.getStyle(StyleContext.DEFAULT_STYLE);
		StyleConstants.setFontFamily(style, ToolDefinitions.FONT_NAME_DEFAULT);
		StyleConstants.setFontSize(style, ToolDefinitions.FONT_SIZE_DEFAULT);
		StyleConstants.setForeground(style, (Color) box.getColor().getColor());
		pane.setOpaque(false);
		pane.setBorder(null);
		setText(box.getText().getText());
		document.addDocumentListener(this);
		getUI().add(pane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
			GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	/** Lays the pane over the box at the canvas's scale, its fonts scaled alike. */
	private void fit()
	{
		WhiteboardContext context = getTool().getContext();
		if (scale.getX() != context.getScaleX() || scale.getY() != context.getScaleY())
		{
			scale = new DPoint(context.getScaleX(), context.getScaleY());
			document.setScaleFactor(scale);
			kit.getScaledFontViewFactory().updateViews();
		}
		setPosition(getTool().getVBounds());
		getUI().validate();
	}

	/** Starts the editing: the pane lies over the box and takes the keys, the caret at the end. */
	@Override
	public void onActivateTool(AbstractToolModel tool)
	{
		fit();
		pane.setCaretPosition(document.getLength());
		grabFocus();
	}

	/**
	 * Deselecting the box ends the editing: the canvas drops this editor. A change of the box by
	 * another client deselects it too, on the conference's thread; the editor is dropped on the
	 * Swing thread.
	 */
	@Override
	public void onDeSelectTool(AbstractToolModel tool)
	{
		if (tool == getTool() && !SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(() -> onDeSelectTool(tool));
		}
		else if (tool == getTool())
		{
			Canvas canvas = ((ControllerPane) tool.getContext().getController()).getCanvas();
			canvas.removeComponent(this);
			canvas.disposeUIComponent(tool);
			dispose();
			canvas.requestFocusInWindow();
			canvas.repaint();
		}
	}

	/** A change of the box (its text from another client) is taken into the pane. */
	@Override
	public void onScreenChange(ScreenChangeEvent e)
	{
		if (e.getObject() == getTool())
		{
			SwingUtilities.invokeLater(() -> updateUIFromConference(((TextEditorToolModel) getTool()).getText()));
		}
	}

	/** Paints the box's fill, then the pane, on the canvas's unscaled graphics. */
	@Override
	public void render(Graphics g)
	{
		fit();
		super.render(g);
		Graphics pg = g.create(getUI().getX() + pane.getX(), getUI().getY() + pane.getY(), pane.getWidth(),
			pane.getHeight());
		pane.paint(pg);
		pg.dispose();
	}

	/** Takes a text that differs from the pane's, keeping the caret where it can. */
	@Override
	public void updateUIFromConference(AbstractAttribute att)
	{
		String text = ((ToolText) att).getText();
		if (text != null && !text.equals(document.getRawText()))
		{
			int caret = pane.getCaretPosition();
			setText(text);
			pane.setCaretPosition(Math.min(caret, document.getLength()));
		}
	}

	private void setText(String text)
	{
		updating = true;
		try
		{
			document.remove(0, document.getLength());
			document.insertString(0, (text == null) ? "" : text, new SimpleAttributeSet());
		}
		catch (BadLocationException ex)
		{
			LogSupport.exception(this, "setText", ex, true);
		}
		finally
		{
			updating = false;
		}
	}

	/** Gives a style to a part of the text. */
	@Override
	public boolean applyAttributeChange(StyleSubAttribute sa, int start, int end)
	{
		StyleProxy proxy = ProxyFactory.getProxy(sa);
		if (proxy == null)
		{
			return false;
		}
		document.setCharacterAttributes(start, end - start, proxy.getAttributeSet(), false);
		return true;
	}

	/** @return the box as the editor shows it */
	@Override
	public Image getImage()
	{
		BufferedImage image = new BufferedImage(Math.max(1, getUI().getWidth()), Math.max(1, getUI().getHeight()),
			BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		getUI().paint(g);
		g.dispose();
		return image;
	}

	@Override
	public void setBorder(Color color, int width)
	{
		getUI().setBorder(BorderFactory.createLineBorder(color, width));
	}

	/** Commits what an input method is composing. */
	@Override
	public void endComposition()
	{
		InputContext input = pane.getInputContext();
		if (input != null)
		{
			input.endComposition();
		}
	}

	/** The keys go to the pane. */
	@Override
	public void grabFocus()
	{
		pane.requestFocusInWindow();
	}

	@Override
	public boolean hasFocus()
	{
		return pane.hasFocus();
	}

	/** What the user typed becomes the text of the box. */
	@Override
	public void insertUpdate(DocumentEvent e)
	{
		typed();
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		typed();
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
	}

	private void typed()
	{
		if (!updating)
		{
			synchronized (getTool().getContext().getDataModel())
			{
				((TextEditorToolModel) getTool()).getText().setText(document.getRawText());
			}
		}
	}
}
