package com.dormelio.groupware.whiteboard.module.ui.attributeEditors;

import com.dormelio.util.I18n;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * A combo box of colours: "no change" first (no colour), then the preset colours and the colours
 * added, then "custom", which asks for a colour with a colour chooser.
 */
public class ColorPicker extends JComboBox<Object>
{
	private static final I18n i18n = I18n.create(ColorPicker.class);

	private static final Object[][] PRESETS = {
		{ StringsProperties.EDITORS_BLACK, Color.black },
		{ StringsProperties.EDITORS_GRAY, Color.gray },
		{ StringsProperties.EDITORS_MAROON, new Color(128, 0, 0) },
		{ StringsProperties.EDITORS_OLIVE, new Color(128, 128, 0) },
		{ StringsProperties.EDITORS_FOREST, new Color(0, 128, 0) },
		{ StringsProperties.EDITORS_TEAL, new Color(0, 128, 128) },
		{ StringsProperties.EDITORS_NAVY, new Color(0, 0, 128) },
		{ StringsProperties.EDITORS_PURPLE, new Color(128, 0, 128) },
		{ StringsProperties.EDITORS_PEACH, new Color(255, 204, 153) },
		{ StringsProperties.EDITORS_WHITE, Color.white },
		{ StringsProperties.EDITORS_LIGHTGRAY, Color.lightGray },
		{ StringsProperties.EDITORS_RED, Color.red },
		{ StringsProperties.EDITORS_YELLOW, Color.yellow },
		{ StringsProperties.EDITORS_GREEN, Color.green },
		{ StringsProperties.EDITORS_CYAN, Color.cyan },
		{ StringsProperties.EDITORS_BLUE, Color.blue },
		{ StringsProperties.EDITORS_MAGENTA, Color.magenta },
		{ StringsProperties.EDITORS_BROWN, new Color(153, 102, 51) } };

	/** A colour with its name. */
	private static final class ColorItem
	{
		final Color color;

		final String name;

		ColorItem(Color color, String name)
		{
			this.color = color;
			this.name = name;
		}

		@Override
		public String toString()
		{
			return name;
		}
	}

	private final String custom = i18n.getString(StringsProperties.EDITORS_CUSTOM);

	private int lastIndex;

	/**
	 * A picker with "no change" selected.
	 */
	public ColorPicker()
	{
		addItem(i18n.getString(StringsProperties.EDITORS_NOCHANGE));
		for (Object[] preset : PRESETS)
		{
			addItem(new ColorItem((Color) preset[1], i18n.getString((StringsProperties) preset[0])));
		}
		addItem(custom);
		setRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index,
				boolean isSelected, boolean cellHasFocus)
			{
				JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected,
					cellHasFocus);
				label.setIcon((value instanceof ColorItem) ? new Swatch(((ColorItem) value).color) : null);
				return label;
			}
		});
		setSelectedIndex(0);
	}

	/**
	 * Selecting "custom" asks for a colour; the colour chosen is added and selected, else the
	 * former selection comes back.
	 */
	@Override
	public void setSelectedIndex(int index)
	{
		if (index >= 0 && getItemAt(index) == custom)
		{
			Color color = JColorChooser.showDialog(this, i18n.getString(StringsProperties.TOOLCOLOREDITORUI_CHOOSECOLOR),
				getColorAt(lastIndex));
			if (color == null)
			{
				super.setSelectedIndex(lastIndex);
				return;
			}
			makeAndAdd(color);
			index = indexOf(color);
		}
		lastIndex = index;
		super.setSelectedIndex(index);
	}

	/**
	 * Adds a colour (with its RGB value as name) unless the picker has it already.
	 */
	public void makeAndAdd(Color color)
	{
		if (color != null && indexOf(color) < 0)
		{
			insertItemAt(new ColorItem(color, String.format("#%06X", color.getRGB() & 0xFFFFFF)), getItemCount() - 1);
		}
	}

	private int indexOf(Color color)
	{
		for (int i = 1; i < getItemCount(); i++)
		{
			Color c = getColorAt(i);
			if (c != null && (c.getRGB() & 0xFFFFFF) == (color.getRGB() & 0xFFFFFF))
			{
				return i;
			}
		}
		return -1;
	}

	/** @return the colour selected, or null for "no change" */
	public Color getColor()
	{
		return (getSelectedIndex() < 0) ? null : getColorAt(getSelectedIndex());
	}

	/** @return the colour of an item, or null for "no change" and "custom" */
	public Color getColorAt(int index)
	{
		Object item = getItemAt(index);
		return (item instanceof ColorItem) ? ((ColorItem) item).color : null;
	}

	/** A small square of a colour. */
	private static final class Swatch implements Icon
	{
		private final Color color;

		Swatch(Color color)
		{
			this.color = color;
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			g.setColor(color);
			g.fillRect(x, y, 12, 12);
			g.setColor(Color.darkGray);
			g.drawRect(x, y, 11, 11);
		}

		@Override
		public int getIconWidth()
		{
			return 12;
		}

		@Override
		public int getIconHeight()
		{
			return 12;
		}
	}
}
