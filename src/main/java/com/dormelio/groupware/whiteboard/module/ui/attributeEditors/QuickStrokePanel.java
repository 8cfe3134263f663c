/*
 * Provides a compact stroke-width dropdown for the whiteboard's quick tool bar and writes the
 * chosen width into every edited ToolStroke attribute. Callers register attributes through
 * addQuickAttribute, which records source nodes, counts stroke attributes per tab group, adds them
 * to the edited set and recomputes visibility; removeQuickAttribute undoes the same steps. Each
 * change to the set runs evaluateAttributes, which shows the common width in the WidthPicker, or
 * no width when the strokes differ. A user pick marks pending changes through fireChanges, and
 * applyChanges then rewrites only the strokes whose width differs from the pick, keeping their
 * other stroke settings.
 */
package com.dormelio.groupware.whiteboard.module.ui.attributeEditors;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.AbstractAttribute;
import com.dormelio.groupware.whiteboard.attributes.AttributeEditorInterface;
import com.dormelio.groupware.whiteboard.attributes.ToolStroke;
import com.dormelio.groupware.whiteboard.module.ui.menu.QuickEditorInterface;
import com.dormelio.groupware.whiteboard.module.ui.menu.ToolPropertiesPanel;
import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class QuickStrokePanel extends QuickEditorPanel implements QuickEditorInterface
{
	private final I18n i18n = I18n.create(this);

	/**
	 * Widths offered in the dropdown, in this order; each becomes one menu item with a WidthIcon
	 * preview, and only these exact values can be shown as selected.
	 */
	private static float[] widths = {1f, 2f, 4f, 6f, 8f, 10f, 14f, 24f};

	/**
	 * Size of each preview icon; at 28 pixels high even the 24-pixel bar leaves a 2-pixel margin
	 * above it.
	 */
	private static final Dimension ICON_SIZE = new Dimension(80, 28);

	/**
	 * Distinct parent nodes of every attribute offered, stroke or not; the set holds each node
	 * once and is compared with the stroke count to decide visibility.
	 */
	private HashSet<Object>		sourceNodes = new HashSet<Object>();
	private HashSet<ToolStroke>	attributes = new HashSet<ToolStroke>();
	private AbstractAttribute	attribute = null;
	private WhiteboardContext	context;
	private WidthPicker	widthPicker;
	/**
	 * Set while evaluateAttributes pushes values into the picker, so fireChanges ignores any
	 * events those updates raise.
	 */
	private boolean			evaluating = false;
	private boolean			haveChanges = false;
	/**
	 * Reference counts of added stroke attributes keyed by tab name; more than one entry means
	 * strokes from several groups and disables the panel.
	 */
	private HashMap<String, QuickEditorInterface.RefCount>	strokeSources = new HashMap<String, QuickEditorInterface.RefCount>();

	public QuickStrokePanel(WhiteboardContext context)
	{
		super();
		setContext(context);

		try
		{
			jbInit();
		}
		catch (Exception ex)
		{
			LogSupport.exception(this, "constructor", ex, true);
		}
	}

	private void jbInit() throws Exception
	{
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		// create the component
		widthPicker = new WidthPicker(context);
		widthPicker.setFocusable(false);
		widthPicker.setToolTipText(
				i18n.getString(StringsProperties.QUICKSTROKEPANEL_STROKETIP));
		widthPicker.setMinimumSize(new Dimension(85, 15));
		this.add(widthPicker);

		// listeners
		widthPicker.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				fireChanges();
			}
		});

	}

	public void setVisible(boolean visible, int controls)
	{
		// Toggles the picker only when its visibility actually changes.
		if (widthPicker.isVisible() != visible)
			widthPicker.setVisible(visible);
	}

	private void fireChanges()
	{
		// Only user edits mark pending changes and notify listeners; updates made during
		// evaluateAttributes are skipped.
		if (!evaluating)
		{
			haveChanges = true;
			fireTabPropertiesChange(this);
		}
	}

	/**
	 * Method from QuickEditorInterface
	 * @param context
	 */
	public void setContext(WhiteboardContext context)
	{
		this.context = context;
	}

	/**
	 * Method from QuickEditorInterface
	 * @return an instance of QuickStrokePanel.
	 */
	public AttributeEditorInterface newInstance()
	{
		return new QuickStrokePanel(context);
	}

	public void addAttribute(AbstractAttribute attribute)
	{
		// The first attribute added is kept for the tab and display names, and the cast means only
		// ToolStroke attributes may be passed here.
		if (this.attribute == null)
			this.attribute = attribute;
		attributes.add((ToolStroke) attribute);
		evaluateAttributes();
	}

	public boolean removeAttribute(AbstractAttribute attribute)
	{
		attributes.remove(attribute);
		evaluateAttributes();
		// Returns true once no strokes remain, after the picker has been refreshed for the
		// remaining set.
		return attributes.isEmpty();
	}

	public void addQuickAttribute(AbstractAttribute attribute, ToolPropertiesPanel panel)
	{
		// Track the source node of every attribute so that visibility can
		// compare the number of stroke attributes to the number of sources.
		if (attribute.getParent() != null)
			sourceNodes.add((Object) attribute.getParent());

		// Only quick stroke attributes are counted and edited; any other attribute still adds its
		// parent to sourceNodes above.
		if (attribute.isQuickAttribute() && (attribute instanceof ToolStroke))
		{
			String attributeGroup = attribute.getTabName();
			QuickEditorInterface.RefCount refCount = strokeSources.get(attributeGroup);
			if (refCount == null)
			{
				refCount = new QuickEditorInterface.RefCount();
				strokeSources.put(attributeGroup, refCount);
			}
			refCount.addRef();
			addAttribute(attribute);
		}
		validateQuickVisibility();
	}

	/**
	 * The counterpart to addQuickAttribute().  Removes the attribute's
	 * source node and decrements the appropriate attributeGroup using the
	 * RefCount pattern.  When the last stroke attribute of a group is
	 * removed, the entry in the strokeSources map is removed.
	 * @param attribute
	 */
	public void removeQuickAttribute(AbstractAttribute attribute)
	{
		// The parent is dropped even if other attributes of the same node are still registered,
		// because the set holds each node only once.
		sourceNodes.remove(attribute.getParent());

		if (attribute.isQuickAttribute() && (attribute instanceof ToolStroke))
		{
			String attributeGroup = attribute.getTabName();
			QuickEditorInterface.RefCount refCount = strokeSources.get(attributeGroup);
			// An attribute whose group was never counted ends the call here, without revalidating
			// visibility.
			if (refCount == null)
				return;

			refCount.removeRef();
			if (refCount.isEmpty())
				strokeSources.remove(attributeGroup);
			removeAttribute(attribute);
		}

		validateQuickVisibility();
	}

	/**
	 * Shows the panel only when every source node has a stroke attribute,
	 * and enables it only when all strokes belong to a single group.
	 */
	public void validateQuickVisibility()
	{
		// For example, three nodes where only two offered a stroke give 2 != 3, so the panel
		// hides; strokes from two different tabs give two groups, so it stays disabled.
		boolean visible = attributes.size() > 0 && attributes.size() == sourceNodes.size();
		boolean enable = strokeSources.size() == 1;
		setVisible(visible);
		setEnabled(enable && visible);
	}

	public void applyChanges()
	{
		boolean widthDiffers = false;
		if (!haveChanges)
			return;

		// retrieve current settings
		Iterator<ToolStroke> iter = attributes.iterator();
		while(iter.hasNext())
		{
			widthDiffers = false;

			// get the original current stroke settings
			ToolStroke toolStroke = iter.next();
			// The same picked width applies to every stroke; -1 from the picker means no listed
			// width is chosen, so each stroke keeps its own width.
			float width = widthPicker.getSelectedWidth();
			// Keep the original width if no width is selected.
			if (width <= 0f)
				  width = toolStroke.getWidth();
			else if (width != toolStroke.getWidth())
				widthDiffers = true;

			int cap = toolStroke.getCap();
			float dashPhase = toolStroke.getDashPhase();
			float dashArray[] = toolStroke.getDashArray();

			// If we need to do no work, then don't.
			if (!widthDiffers) continue;

			toolStroke.setStroke(width, cap, toolStroke.getLineJoin(), toolStroke.getMiterLimit(), dashArray, dashPhase);

		}
	}

	public boolean isApplyValid()
	{
		return true;
	}

	public String getTabName()
	{
		return (attribute != null) ? attribute.getTabName() : null;
	}

	public String getDisplayName()
	{
		return (attribute != null) ? attribute.getDisplayName() : null;
	}

	public void evaluateAttributes()
	{
		boolean firstTime = true;
		// Starts false for an empty set, so the picker is given -1 and then disabled.
		boolean commonWidth = attributes.size() > 0;
		float width = -1f;
		try
		{
			evaluating = true;
			Iterator<ToolStroke> iter = attributes.iterator();
			// Cycle through the attributes to see if they have a common width.
			while(iter.hasNext())
			{
				ToolStroke toolStroke = iter.next();
				if (firstTime)
				{
					width = toolStroke.getWidth();
					firstTime = false;
				}
				else if (width != toolStroke.getWidth())
					commonWidth = false;
			}

			// Widths 2 and 2 select 2 in the picker; widths 2 and 4 give -1 so no listed width is
			// shown.
			if (!commonWidth)
				width = -1f;

			widthPicker.setSelectedWidth(width);
			widthPicker.setEnabled(!attributes.isEmpty());
		}
		finally
		{
			evaluating = false;
		}
	}

	/**
	 * This is the dropdown menu for the different widths.
	 */
	class WidthPicker extends QuickMenuPicker
	{
		/**
		 * Sorted map from width to item used by setSelectedWidth, while reverse maps each item
		 * back to its width for reading the selection and building item text.
		 */
		private final Map<Float, JMenuItem> widthItems = new TreeMap<Float, JMenuItem>();
		private final Map<JMenuItem, Float> reverse = new HashMap<JMenuItem, Float>();
		/**
		 * @param context the Whiteboard context.
		 */
		WidthPicker(WhiteboardContext context)
		{
			super(context.getThrowableListener());

			setFocusable(false);
			for (float w : widths)
			{
				WidthIcon icon = new WidthIcon(w, ICON_SIZE.width, ICON_SIZE.height);
				// Each item is added with no label, only its preview icon.
				JMenuItem item = add((String) null, icon);
				widthItems.put(w, item);
				reverse.put(item, w);
			}
		}

		/**
		 * Formats the localized item text with the item's width as the argument; an item not
		 * created here gets null.
		 */
		protected String getItemText(JMenuItem item)
		{
			Float w = reverse.get(item);
			if (w != null)
				return i18n.getString(StringsProperties.QUICKSTROKEPANEL_STROKEITEMTEXT,
						new Object[]{w});
			return null;
		}

		public float getSelectedWidth()
		{
			// Returns -1 when the selection is not one of the width items, including when nothing
			// is selected.
			Float w = reverse.get(getSelectedItem());
			if (w != null)
				return w;
			return -1f;
		}

		public void setSelectedWidth(float w)
		{
			// Lookup is by exact Float key, so -1 or a width outside widths, such as 3, passes
			// null to setSelectedItem.
			setSelectedItem(widthItems.get(w));
		}
	}

	static class WidthIcon implements Icon
	{
		private int     iconHeight;
		private int     iconWidth;
		private float   strokeWidth;

		WidthIcon(float strokeWidth, int iconWidth, int iconHeight)
		{
			this.iconWidth = iconWidth;
			this.iconHeight = iconHeight;
			this.strokeWidth = strokeWidth;
		}

		public int getIconHeight()
		{
			return iconHeight;
		}

		public int getIconWidth()
		{
			return iconWidth;
		}

		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			// Centers the bar vertically, e.g. width 4 in a 28-pixel icon gives dy = round(24 / 2)
			// = 12; a bar taller than the icon clamps dy to 0.
			int dy = Math.max(0, Math.round((iconHeight - strokeWidth) / 2f));
			g.setColor(c.getBackground());
			g.fillRect(x, y, iconWidth, iconHeight);
			g.setColor(c.getForeground());
			g.fillRect(x, y + dy, iconWidth, Math.round(strokeWidth));
		}
	}

	/**
	 * Holds a dash phase and dash pattern; a NaN phase marks the item as meaning no change.
	 */
	class DashItem
	{
		float   phase;
		float[] dashes;
		float[] exteriorDashes;

		public DashItem(float phase, float[] dashes)
		{
			this.phase = phase;
			this.dashes = dashes;
			this.exteriorDashes = new float[dashes.length];
		}
		public float getPhase()
		{
			return phase;
		}

		public float[] getDashes(float lineWidth)
		{
			return dashes;
		}

		public boolean hasDashes()
		{
			return dashes.length > 0;
		}

    	public boolean isNoChange()
    	{
    		return Float.isNaN(phase);
    	}

		public void setNoChange()
		{
			phase = Float.NaN;
		}
	}
}
