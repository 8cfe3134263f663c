package com.dormelio.groupware.whiteboard.tools;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.ToolColor;
import com.dormelio.groupware.whiteboard.attributes.ToolStyleRunList;
import com.dormelio.groupware.whiteboard.attributes.ToolText;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.WBElement;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.event.MouseEvent;
import java.text.AttributedString;

/**
 * A text box: a text with style runs, on a fill that is clear until given a colour. It draws its
 * text line by line in the default font and the line colour, clipped to its bounds. While the
 * user types into it, the canvas shows it through its renderer, the text editor.
 */
public class TextEditorToolModel extends AbstractToolModel implements Cloneable, ToolRenderer
{
	static final String WBD_NAME = "TextEditorTool";

	/** The class of the editor the canvas makes for typing into a text box. */
	static final String RENDERER_CLASS = "com.dormelio.groupware.whiteboard.module.ui.swingsupport.TextEditorRenderer";

	/** The fill colour. */
	protected ToolColor fillColor;

	private ToolText text;

	private ToolStyleRunList styleRuns;

	/**
	 * An empty text box.
	 */
	public TextEditorToolModel(WhiteboardContext context)
	{
		super(context, WBD_NAME);
		fillColor = new ToolColor(context, "FillColor");
		fillColor.setDisplayName(I18N.getString(StringsProperties.TOOL_FILLCOLOR));
		fillColor.setColor(Color.white, 0);
		text = new ToolText(context);
		styleRuns = new ToolStyleRunList(context, "StyleRuns");
		registerIfClass("TextEditorToolModel");
	}

	@Override
	protected void registerAttributes()
	{
		super.registerAttributes();
		addAttribute(fillColor);
		addAttribute(text);
		addAttribute(styleRuns);
	}

	/** @return the fill colour */
	public ToolColor getFillColor()
	{
		return fillColor;
	}

	/** @return the text attribute */
	public ToolText getText()
	{
		return text;
	}

	/**
	 * Fills the box if its fill shows, then draws the text lines, wrapped at its width as the
	 * editor wraps them.
	 */
	@Override
	public void render(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g;
		Rectangle r = getVBounds();
		if (fillColor.getAlpha() > 0)
		{
			g2.setColor((Color) fillColor.getColor());
			g2.fill(r);
		}
		if (text.getText() == null)
		{
			return;
		}
		Shape clip = g2.getClip();
		g2.clip(r);
		g2.setColor((Color) color.getColor());
		Font font = new Font(ToolDefinitions.FONT_NAME_DEFAULT, ToolDefinitions.FONT_STYLE_DEFAULT,
			ToolDefinitions.FONT_SIZE_DEFAULT);
		g2.setFont(font);
		float y = r.y;
		for (String line : text.getText().split("\n", -1))
		{
			if (line.isEmpty())
			{
				y += g2.getFontMetrics().getHeight();
				continue;
			}
			AttributedString styled = new AttributedString(line);
			styled.addAttribute(TextAttribute.FONT, font);
			LineBreakMeasurer measurer = new LineBreakMeasurer(styled.getIterator(), g2.getFontRenderContext());
			while (measurer.getPosition() < line.length())
			{
				TextLayout layout = measurer.nextLayout(Math.max(1, r.width));
				y += layout.getAscent();
				layout.draw(g2, r.x, y);
				y += layout.getDescent() + layout.getLeading();
			}
		}
		g2.setClip(clip);
	}

	@Override
	public AbstractUI getUI()
	{
		return null;
	}

	@Override
	public AbstractToolModel toolFactory(ScreenModel screen, WBNode container, ActionEvent ev, boolean reciprocal)
	{
		AbstractToolModel tool = creationCopy();
		tool.toolRect.setSize(1.0, 1.0);
		return tool;
	}

	@Override
	public boolean unselectOnCreation()
	{
		return false;
	}

	/** A press places the box, a drag sizes it, a release ends it (state 2). */
	@Override
	public int creationMouseEvent(MouseEvent e)
	{
		switch (e.getID())
		{
			case MouseEvent.MOUSE_PRESSED:
				initialized = true;
				setLocation(e.getX(), e.getY());
				return 0;
			case MouseEvent.MOUSE_DRAGGED:
				setSize(e.getX() - getLocation().getIntLocation().x, e.getY() - getLocation().getIntLocation().y);
				return 0;
			case MouseEvent.MOUSE_RELEASED:
				return 2;
			default:
				return 0;
		}
	}

	@Override
	public String getRendererClassName()
	{
		return RENDERER_CLASS;
	}

	/** The canvas keeps the renderer and drops it; the tool holds nothing of it. */
	@Override
	public void removeRenderer()
	{
	}

	/** A copy has its own fill, text and runs. */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		TextEditorToolModel tool = (TextEditorToolModel) super.clone();
		tool.fillColor = (ToolColor) fillColor.clone();
		tool.text = (ToolText) text.clone();
		tool.styleRuns = (ToolStyleRunList) styleRuns.clone();
		tool.registerIfClass("TextEditorToolModel");
		return tool;
	}

	@Override
	public WBElement objectToElement(WBElement parent, ProgressUpdate progress) throws Exception
	{
		return toolElement(progress);
	}
}
