/*
 * Edits the color and transparency of a set of color attributes through a color picker and an
 * alpha picker laid out side by side in a titled panel. addAttribute and removeAttribute maintain
 * the edited set and call evaluateAttributes, which selects the common color and alpha in the
 * pickers, or the first item when values differ, while the evaluating flag suppresses change
 * reports. A user pick sets haveChanges through fireChanges, and applyChanges then writes the
 * picked color, alpha or both into every attribute, keeping whichever part was left unpicked.
 */
package com.dormelio.groupware.whiteboard.module.ui.attributeEditors;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.AbstractAttribute;
import com.dormelio.groupware.whiteboard.attributes.AttributeEditorInterface;
import com.dormelio.groupware.whiteboard.attributes.ToolColorInterface;
import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.border.TitledBorder;

public class ToolColorEditorUI extends AbstractToolEditorUI
{
	private static I18n i18n = I18n.create(new Object(){});

	/**
	 * Holds ToolColorInterface attributes with a non-null color; every loop below casts its items
	 * to that type.
	 */
	private HashSet attributes = new HashSet();
	private ColorPicker colorCombo;
	private AlphaPicker alphaCombo;
	/**
	 * First attribute passed to addAttribute, used for the tab and display names.
	 */
	private AbstractAttribute attribute = null;
	private WhiteboardContext context;
	private boolean evaluating = false;
	private boolean haveChanges = false;

	/**
	 * Creates an instance of a tool color editor UI panel.
	 */
	public ToolColorEditorUI()
	{
		super();

		try
		{
			initialize();
		}
		catch (Exception ex)
		{
			LogSupport.exception(this, "constructor", ex, true);
		}
	}

	private void initialize()
	{
		this.setLayout(new GridBagLayout());

		TitledBorder panelBorder = new TitledBorder(i18n.getString(StringsProperties.TOOLCOLOREDITORUI_PANELBORDERTITLE));
		this.setBorder(panelBorder);


		// create the components
		colorCombo = new ColorPicker();
		alphaCombo = new AlphaPicker();

		// lay them out
		this.add(colorCombo, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		this.add(alphaCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		// listeners
		colorCombo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				fireChanges();
			}
		});
		alphaCombo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				fireChanges();
			}
		});
	}

	private void fireChanges()
	{
		if (!evaluating)
		{
			haveChanges = true;
			fireTabPropertiesChange(this);
		}
	}

	/**
	 * Initializes the shared context for the editor.
	 * @param context the shared context for the editor.
	 */
	public void setContext(WhiteboardContext context)
	{
		this.context = context;
	}
	/**
	 * Create a new instance of this component.
	 * @return the new instance.
	 */
	public AttributeEditorInterface newInstance()
	{
		ToolColorEditorUI ui = new ToolColorEditorUI();
		ui.setContext(context);
		return ui;
	}

	public void addAttribute(AbstractAttribute attribute)
	{
		// The first argument is recorded even when it is null or has no color, although such an
		// attribute is then kept out of the edited set.
		if (this.attribute == null)
			this.attribute = attribute;
		if (attribute == null || ((ToolColorInterface)attribute).getColor() == null)
			return;
		attributes.add(attribute);
		// The attribute's color is passed to the picker's makeAndAdd before evaluation, which
		// searches the picker's items for the common color.
		colorCombo.makeAndAdd((Color)((ToolColorInterface)attribute).getColor());
		evaluateAttributes();
	}

	public boolean removeAttribute(AbstractAttribute attribute)
	{
		attributes.remove(attribute);
		evaluateAttributes();
		return attributes.isEmpty();
	}

	public void applyChanges()
	{
		int alpha = 0;
		int rgb = 0;
		Color color;
		if (!haveChanges)
			return;

		// Cleared before the loop so a later call does nothing until the user picks again.
		haveChanges = false;
		// A selection that is not a Color means no color was picked; the 0xFFFFFF mask keeps only
		// red, green and blue because alpha comes from the alpha picker, e.g. 0xFF336699 gives
		// 0x336699.
		boolean ignoreColor = !(colorCombo.getColor() instanceof Color);
		if (!ignoreColor)
			rgb = colorCombo.getColor().getRGB() & 0xFFFFFF;
		// A negative alpha means no alpha was picked, so each attribute keeps its own.
		boolean ignoreAlpha = alphaCombo.getAlpha() < 0;
		if (!ignoreAlpha)
			alpha = alphaCombo.getAlpha();

		Iterator iter = attributes.iterator();
		while(iter.hasNext())
		{
			ToolColorInterface toolColor = (ToolColorInterface)iter.next();

			// Changing only alpha reuses each attribute's own RGB, changing only color reuses its
			// own alpha, and with neither picked nothing is written.
			if (ignoreColor)
				rgb = ((Color)toolColor.getColor()).getRGB() & 0xFFFFFF; // Get the original color if we are not going to change it.
			if (ignoreAlpha)
				alpha = toolColor.getAlpha();
			if (ignoreColor && ignoreAlpha)
				continue;
			color = new Color(rgb);
			toolColor.setColor(color, alpha);
		}
	}

	public boolean isApplyValid()
	{
		return true;
	}

	public String getTabName()
	{
		return attribute.getTabName();
	}

	public String getDisplayName()
	{
		return attribute.getDisplayName();
	}

	public void evaluateAttributes()
	{
		// Both start false for an empty set, so index 0 is selected in each picker.
		boolean commonColor = attributes.size() > 0;
		boolean commonAlpha = attributes.size() > 0;
		boolean firstTime = true;
		int rgb = 0;
		int alpha = 0;
		int test = 0;

		// Set before the pickers are updated below so that fireChanges does not record any action
		// event they raise as a user change.
		evaluating = true;
		Iterator iter = attributes.iterator();
		while(iter.hasNext())
		{
			ToolColorInterface toolColor = (ToolColorInterface)iter.next();

			if (firstTime)
			{
				alpha = toolColor.getAlpha();
				rgb = 0xFFFFFF & ((Color)toolColor.getColor()).getRGB();
				firstTime = false;
			}
			else
			{
				if (alpha != toolColor.getAlpha())
					commonAlpha = false;
				test = 0xFFFFFF & ((Color)toolColor.getColor()).getRGB();
				if (rgb != test)
					commonColor = false;
			}
		}

		// Search the combo for a matching color.
		int itemIndex = 0;
		// Scans from the last item down to index 1 for an item whose RGB equals the common one;
		// with no match or differing colors the index ends at 0.
		if (commonColor && !firstTime)
		{
			for (itemIndex = colorCombo.getItemCount() - 1; itemIndex > 0; --itemIndex)
			{
				if (colorCombo.getColorAt(itemIndex) instanceof Color)
				{
					test = 0xFFFFFF & colorCombo.getColorAt(itemIndex).getRGB();
					if (test == rgb)
						break;
				}
			}
		}
		if (colorCombo.getSelectedIndex() != itemIndex)
			colorCombo.setSelectedIndex(itemIndex);

		int alphaIndex = 0;
		if (commonAlpha)
		{
			// Selects the highest index whose alpha is non-negative and not above the common
			// alpha; if none qualifies or the alphas differ, index 0 is used.
			for (alphaIndex = alphaCombo.getItemCount() - 1; alphaIndex > 0; --alphaIndex)
			{
				if (alpha >= alphaCombo.getAlphaAt(alphaIndex) && alphaCombo.getAlphaAt(alphaIndex) >= 0)
				{
					break;
				}
			}
		}
		if (alphaCombo.getSelectedIndex() != alphaIndex)
			alphaCombo.setSelectedIndex(alphaIndex);

		// isEnabled equal to isEmpty means the state is wrong, e.g. enabled with no attributes, so
		// only then is it flipped to enabled exactly when attributes exist.
		if (alphaCombo.isEnabled() == attributes.isEmpty())
			alphaCombo.setEnabled(attributes.isEmpty() ? false : true);
		if (colorCombo.isEnabled() == attributes.isEmpty())
			colorCombo.setEnabled(attributes.isEmpty() ? false : true);
		evaluating = false;
	}
}
