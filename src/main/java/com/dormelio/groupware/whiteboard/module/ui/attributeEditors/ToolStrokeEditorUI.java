/*
 * A Swing panel of three combo boxes that edits the width, end cap and dashing of one or more
 * ToolStroke attributes at once. addAttribute and removeAttribute change the edited set and call
 * evaluateAttributes, which sets each combo to the value all strokes share or to its "no change"
 * entry when they differ. While it runs, the evaluating flag keeps those selections from counting
 * as edits. User selections go through fireChanges, which sets haveChanges and calls
 * fireTabPropertiesChange. applyChanges then writes the chosen values into each stroke, keeping a
 * stroke's own value wherever "no change" is selected. Inner renderer and icon classes draw each
 * combo entry, and the dash previews use the currently selected cap.
 */
package com.dormelio.groupware.whiteboard.module.ui.attributeEditors;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.AbstractAttribute;
import com.dormelio.groupware.whiteboard.attributes.AttributeEditorInterface;
import com.dormelio.groupware.whiteboard.attributes.ToolStroke;
import com.dormelio.groupware.whiteboard.module.ui.LineUI;
import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

public class ToolStrokeEditorUI extends AbstractToolEditorUI {
    static private I18n i18n = I18n.create(new Object() {
  });
  /**
   * Label for the "no change" entries. It is read from i18n once, when the class is initialised,
   * and used by the cap and dash renderers.
   */
  static private String NO_CHANGE = i18n.getString(StringsProperties.EDITORS_NOCHANGE);

    /**
     * Bit flags for the controls mask of setVisible, combined with OR. For example, WIDTH_VISIBLE
     * | DASH_VISIBLE (5) affects the width and dash combos but not the cap combo.
     */
    public static final int WIDTH_VISIBLE = 1;

    public static final int CAP_VISIBLE = 2;

    public static final int DASH_VISIBLE = 4;
    /**
     * Entry 0.0 acts as "no change": applyChanges keeps a stroke's width for any value <= 0, and
     * the renderer shows no text for it. evaluateAttributes relies on the ascending order to find
     * the first entry at or above a common width.
     */
    private static float[] widths = {0.0f, 1.0f, 2.0f, 4.0f, 6.0f, 8.0f, 10.0f, 14.0f, 24.0f};
    /**
     * Index 0 holds -1, the "no change" cap. applyChanges keeps a stroke's cap for negative
     * values, and evaluateAttributes selects it when strokes disagree.
     */
    private static int[] caps = { -1, BasicStroke.CAP_BUTT, BasicStroke.CAP_ROUND, BasicStroke.CAP_SQUARE };
    /**
     * Used as both the on and the off length of the one dashed pattern. It does not scale with
     * line width, because getDashes ignores its argument.
     */
    private static final float DASH_LENGTH = 5.0f;
    // First item (NaN phase) stands for "no change"
    private DashItem[] dashItems = {
    		      new DashItem(Float.NaN, new float[] { }),
    		      new DashItem(0, new float[] { }),
    		      new DashItem(0, new float[] { DASH_LENGTH, DASH_LENGTH })
    		  };

    /**
     * Raw set of the edited attributes; duplicates are ignored. applyChanges and
     * evaluateAttributes cast every element to ToolStroke, so only ToolStroke instances may be
     * added.
     */
    private HashSet attributes = new HashSet();

    /**
     * First attribute ever added; it supplies the tab and display names. removeAttribute does not
     * clear it.
     */
    private AbstractAttribute attribute = null;

    private WhiteboardContext context;
    private JComboBox widthCombo = new JComboBox();
    private JComboBox capCombo = new JComboBox();
    private JComboBox dashCombo = new JComboBox();
    /**
     * Both borders are 2 pixels on every side, so selected and unselected cells keep the same
     * size; only the visible line differs.
     */
    private Border lineBorder = BorderFactory.createLineBorder(Color.black, 2);
    private Border emptyBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);
    private WidthComboRenderer widthComboRenderer;
    private CapComboRenderer capComboRenderer;
    private DashComboRenderer dashComboRenderer;
    /**
     * These three values only feed the DashIcon preview stroke. The cap listener updates
     * selectedCap, while join and mitre keep these defaults.
     */
    private int selectedCap = BasicStroke.CAP_ROUND;
    private int selectedJoin = BasicStroke.JOIN_ROUND;
    private float selectedMitre = 10.0f;
    /**
     * Opaque object returned by LineUI.drawLine and passed back on its next call. All dash
     * previews share it.
     */
    private Object dashLineStorage = null;
    private HashMap strokeSources = new HashMap();
    /**
     * True while evaluateAttributes selects combo entries, so the action events those selections
     * raise are not treated as user edits.
     */
    private boolean evaluating = false;
    /**
     * Set by fireChanges. applyChanges returns at once until it is true.
     */
    private boolean haveChanges = false;

    /**
     * Creates a new ToolStrokeEditorUI object.
     */
    public ToolStrokeEditorUI() {
        try {
            jbInit();
        } catch (Exception ex) {
            // A failure while building the controls is logged instead of thrown, so construction
            // still returns a panel.
            LogSupport.exception(this, "constructor", ex, true);
        }
    }

    private void jbInit() throws Exception {
        // Lays the controls out left to right in the order width, cap, dash.
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(widthCombo);
        add(capCombo);
        add(dashCombo);
        widthCombo.setFocusable(false);
        capCombo.setFocusable(false);
        dashCombo.setFocusable(false);
        widthCombo.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
        capCombo.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
        dashCombo.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
        widthComboRenderer = new WidthComboRenderer();
        widthCombo.setRenderer(widthComboRenderer);

        // Items are Float objects; applyChanges and WidthComboRenderer cast them back to Float.
        for (int i = 0; i < widths.length; i++) {
            widthCombo.addItem(new Float(widths[i]));
        }

        capComboRenderer = new CapComboRenderer();
        capCombo.setRenderer(capComboRenderer);

        for (int i = 0; i < caps.length; i++) {
            capCombo.addItem(new Integer(caps[i]));
        }

        // Tracks the chosen cap for the dash previews. The "no change" entry (-1) maps to CAP_BUTT
        // so that BasicStroke never receives a negative cap. The dash combo is then invalidated,
        // because its icons depend on selectedCap.
        capCombo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (capCombo.getSelectedItem() instanceof Integer &&
                            (((Integer)capCombo.getSelectedItem()).intValue() >= 0)) {
                        selectedCap = ((Integer)capCombo.getSelectedItem()).intValue();
                    } else { // Will set a default CAP
                              // as we should never allow an
                              // index < 0
                        selectedCap = BasicStroke.CAP_BUTT;
                    }
                    dashCombo.invalidate();
                }
            });
        dashComboRenderer = new DashComboRenderer();
        dashCombo.setRenderer(dashComboRenderer);

        // Items stay in array order: index 0 is "no change", index 1 solid and the last one
        // dashed. The backward search in evaluateAttributes depends on this order.
        for (int i = 0; i < dashItems.length; i++) {
            dashCombo.addItem(dashItems[i]);
        }

        // Selection changes in any of the three combos end up in fireChanges, which ignores the
        // ones made by evaluateAttributes.
        dashCombo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fireChanges();
                }
            });
        capCombo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fireChanges();
                }
            });
        widthCombo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fireChanges();
                }
            });
    }

    /**
     * Only the combos whose bit is set in controls are changed; the others keep their state. For
     * example, setVisible(false, CAP_VISIBLE) hides only the cap combo. Each setVisible call is
     * skipped when the combo is already in the requested state.
     */
    public void setVisible(boolean visible, int controls) {
        if ((controls & WIDTH_VISIBLE) != 0) {
            if (widthCombo.isVisible() != visible) {
                widthCombo.setVisible(visible);
            }
        }

        if ((controls & CAP_VISIBLE) != 0) {
            if (capCombo.isVisible() != visible) {
                capCombo.setVisible(visible);
            }
        }

        if ((controls & DASH_VISIBLE) != 0) {
            if (dashCombo.isVisible() != visible) {
                dashCombo.setVisible(visible);
            }
        }
    }

    /**
     * User edits mark the editor dirty and notify listeners. Suppressed during evaluation so that
     * refreshing the display cannot trigger an apply.
     */
    private void fireChanges() {
        if (!evaluating) {
            haveChanges = true;
            fireTabPropertiesChange(this);
        }
    }

    public void setContext(WhiteboardContext context) {
        this.context = context;
    }

    /**
     * The new editor shares this editor's context but starts with no attributes and disabled-state
     * selections from its own evaluation.
     */
    public AttributeEditorInterface newInstance() {
        ToolStrokeEditorUI ui = new ToolStrokeEditorUI();
        ui.setContext(context);

        return ui;
    }

    /**
     * The first attribute added becomes the source of the tab and display names. The set ignores
     * duplicates, and the combos are then re-evaluated for the enlarged set.
     */
    public void addAttribute(AbstractAttribute attribute) {
        if (this.attribute == null) {
            this.attribute = attribute;
        }

        attributes.add(attribute);
        evaluateAttributes();
    }

    /**
     * Returns true once the last attribute is gone, which tells the caller the editor has nothing
     * left to edit.
     */
    public boolean removeAttribute(AbstractAttribute attribute) {
        attributes.remove(attribute);
        evaluateAttributes();

        return attributes.isEmpty();
    }

    /**
     * For each stroke, merges the selected width, cap and dash with that stroke's own values
     * wherever "no change" is chosen. setStroke is called only if at least one value differs, and
     * join and miter limit are always kept.
     */
    public void applyChanges() {
        boolean widthDiffers = false;
        boolean capDiffers = false;
        boolean dashDiffers = false;

        if (!haveChanges) {
            return;
        }

        Iterator iter = attributes.iterator();

        while (iter.hasNext()) {
            widthDiffers = false;
            capDiffers = false;
            dashDiffers = false;

            ToolStroke toolStroke = (ToolStroke)iter.next();

            // Example: with 4.0 selected, a stroke of width 2 gets widthDiffers and becomes width
            // 4. With 0.0 selected, its width stays 2.
            float width = ((Float)widthCombo.getSelectedItem()).floatValue();

            if (width <= 0) {
                width = toolStroke.getWidth();
            } else {
                if (width != toolStroke.getWidth()) {
                    widthDiffers = true;
                }
            }

            int cap = ((Integer)capCombo.getSelectedItem()).intValue();

            if (cap < 0) {
                cap = toolStroke.getCap();
            } else {
                if (cap != toolStroke.getCap()) {
                    capDiffers = true;
                }
            }

            DashItem dashItem = (DashItem)dashCombo.getSelectedItem();
            float dashPhase;
            float[] dashArray;

            // The NaN-phase item keeps the stroke's dash settings. The solid item maps to phase 0
            // with a null array, and the dashed item supplies its fixed pattern.
            if (dashItem.isNoChange()) {
                dashPhase = toolStroke.getDashPhase();
                dashArray = toolStroke.getDashArray();
            } else {
                if (dashItem.hasDashes()) {
                  dashPhase = dashItem.getPhase();
                  dashArray = dashItem.getDashes(width);
                } else {
                  dashPhase = 0;
                  dashArray = null;
                }

                // Arrays are compared by reference, not by contents. A selected pattern therefore
                // counts as different unless it is the very array the stroke returns.
                if ((dashPhase != toolStroke.getDashPhase()) ||
                        (dashArray != toolStroke.getDashArray())) {
                    dashDiffers = true;
                }
            }

            if (widthDiffers || capDiffers || dashDiffers) {
                toolStroke.setStroke(width, cap, toolStroke.getLineJoin(),
                    toolStroke.getMiterLimit(), dashArray, dashPhase);
            }
        }
    }

    /**
     * Every combination of selections can be applied, so apply is always allowed.
     */
    public boolean isApplyValid() {
        return true;
    }

    /**
     * Both names come from the first attribute added, or are null if none was ever added.
     */
    public String getTabName() {
        return (attribute != null) ? (attribute.getTabName()) : (null);
    }

    public String getDisplayName() {
        return (attribute != null) ? (attribute.getDisplayName()) : (null);
    }

    /**
     * Compares every stroke with the first one the iterator yields. For an empty set, all common
     * flags start false, so each combo goes to index 0 and is disabled. Dashing is compared only
     * by whether a dash array exists, not by its pattern.
     */
    public void evaluateAttributes() {
        boolean firstTime = true;
        boolean commonWidth = attributes.size() > 0;
        boolean commonCap = attributes.size() > 0;
        boolean commonDashing = attributes.size() > 0;
        float width = 0;
        int cap = 0;
        boolean dashing = false;
        evaluating = true;

        Iterator iter = attributes.iterator();

        while (iter.hasNext()) {
            ToolStroke toolStroke = (ToolStroke)iter.next();

            if (firstTime) {
                width = toolStroke.getWidth();
                cap = toolStroke.getCap();
                dashing = (toolStroke.getDashArray() != null);
                firstTime = false;
            } else {
                if (width != toolStroke.getWidth()) {
                    commonWidth = false;
                }

                if (cap != toolStroke.getCap()) {
                    commonCap = false;
                }

                if (dashing != (toolStroke.getDashArray() != null)) {
                    commonDashing = false;
                }
            }
        }

        int widthIndex = 0;

        // Picks the first entry at or above the common width. Example: width 3 skips 0, 1 and 2
        // and selects 4.0 at index 3. Width 0 selects index 0.
        if (commonWidth) {
            while ((widthIndex < widthCombo.getItemCount()) &&
                    !(((Float)widthCombo.getItemAt(widthIndex)).floatValue() >= width)) {
                widthIndex++;
            }
            // A width above every entry shows "no change", which keeps each stroke's own width.
            if (widthIndex == widthCombo.getItemCount()) widthIndex = 0;
        }

        if (widthCombo.getSelectedIndex() != widthIndex) {
            widthCombo.setSelectedIndex(widthIndex);
        }

        int capIndex = 0;

        // A common cap selects its exact entry. If caps differ, index 0 stays selected, which is
        // the -1 "no change" entry.
        if (commonCap) {
            while ((capIndex < capCombo.getItemCount()) &&
                    ((Integer)capCombo.getItemAt(capIndex)).intValue() != cap) {
                capIndex++;
            }
        }

        if (capCombo.getSelectedIndex() != capIndex) {
            capCombo.setSelectedIndex(capIndex);
        }

        int dashIndex = 0;

        // Searches from the end so that undashed strokes match the solid item at index 1 rather
        // than index 0, which also has no dashes. Dashed strokes match index 2, and differing
        // strokes keep index 0.
        if (commonDashing) {
            dashIndex = dashCombo.getItemCount() - 1;
            while ((dashIndex >= 0) &&
                    (dashing != ((DashItem)dashCombo.getItemAt(dashIndex)).hasDashes())) {
                dashIndex--;
            }
        }

        if (dashCombo.getSelectedIndex() != dashIndex) {
            dashCombo.setSelectedIndex(dashIndex);
        }

        // The three combos are enabled together exactly when there are attributes. widthCombo's
        // state stands for all three.
        if (widthCombo.isEnabled() == attributes.isEmpty()) {
            widthCombo.setEnabled(!attributes.isEmpty());
            capCombo.setEnabled(!attributes.isEmpty());
            dashCombo.setEnabled(!attributes.isEmpty());
        }

        evaluating = false;
    }

    /**
     * A NaN phase marks the "no change" item. Otherwise the phase and dashes are passed to
     * BasicStroke and ToolStroke.setStroke as they are.
     */
    class DashItem {
      float phase;
      float[] dashes;
      float[] exteriorDashes;

      public DashItem(float phase, float[] dashes) {
        this.phase = phase;
        this.dashes = dashes;
        exteriorDashes = new float[dashes.length];
      }

      public float getPhase() {
        return phase;
      }

      /**
       * Returns the same stored array for every line width.
       */
      public float[] getDashes(float lineWidth) {
        return dashes;
      }

      public boolean hasDashes() {
        return dashes.length > 0;
      }

      public boolean isNoChange() {
        return Float.isNaN(phase);
      }

      public void setNoChange() {
        phase = Float.NaN;
      }
    }

    /**
     * One JLabel is reused for every cell. Each setter is guarded by a comparison so that
     * unchanged properties are not reset. Negative caps get the NO_CHANGE text with a zero-width
     * icon.
     */
    class CapComboRenderer extends JLabel implements ListCellRenderer {
        private CapIcon icon = new CapIcon();

        public Component getListCellRendererComponent(JList list,
            Object value, int index, boolean isSelected, boolean cellHasFocus) {
            Integer item = (Integer)value;
            icon.setCapStyle(item);

            if (getIcon() != icon) {
                setIcon(icon);
            }

            if ((item instanceof Integer) &&
                    (item.intValue() >= 0)) {
                if (!getText().equals("")) {
                    setText("");
                }
            } else {
                if (!NO_CHANGE.equals(getText())) {
                    setText(NO_CHANGE);
                }
            }

            if (isSelected) {
                if (getBorder() != lineBorder) {
                    setBorder(lineBorder);
                }
            } else  {
                if (getBorder() != emptyBorder) {
                    setBorder(emptyBorder);
                }
            }

            return this;
        }
    }

    /**
     * The NaN-phase item shows the NO_CHANGE text. Other items show only the preview icon, drawn
     * with the cap currently chosen in the cap combo.
     */
    class DashComboRenderer extends JLabel implements ListCellRenderer {
        private DashIcon icon = new DashIcon();

        public Component getListCellRendererComponent(JList list,
            Object value, int index, boolean isSelected, boolean cellHasFocus) {
            DashItem item = (DashItem)value;
            icon.setDashItem(item);

            if (getIcon() != icon) {
                setIcon(icon);
            }

            if (!Float.isNaN(item.getPhase())) {
                if (!getText().equals("")) {
                    setText("");
                }
            } else {
                if (!NO_CHANGE.equals(getText())) {
                    setText(NO_CHANGE);
                }
            }

            if (isSelected) {
                if (getBorder() != lineBorder) {
                    setBorder(lineBorder);
                }
            } else {
                if (getBorder() != emptyBorder) {
                    setBorder(emptyBorder);
                }
            }

            return this;
        }
    }

    /**
     * Positive widths show their integer value next to the bar; for example, 14.0 shows "14". The
     * 0.0 entry shows no text and an empty icon.
     */
    class WidthComboRenderer extends JLabel implements ListCellRenderer {
        private WidthIcon icon = new WidthIcon();

        public Component getListCellRendererComponent(JList list,
            Object value, int index, boolean isSelected, boolean cellHasFocus) {
            Float item = (Float)value;
            icon.setLineWidth(item);

            if (getIcon() != icon) {
                setIcon(icon);
            }

            if ((item instanceof Float) && (item.intValue() > 0)) {
                String text = Integer.toString(item.intValue());

                if (!getText().equals(text)) {
                    setText(text);
                }
            } else {
                if (!getText().equals("")) {
                    setText("");
                }
            }

            if (isSelected) {
                if (getBorder() != lineBorder) {
                    setBorder(lineBorder);
                }
            } else {
                if (getBorder() != emptyBorder) {
                    setBorder(emptyBorder);
                }
            }

            return this;
        }
    }

    /**
     * Draws a vertical bar as thick as the line width, centred in a 30 by 15 box. Example: width 6
     * gives offset (30 - 6) / 2 = 12, so a 6-pixel bar is drawn at x + 12. Width 0 draws nothing,
     * and widths of 30 or more fill the box.
     */
    class WidthIcon implements Icon {
        private Float lineWidth;
        private int width;
        private int height;

        /**
         * Creates a new WidthIcon object.
         */
        public WidthIcon() {
            this(new Float(0), 30, 15);
        }

        /**
         * Creates a new WidthIcon object.
         */
        public WidthIcon(Float lineWidth, int width, int height) {
            this.lineWidth = lineWidth;
            this.width = width;
            this.height = height;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            if (lineWidth.intValue() < width) {
                g.setColor(SystemColor.textText);

                if (lineWidth.intValue() > 0) {
                    int offset = (int)((width - lineWidth) / 2f);
                    g.fillRect(x + offset, y, lineWidth.intValue(), height);
                }
            } else {
                g.setColor(SystemColor.textText);
                g.fillRect(x, y, width, height);
            }
        }

        public void setLineWidth(Float lineWidth) {
            this.lineWidth = lineWidth;
        }

        public Float getLineWidth() {
            return lineWidth;
        }

        /**
         * Never narrower than the 30-pixel box, so widths of 30 or more widen the icon.
         */
        public int getIconWidth() {
            if ((lineWidth instanceof Float) && (lineWidth.intValue() > 0)) {
                return Math.max(width, lineWidth.intValue());
            } else {
                return width;
            }
        }

        public int getIconHeight() {
            return height;
        }
    }

    /**
     * Draws a horizontal bar 11 pixels thick (15 minus two 2-pixel insets) from x + 5 to x + 30.
     * Round caps add 11-pixel circles at x and x + 24, and square caps add squares there, so
     * capped bars span the full 35 pixels. Butt draws only the bar, and negative styles draw
     * nothing at zero width.
     */
    class CapIcon implements Icon {
        private Integer capStyle;
        private int width;
        private int height;

        /**
         * Creates a new CapIcon object.
         */
        public CapIcon() {
            this(new Integer( -1), 35, 15);
        }

        /**
         * Creates a new CapIcon object.
         */
        public CapIcon(Integer capStyle, int width, int height) {
            this.capStyle = capStyle;
            this.width = width;
            this.height = height;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            if (capStyle.intValue() >= 0) {
                int insetY = 2;
                int thickness = height - (2 * insetY);
                int baseLine = width - thickness + 1;
                int insetX = thickness / 2;

                g.setColor(SystemColor.textText);
                g.fillRect(x + insetX, y + insetY, baseLine, thickness);

                switch (capStyle.intValue()) {
                    case BasicStroke.CAP_ROUND:
                        g.fillOval(x, y + insetY, thickness, thickness);
                        g.fillOval(x + width - thickness, y + insetY,
                            thickness, thickness);

                        break;

                    case BasicStroke.CAP_SQUARE:
                        g.fillRect(x, y + insetY, thickness, thickness);
                        g.fillRect(x + width - thickness, y + insetY,
                            thickness, thickness);

                        break;
                  }
              }
          }

        public void setCapStyle(Integer capStyle) {
            this.capStyle = capStyle;
        }

        public Integer getCapStyle() {
            return capStyle;
        }

        public int getIconWidth() {
            if (capStyle.intValue() < 0) {
                return 0;
            }

            return width;
        }

        public int getIconHeight() {
            return height;
        }
    }

    /**
     * Previews a dash item as a 2-pixel line across 20 pixels at mid-height, using selectedCap,
     * selectedJoin and selectedMitre. Drawing goes through LineUI.drawLine with the shared
     * dashLineStorage. The default item is dashItems[0], "no change", which draws nothing.
     */
    class DashIcon implements Icon {
        private DashItem dashItem;
        private int width;
        private int height;

        /**
         * Creates a new DashIcon object.
         */
        public DashIcon() {
            this(dashItems[0], 20, 15);
        }

        /**
         * Creates a new DashIcon object.
         */
        public DashIcon(DashItem dashItem, int width, int height) {
            this.dashItem = dashItem;
            this.width = width;
            this.height = height;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            if (!dashItem.isNoChange()) {
                int yPos = y + (height / 2);
                Object stroke;

                if (dashItem.hasDashes()) {
                    stroke = new BasicStroke(2.0f, selectedCap,
                            selectedJoin, selectedMitre,
                            dashItem.getDashes(10.0f), dashItem.getPhase());
                } else {
                    stroke = new BasicStroke(2.0f, selectedCap,
                            selectedJoin, selectedMitre);
                }

                dashLineStorage = LineUI.drawLine(dashLineStorage, stroke, g,
                        SystemColor.textText, x, yPos, x + width, yPos);
            }
        }

        public void setDashItem(DashItem dashItem) {
            this.dashItem = dashItem;
        }

        public DashItem getDashItem() {
            return dashItem;
        }

        /**
         * Items without dashes, including the solid one, report zero icon width.
         */
        public int getIconWidth() {
            if (dashItem.hasDashes()) {
                return width;
            }

            return 0;
        }

        public int getIconHeight() {
            return height;
        }
    }
}
