package com.dormelio.groupware.whiteboard.module.ui.attributeEditors;

import com.dormelio.util.I18n;

import javax.swing.JComboBox;

/**
 * A combo box of opacities: "no change" first, then 0 to 100 percent in rising order.
 */
public class AlphaPicker extends JComboBox<String>
{
	private static final I18n i18n = I18n.create(AlphaPicker.class);

	/** The alpha of each item; -1 is "no change". */
	private static final int[] ALPHAS = { -1, 0, 64, 128, 191, 255 };

	/**
	 * A picker with "no change" selected.
	 */
	public AlphaPicker()
	{
		addItem(i18n.getString(StringsProperties.EDITORS_NOCHANGE));
		for (int i = 1; i < ALPHAS.length; i++)
		{
			addItem(i18n.getString(StringsProperties.QUICKALPHAPICKER_GENERICALPHATEXT,
				Math.round(ALPHAS[i] * 100 / 255f)));
		}
		setSelectedIndex(0);
	}

	/** @return the alpha selected (0-255), or -1 for "no change" */
	public int getAlpha()
	{
		return getAlphaAt(getSelectedIndex());
	}

	/** @return the alpha of an item, or -1 for "no change" */
	public int getAlphaAt(int index)
	{
		return (index <= 0 || index >= ALPHAS.length) ? -1 : ALPHAS[index];
	}
}
