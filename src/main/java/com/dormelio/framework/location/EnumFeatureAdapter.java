package com.dormelio.framework.location;

import com.dormelio.framework.feature.AbstractFeature;
import com.dormelio.framework.feature.EnumeratedFeature;
import com.dormelio.framework.feature.MetaDataEvent;
import com.dormelio.gui.AccessibilityUtils;
import com.dormelio.platform.Platform;
import com.dormelio.util.SerializerThread;
import com.dormelio.util.SwingRunnerSupport;
import com.dormelio.util.log.Logger;
import com.google.inject.Inject;

import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;

/**
 * Location adapter for an enumerated feature.  This adapter functions with
 * only one kind of container at a time, either a JComboBox or a set of
 * {@link AbstractButton} objects.  Each such container is considered final
 * when set, and cannot be changed.  The actual set arrangement (such as by
 * ButtonGroup, as a set of menu or toolbar items, etc.) is beyond the scope
 * of this adapter.
 * <p/>
 * This adapter provides support for text and icons on AbstractButton items.
 * Tooltips are not supported.
 */
public class EnumFeatureAdapter
    extends FeatureAdapter
    implements ActionListener
{
    /** True on Java 6u51 and later Java 6 releases */
    private static final boolean IS_JAVA_6U51 =
        (Platform.checkJavaVersion("1.6.0_51+") &&
            !Platform.checkJavaVersion("1.7+"));

    /** True on Java 7u25 and later */
    private static final boolean IS_JAVA_7U25 =
        Platform.checkJavaVersion("1.7.0_25+");

    /**
     * The ThreadGroup of the thread that created this class for use in
     * determining whether a Swing event is being directly requested by
     * another component whose thread is a member of this group
     */
    private static final ThreadGroup creatorGroup =
        ((IS_JAVA_6U51 || IS_JAVA_7U25) ?
            Thread.currentThread().getThreadGroup() :
            null);

    /** Our feature */
    private EnumeratedFeature feature;

    /** The container we use as an enumeration component */
    private Container enumContainer = null;

    /** True if hidden instead of disabled when disabled */
    private boolean hideWhenDisabled = true;

    /** True if we want to have text on our components */
    private boolean wantsText = false;

    /** True if we want to have icons on our components */
    private boolean wantsIcons = false;

    /** Our logger */
    private Logger logger;

    /**
     * A mapping from the item buttons (or combo box item texts) to their
     * associated feature values.
     */
    private Map<Object, Object> enumMap = new HashMap<Object, Object>();

    /** Serializes sensitive Swing calls for bugs on some JVMs. */
    private static SerializerThread redirectToTheRightEDT = null;

    static {
        if (IS_JAVA_6U51 || IS_JAVA_7U25) {
            redirectToTheRightEDT = new SerializerThread("EnumFeatureAdapter " +
                "Swing event redirector");
        }
    }

    /** Constructs a adapter instance. */
    @Inject
    public EnumFeatureAdapter(Logger logger)
    {
        this.logger = logger;
    }

    /**
     * Initializes this adapter to the given location.  In this implementation
     * if the itemLoc is non-null, it is saved and issued AbstractButton
     * instances for each call to {@link #addItem(AbstractButton,Object)};
     * otherwise the parent is used as the enumeration container.
     * Listeners are added as appropriate.  Items are not added directly; only
     * indicated they were added by a call to {@link #addItem(Object)}.
     *
     * @param  loc  the location prefix to use in the hints for this instance
     * @param  feature  the feature which is associated with this adapter
     * @param  itemLoc  the location of the parent for each added item.
     * @param  parent  the parent of the item location.
     */
    void init(String loc, EnumeratedFeature feature, Container itemLoc,
              Container parent)
    {
        // The location and the feature are handed to the superclass before this adapter keeps its
        // own feature reference and picks its container.
        super.init(loc, feature, itemLoc, parent);

        this.feature = feature;
        // With no item location, the parent itself becomes the enumeration container, so items are
        // added directly to it.
        if (itemLoc == null) {
            enumContainer = parent;
        } else {
            enumContainer = itemLoc;
        }
        // A combo box reports selections through one listener on the box; button items each get
        // their own listener in addItem(AbstractButton,Object).
        if (enumContainer instanceof JComboBox) {
            ((JComboBox) enumContainer).addActionListener(this);
        }

        hideWhenDisabled = true;

        // Only an item location is synced here with the feature's enabled state; a parent used as
        // the container is left as it is.
        if (itemLoc != null) {
            itemLoc.setEnabled(feature.isEnabled());
            if (hideWhenDisabled) {
                itemLoc.setVisible(feature.isEnabled());
            }
        }
        // The feature listener is added after enumContainer is set, so metadata events arriving
        // from now on find a container.
        feature.addMetaDataListener(this);

        setContainerAccessibilityInfo();
    }

    /**
     * Set the accessibility name and description of the enclosing
     * component to be that of the Feature.
     */
    private void setContainerAccessibilityInfo() {
        // Accessible name and description each fall back on their own to the plain name and
        // description.
        String name = (feature.getAccessibleName() != null ?
                feature.getAccessibleName() : feature.getName());
        String description = (feature.getAccessibleDescription() != null ?
                feature.getAccessibleDescription() : feature.getDescription());
        AccessibilityUtils.setAccessibleInfo(enumContainer, name, description);
    }

    /** Set the accessibility name and description of one of the buttons */
    private void setItemAccessibilityInfo(AbstractButton btn, String accessibleName) {
        AccessibilityUtils.setAccessibleInfo(btn, accessibleName, null);
    }

    /**
     * Indicate that we want text associated with the items.
     *
     * @param  b  true if item text is desired.
     */
    @Override
    public void setHasText(boolean b)
    {
        // Setting the same flag again does nothing, so text already on the components is not
        // rewritten.
        if(wantsText == b)
            return;

        wantsText = b;
        // Turning text off clears only the container's own text when it is a button; item buttons
        // keep the text set in addItem.
        if(wantsText)
            setText();
        else if(enumContainer instanceof AbstractButton)
            ((AbstractButton) enumContainer).setText(null);
    }

    /**
     * Set the text associated with the current location.
     */
    public void setText()
    {
        // Only a container that is itself a button shows the feature name; combo boxes and other
        // containers are left unchanged.
        if(enumContainer instanceof AbstractButton)
        {
            AbstractButton b = (AbstractButton) enumContainer;
            b.setText(feature.getName());
        }
    }

    /**
     * Indicate that we want icons associated with the items.
     *
     * @param  b  true if item icons are desired.
     */
    public void setHasIcon(boolean b)
    {
        // Setting the same flag again does nothing.
        if(wantsIcons == b)
            return;

        wantsIcons = b;
        if(wantsIcons)
            setIcon();
        else if(enumContainer instanceof AbstractButton)
            ((AbstractButton) enumContainer).setIcon(null);
    }

    /**
     * Set the icon associated with the current location.
     */
    public void setIcon()
    {
        if(enumContainer instanceof AbstractButton)
        {
            AbstractButton b = (AbstractButton) enumContainer;
            Image img = feature.getDefaultIcon();
            // A missing default icon clears the button's icon rather than leaving the previous
            // one.
            if (img != null)
                b.setIcon(new ImageIcon(img));
            else
                b.setIcon(null);
        }
    }

    /**
     * Add the item button for the given value.
     *
     * @param  button  the button to add.
     * @param  val     the feature value the button is associated with.
     */
    public void addItem(AbstractButton button, Object val)
    {
        // Null values are rejected because selection code compares with val.equals, and a null
        // lookup from enumMap is treated as an unmapped action.
        if (val == null)
            throw new IllegalArgumentException(
                "associated enum value is NULL: " + feature);

        // Buttons themselves are the keys, so adding the same button twice replaces its value,
        // while the action listener is added a second time.
        enumMap.put(button, val);
        button.addActionListener(this);
        if(wantsText) {
            // A value with no display text falls back to toString, so every button gets a label,
            // and the same text becomes its accessible name.
            String text = feature.getValueText(val);
            if (text == null && val != null) {
                text = val.toString();
            }
            button.setText(text);
            setItemAccessibilityInfo(button, text);
        }
        if(wantsIcons)
        {
            // A value with no icon image gets a null icon, which clears any icon already on the
            // button.
            Image img = feature.getValueIconImage(val);
            Icon icon = img == null ? null : new ImageIcon(img);
            button.setIcon(icon);
        }

        // The new button starts selected only when it matches the feature's current value; other
        // buttons are not touched.
        button.setSelected(val.equals(feature.getValue()));
        if(hideWhenDisabled)
            button.setVisible(feature.isEnabled());
        // A feature that can neither be set nor take change requests gets disabled buttons; a
        // later Feature.enabled event sets them from isEnabled alone.
        if ((!feature.isMutable()) && !feature.isChangeRequestSupported())
            button.setEnabled(false);
        // The button joins the container only after its text, icon and state are set.
        enumContainer.add(button);
    }

    /**
     * Add another item to the combo box enumeration.
     * Note: This method only works if the container is a JComboBox
     *
     * @param  val  the value to add.
     */
    public void addItem(Object val)
    {
        // Only a combo container accepts bare values; any other container throws, even for a null
        // value, because the container check comes first.
        if (enumContainer instanceof JComboBox)
        {
            if (val == null)
                throw new IllegalArgumentException(
                    "associated enum value is NULL: " + feature);

            // The combo entry and the enumMap key are both the value's display text, so two values
            // with the same text share a key and the later value wins.
            String item = feature.getValueText(val);
            this.enumMap.put(item, val);

            JComboBox cb = (JComboBox) enumContainer;

            // The listener is detached while adding because JComboBox.addItem selects the first
            // item put into an empty box and fires an action event, which would otherwise be taken
            // as a user choice.
            cb.removeActionListener(this);
            cb.addItem(item);
            cb.addActionListener(this);

            // This selection fires with the listener attached, but doPerformAction then finds the
            // value equal to the feature's and does nothing.
            if (val.equals(feature.getValue()))
                cb.setSelectedItem(item);
        }
        else
            throw new IllegalArgumentException(
                "incompatible enum container type: "
                    + this.enumContainer.getClass().getName());
    }

    /**
     * This will cause this adapter to see to updating the corresponding
     * feature's value.
     * Works with either the JComboBox item or the AbstractButton instances.
     *
     * @param  ev  the act event instance.
     */
    @Override
    public void actionPerformed(ActionEvent ev)
    {
        // On the affected Java versions, handling the action on a thread that
        // holds AWT locks can deadlock, so such actions are redirected back
        // onto the event dispatch thread.
        final Object src = ev.getSource();
        // When neither version flag is set, the check stops at the first operand, so the null
        // creatorGroup is never used. parentOf is true for the creator's group itself and any
        // group nested in it; those actions run at once.
        if (!(IS_JAVA_6U51 || IS_JAVA_7U25) ||
            creatorGroup.parentOf(Thread.currentThread().getThreadGroup()))
        {
            /* This action is running on a thread that was created by this same
             * class, does not other special processing, and is assumed to be
             * part of the Java Swing internals.
             */
            doPerformAction(src);
        } else {
            /* This action is running on a thread that was created by some
             * other component and will cause it to hold AWT locks.  In order
             * to prevent dead-locks, this action should be deferred and place
             * back into the event dispatch thread queue of Swing.
             */
            Runnable doPerformActionRunner = new Runnable() {
                public void run() {
                    doPerformAction(src);
                }
            };
            // Two hops: the serializer thread keeps redirected actions in arrival order and hands
            // each one to the Swing event queue, so the calling thread only enqueues.
            Runnable doQueuePerformActionRunner = new Runnable() {
                public void run() {
                    SwingRunnerSupport.invokeLater(doPerformActionRunner);
                }
            };

            redirectToTheRightEDT.invokeLater(doQueuePerformActionRunner);
        }
    }

    /** Updates the associated feature's value to match the user's selection */
    private void doPerformAction(Object src) {
        if (src instanceof JComboBox) {
            JComboBox cb = (JComboBox) enumContainer;
            Object val = enumMap.get(cb.getSelectedItem());
            // An unmapped selection is logged and the combo selection is cleared rather than
            // changing the feature.
            if (val == null) {
                logger.error("Enumerated feature " + feature.getPath() +
                    ": action event maps to null value");
                cb.setSelectedItem(null);
            } else if (!val.equals(feature.getValue())) {
                // With change requests, the display is first put back to the current value; it
                // moves to the new value only when a ValueFeature.value event reports the accepted
                // change.
                if (feature.isChangeRequestSupported()) {
                    applySelection(feature.getValue());
                    feature.requestValue(val);
                } else {
                    feature.setValue(val);
                }
            }
        } else {
            AbstractButton button = (AbstractButton) src;
            Object val = enumMap.get(button);
            if (val == null) {
                logger.error("Enumerated feature " + feature.getPath() +
                    ": action event maps to null value");
                button.setSelected(false);
            } else if (!val.equals(feature.getValue())) {
                if (feature.isChangeRequestSupported()) {
                    applySelection(feature.getValue());
                    feature.requestValue(val);
                } else {
                    feature.setValue(val);
                }
            } else {
                // Clicking the button that already holds the value selects it again, so the
                // current value always stays shown as selected.
                button.setSelected(true);
            }
        }
    }

    /**
     * A null value deselects every button. For a combo box the value's text is used, matching the
     * keys written by addItem(Object).
     */
    private void applySelection(Object val) {
        if (enumContainer instanceof JComboBox) {
            String item = feature.getValueText(val);
            ((JComboBox) enumContainer).setSelectedItem(item);
        } else {
            for (Object button : this.enumMap.keySet()) {
                if (button == null)
                    continue;

                ((AbstractButton) button).setSelected((val != null) &&
                    val.equals(this.enumMap.get(button)));
            }
        }
    }

    /**
     * If the value of the underlying feature changes and the feature change
     * that occurred originated elsewhere, then this method is called to
     * assure that the proper item in the selector is selected.  When either
     * the enabled state changes or a new enumeration value text mapping is
     * created, then in either case the components are updated to reflect valid
     * configuration data.
     *
     * @param  ev  the meta data event.
     */
    @Override
    public void doMetaDataChanged(MetaDataEvent ev)
    {
        String id = ev.getID();

        // A value change from any source updates the selection and is announced to assistive
        // technology as a change of accessible description.
        if(id.equals("ValueFeature.value"))
        {
            Object val = ev.getNewValue();

            applySelection(val);

            if (enumContainer != null) {
                String valueText = feature.getValueText(val);

                if (valueText != null) {
                    // For example, a value text of "Save & Exit" is announced as "Save  Exit".
                    valueText = valueText.replace("&", "");
                    enumContainer.getAccessibleContext().
                        firePropertyChange(AccessibleContext.
                            ACCESSIBLE_DESCRIPTION_PROPERTY, "", valueText);
                }
            }
        }
        else if(id.equals("Feature.enabled"))
        {
            Component cmp = enumContainer;
            if(cmp != null)
            {
                cmp.setEnabled(feature.isEnabled());
                if(hideWhenDisabled)
                    cmp.setVisible(feature.isEnabled());
            }

            // Button items are updated one by one unless the component is a combo box; a null
            // component also takes this path.
            if(!(cmp instanceof JComboBox))
            {
                for (Object obj : this.enumMap.keySet())
                {
                    AbstractButton button = (AbstractButton) obj;
                    if (button == null)
                        continue;

                    button.setEnabled(feature.isEnabled());
                    if (hideWhenDisabled)
                        button.setVisible(feature.isEnabled());
                }
            }
        }
        else if(id.equals("Feature.name"))
        {
            // Name changes relabel only a component that is a button, and a name override takes
            // precedence over the feature name.
            if(wantsText)
            {
                Component cmp = getComponent();
                if(cmp != null && cmp instanceof AbstractButton)
                    setButtonText((AbstractButton) cmp, feature);
            }
        }
        else if("EnumeratedFeature.valueText".equals(id))
        {
            // Value text changes reach only button items; combo entries keep the text they were
            // added with, which is also their enumMap key.
            if(wantsText && !(enumContainer instanceof JComboBox))
            {
                for (Object bObj : this.enumMap.keySet())
                {
                    AbstractButton button = (AbstractButton) bObj;
                    Object val = this.enumMap.get(button);
                    if (val != null)
                    {
                        String text = feature.getValueText(val);
                        if (text == null && val != null)
                        {
                            logger.message(this, "addItem", "Feature item " +
                                feature + " has no per-value display text for " +
                                val + ", using toString text.");
                            text = val.toString();
                        }
                        button.setText(text);
                    }
                }
            }
        }
        else if("EnumeratedFeature.valueIconImage".equals(id))
        {
            // Value icon changes reach only button items.
            if(wantsIcons && !(enumContainer instanceof JComboBox))
            {
                for (Object bObj : this.enumMap.keySet())
                {
                    AbstractButton button = (AbstractButton) bObj;
                    Object val = this.enumMap.get(button);
                    if (val != null)
                    {
                        Image img = feature.getValueIconImage(val);
                        Icon icon = img == null ? null : new ImageIcon(img);
                        button.setIcon(icon);
                    }
                }
            }
        }
        else if("EnumeratedFeature.defaultIcon".equals(id))
            if(wantsIcons)
                setIcon();
    }

    /**
     * Detaches this adapter from its feature and removes the item buttons
     * from the container.
     */
    @Override
    public void dispose()
    {
        // The feature listener is removed first, so no metadata event arrives while items are
        // being taken out.
        feature.removeMetaDataListener(this);
        // A combo box keeps its entries; only its listener is removed.
        if(enumContainer instanceof JComboBox) {
            ((JComboBox) enumContainer).removeActionListener(this);
        } else {
            for (Object obj : enumMap.keySet()) {
                AbstractButton button = (AbstractButton) obj;
                if (button != null) {
                    button.removeActionListener(this);
                    enumContainer.remove(button);
                }
            }
        }
        // Once cleared, applySelection and the enabled handler find no items left to update.
        enumMap.clear();
    }

    /**
     * Given the appropriate button instance and feature, this method will set
     * the button text appropriately given the class state, the location hints
     * and the feature in question.
     *
     * @param  button   the button to set up.
     * @param  feature  the feature for this button item.
     */
    private void setButtonText(AbstractButton button, AbstractFeature feature)
    {
        if(!wantsText)
            return;

        String text = getNameOverride();
        if(text == null)
            text = feature.getName();

        button.setText(text);
    }

    /** Tooltips are not supported by this adapter. */
    @Override
    public void setHasToolTip(boolean hasTip) {}
}
