/*
 * Swing panel that shows and edits the color, alpha and frame visibility of one or more
 * ToolImageAlpha attributes at once. addAttribute and removeAttribute update the attributes set
 * and then call evaluateAttributes, which sets each combo to the value all attributes share, or to
 * index 0 when they differ. Combo changes made by the user fire a tab properties change; the
 * evaluating flag keeps the selections made by evaluateAttributes itself from doing so.
 * applyChanges writes the chosen values back to every attribute, keeping each attribute's own
 * value wherever a combo gives no color, a negative alpha or frame index 0.
 */
package com.dormelio.groupware.whiteboard.module.ui.attributeEditors;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.AbstractAttribute;
import com.dormelio.groupware.whiteboard.attributes.AttributeEditorInterface;
import com.dormelio.groupware.whiteboard.attributes.ToolImageAlpha;
import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ToolImageAlphaEditorUI extends AbstractToolEditorUI
{
	public ToolImageAlphaEditorUI()
	{
		// Exceptions from initialize are logged, not rethrown, so a failure leaves a partly built
		// panel instead of failing construction.
		try
		{
			initialize();
		}
		catch (Exception ex)
		{
			LogSupport.exception(this, "constructor", ex, true);
		}
	}

	static private I18n i18n = I18n.create(new Object() {
	});

	/**
	 * Every ToolImageAlpha being edited; as a HashSet, adding the same attribute twice keeps a
	 * single entry.
	 */
	private HashSet attributes = new HashSet();

	private JPanel framePanel = new JPanel(new GridBagLayout());
	private JLabel colorComboLabel = new JLabel();
	private ColorPicker colorCombo;
	private JLabel frameLabel = new JLabel();
	private JComboBox frameCombo = new JComboBox();

	private JPanel alphaPanel = new JPanel(new GridBagLayout());
	private JLabel alphaComboLabel = new JLabel();
	private AlphaPicker alphaCombo;

	/**
	 * The first attribute ever added; it supplies the tab and display names and is not cleared by
	 * removeAttribute.
	 */
	private AbstractAttribute attribute = null;
	private WhiteboardContext context;
	/**
	 * True while evaluateAttributes changes the combo selections, so the listeners ignore those
	 * programmatic events.
	 */
	private boolean evaluating = false;

	static private int COLOR_PICKER_WIDTH = 200;
	static private int COLOR_PICKER_HEIGHT = 20;

	/**
	 * Positions in frameCombo's item list, where index 0 is the no-change entry.
	 */
	private static int HIDE_FRAME_INDEX = 1;
	private static int FRAME_VISIBLE_INDEX = 2;

	private void initialize()
	{
		setLayout(new BorderLayout());
		TitledBorder panelBorder = new TitledBorder(
				i18n.getString(StringsProperties.TOOLCOLOREDITORUI_PANELBORDERTITLE));
		setBorder(panelBorder);
		colorCombo = new ColorPicker();
		// The item order here must match HIDE_FRAME_INDEX and FRAME_VISIBLE_INDEX, because
		// applyChanges and evaluateAttributes work on indexes, not on text.
		frameCombo = new JComboBox(new Object[] { i18n.getString(StringsProperties.EDITORS_NOCHANGE),
			i18n.getString(StringsProperties.IMAGEALPHA_HIDEFRAME),
			i18n.getString(StringsProperties.IMAGEALPHA_SHOWFRAME) }
		);

		alphaCombo = new AlphaPicker();

		add(alphaPanel, BorderLayout.NORTH);
		add(framePanel, BorderLayout.SOUTH);

		framePanel.add(colorCombo, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		framePanel.add(frameCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		alphaPanel.add(alphaCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		colorCombo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (!evaluating)
				{
					fireTabPropertiesChange(ToolImageAlphaEditorUI.this);
				}
			}
		});

		alphaCombo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (!evaluating)
				{
					fireTabPropertiesChange(ToolImageAlphaEditorUI.this);
				}
			}
		});

		frameCombo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (!evaluating)
				{
					// Runs before the change is announced, so the enabled state is current when
					// listeners react.
					evaluateEnables();
					fireTabPropertiesChange(ToolImageAlphaEditorUI.this);
				}
			}
		});
	}

	public void setContext(WhiteboardContext context)
	{
		this.context = context;
	}

	public AttributeEditorInterface newInstance()
	{
		// The copy gets this editor's context but none of its attributes.
		ToolImageAlphaEditorUI ui = new ToolImageAlphaEditorUI();
		ui.setContext(context);
		return ui;
	}

	public void addAttribute(AbstractAttribute attribute)
	{
		if (this.attribute == null)
			this.attribute = attribute;
		this.attributes.add(attribute);
		// Puts the attribute's color into the picker's list so that evaluateAttributes can find
		// and select it.
		colorCombo.makeAndAdd((Color) ((ToolImageAlpha) attribute).getColor());
		evaluateAttributes();
	}

	public boolean removeAttribute(AbstractAttribute attribute)
	{
		this.attributes.remove(attribute);
		evaluateAttributes();
		// Returns true once the last attribute is gone.
		return this.attributes.isEmpty();
	}

	public void applyChanges()
	{
		int alpha = 0;
		int rgb = 0;
		boolean ignoreColor = !(colorCombo.getColor() instanceof Color);
		if (!ignoreColor)
			rgb = colorCombo.getColor().getRGB() & 0x00FFFFFF;
		boolean ignoreAlpha = alphaCombo.getAlpha() < 0;
		if (!ignoreAlpha)
			alpha = alphaCombo.getAlpha();
		boolean ignoreFrame = frameCombo.getSelectedIndex() == 0;
		boolean frameVisible = frameCombo.getSelectedIndex() == FRAME_VISIBLE_INDEX;

		for (Iterator iter = this.attributes.iterator(); iter.hasNext();)
		{
			ToolImageAlpha toolAlpha = (ToolImageAlpha) iter.next();
			if (ignoreColor)
			{
				rgb = ((Color) toolAlpha.getColor()).getRGB() & 0x00FFFFFF;
			}
			if (ignoreAlpha)
			{
				alpha = toolAlpha.getAlpha();
			}
			// With both color and alpha left unchanged, the color is not rewritten; otherwise the
			// unchosen part comes from the attribute, e.g. a new rgb 0x336699 with its own alpha
			// 128.
			if (!ignoreColor || !ignoreAlpha)
			{
				Color color = new Color(rgb);
				toolAlpha.setColor(color, alpha);
			}
			if (!ignoreFrame)
			{
				if (toolAlpha.isFrameVisible() != frameVisible)
					toolAlpha.setFrameVisible(frameVisible);
			}
		}
		evaluateEnables();
	}

   public boolean isApplyValid()
   {
      return true;
   }

	public String getTabName()
	{
		return this.attribute.getTabName();
	}

	public String getDisplayName()
	{
		return this.attribute.getDisplayName();
	}

	public void evaluateAttributes()
	{
		// With an empty set all three flags start false, so every combo falls to index 0.
		boolean commonColor = this.attributes.size() > 0;
		boolean commonAlpha = this.attributes.size() > 0;
		boolean commonVisibleFrame = this.attributes.size() > 0;
		boolean visibleFrame = false;
		boolean firstTime = true;
		int rgb = 0;
		int alpha = 0;
		int test = 0;
		evaluating = true;
		for (Iterator iter = this.attributes.iterator(); iter.hasNext();)
		{
			ToolImageAlpha toolAlpha = (ToolImageAlpha) iter.next();
			// The first attribute sets the reference values; each later one clears a flag on any
			// mismatch.
			if (firstTime)
			{
				alpha = toolAlpha.getAlpha();
				rgb = 0x00FFFFFF & ((Color) toolAlpha.getColor()).getRGB();
				visibleFrame = toolAlpha.isFrameVisible();
				firstTime = false;
				continue;
			}
			if (alpha != toolAlpha.getAlpha())
			{
				commonAlpha = false;
			}
			test = 0x00FFFFFF & ((Color) toolAlpha.getColor()).getRGB();
			if (rgb != test)
			{
				commonColor = false;
			}
			if (toolAlpha.isFrameVisible() != visibleFrame)
			{
				commonVisibleFrame = false;
			}
		}

		int itemIndex = 0;
		if (commonColor && !firstTime)
		{
			// Scans from the last item down to 1; if no color matches, the loop ends at 0 and
			// index 0 is selected.
			for (itemIndex = colorCombo.getItemCount() - 1; itemIndex > 0; itemIndex--)
			{
				if (colorCombo.getColorAt(itemIndex) != null)
				{
					test = 0x00FFFFFF & colorCombo.getColorAt(itemIndex).getRGB();
					if (test == rgb)
					{
						break;
					}
				}
			}
		}
		if (colorCombo.getSelectedIndex() != itemIndex)
		{
			colorCombo.setSelectedIndex(itemIndex);
		}

		// Pick the last entry whose non-negative alpha does not exceed the common alpha.
		int alphaIndex = 0;
		if (commonAlpha)
		{
			// If no entry qualifies, the loop ends at index 0.
			for (alphaIndex = alphaCombo.getItemCount() - 1; alphaIndex > 0; alphaIndex--)
			{
				if (alpha >= alphaCombo.getAlphaAt(alphaIndex) && alphaCombo.getAlphaAt(alphaIndex) >= 0)
				{
					break;
				}
			}
		}
		if (alphaCombo.getSelectedIndex() != alphaIndex)
		{
			alphaCombo.setSelectedIndex(alphaIndex);
		}

		int frameVisibleIndex = 0;
		if (commonVisibleFrame)
		{
			// A visible frame stops at index 2; a hidden one skips 2, since false differs from
			// true, and stops at 1.
			for (frameVisibleIndex = frameCombo.getItemCount() - 1; frameVisibleIndex > 0; frameVisibleIndex--)
			{
				if ((frameVisibleIndex == FRAME_VISIBLE_INDEX) == visibleFrame)
				{
					break;
				}
			}
		}
		if (frameCombo.getSelectedIndex() != frameVisibleIndex)
		{
			frameCombo.setSelectedIndex(frameVisibleIndex);
		}

		evaluateEnables();
		// Cleared only after evaluateEnables, so no combo event during the update triggers a
		// property change.
		evaluating = false;
	}

	private void evaluateEnables()
	{
		// All three combos are enabled exactly when at least one attribute is being edited.
		colorCombo.setEnabled(!attributes.isEmpty());
		frameCombo.setEnabled(!attributes.isEmpty());
		alphaCombo.setEnabled(!attributes.isEmpty());
	}
}
