package com.dormelio.framework.location;

import com.dormelio.framework.feature.BooleanFeature;
import com.dormelio.framework.feature.MetaDataEvent;
import com.dormelio.gui.AccessibilityUtils;
import com.dormelio.gui.KeyBindingAdapter;
import com.dormelio.gui.Mnemonic;
import com.dormelio.platform.Platform;
import com.dormelio.util.SerializerThread;
import com.dormelio.util.SwingRunnerSupport;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Icon;

/**
 * An adapter that exports a
 * {@link com.dormelio.framework.feature.BooleanFeature} into a GUI location
 * in the form of an {@link javax.swing.AbstractButton}.  This adapter may be
 * wired into a {@link LinkContainer} either manually via the
 * {@link LinkContainer#link(String,com.dormelio.framework.feature.Feature)}
 * method, or automatically by naming the button to the appropriate location
 * handle defined by the {@link FeatureGlass#getLinkHandles} method of the
 * feature.
 * <P>
 * By default, text, icons and tooltips are not set, but may be exported via the
 * {@link #setHasText(boolean)}, {@link #setHasIcon(boolean)},
 * {@link #setHasToolTip(boolean)} methods.  The enabled state is always
 * synchronized with the Feature.
 * <P>
 * A BooleanFeatureAdapter is capable of managing a JCheckBox,
 * JCheckBoxMenuItem or JToggleButton.
 *
 * @see ActionFeatureAdapter
 * @see FeatureGlass
 * @see LinkContainer
 * @see CachedImageIcon
 */
public class BooleanFeatureAdapter extends FeatureAdapter
    implements ActionListener
{

    /** the hint to associate with an accelerator keystroke   */
    private static final String APP_SHORTCUT =
        "application.shortcut";

    /**
     * True only on a 1.6 runtime at update 51 or later. 1.7 and newer runtimes are covered by
     * IS_JAVA_7U25.
     */
    private static final boolean IS_JAVA_6U51 =
        Platform.checkJavaVersion("1.6.0_51+") &&
            !Platform.checkJavaVersion("1.7+");

    private static final boolean IS_JAVA_7U25 =
        Platform.checkJavaVersion("1.7.0_25+");

    /**
     * Taken from the class-loading thread. It stays null unless a version flag is set, so
     * actionPerformed tests the flags before reading it.
     */
    private static final ThreadGroup creatorGroup =
        !(IS_JAVA_6U51 || IS_JAVA_7U25) ? null : Thread.currentThread().getThreadGroup();
/***************************************************************************
 * Injectible Fields
 **************************************************************************/

    /**
     * Provider to create KeyBindingAdapter as most features do not need one
     */
    private Provider<KeyBindingAdapter> keyBinding;

/***************************************************************************
 * Member Fields
 **************************************************************************/

    /** true if text is to be exported */
    private boolean text = false;
    /** true if icons are to be exported */
    private boolean icon = false;
    /** true if tool tips are to be exported */
    private boolean tips = false;
    /** the feature being exported */
    private BooleanFeature feature;
    /** the button */
    private AbstractButton button;
    /** icon used when feature is true */
    private CachedImageIcon trueIcon;
    /** icon used when feature is false */
    private CachedImageIcon falseIcon;
    /** icon used when the button is pressed */
    private CachedImageIcon pressedIcon;
    /** icon used when the button is disabled and feature's value is true */
    private CachedImageIcon disabledTrueIcon;
    /** icon used when the button is disabled and feature's value is false */
    private CachedImageIcon disabledFalseIcon;

    /** icon used when mouse is over button and feature value is true */
    private CachedImageIcon rolloverTrueIcon;
    /** icon used when mouse is over button and feature value is false */
    private CachedImageIcon rolloverFalseIcon;

    /**
     * Unlike ActionFeatureAdapter, these runners are built in init, so they stay null until init
     * has run.
     */
    private Runnable doPerformActionRunner = null;

    private Runnable doQueuePerformActionRunner = null;

    private static SerializerThread redirectToTheRightEDT = null;

    static
    {
        if(IS_JAVA_6U51 || IS_JAVA_7U25)
        {
            // This class holds its own static serializer thread, separate from the one in
            // ActionFeatureAdapter, even though both carry the same thread name.
            redirectToTheRightEDT = new SerializerThread("ActionFeatureAdapter Swing event redirector");
        }
    }

/***************************************************************************
 * Constructors
 **************************************************************************/

    /**
     * Create a feature adapter.
     */
    protected BooleanFeatureAdapter()
    {
        // Wait for init call
    }

  /**
   * Injected after construction. init dereferences it only when the shortcut hint exists.
   */
  @Inject
  public void initKeyBindingAdapterProvider(Provider<KeyBindingAdapter> kbap)
  {
      this.keyBinding = kbap;
  }
/***************************************************************************
 * FeatureAdapter Implementation
 **************************************************************************/

    /**
     * Initialize the boolean adapter.  This is called exactly once at the
     * assignment of the BooleanFeature and the AbstractButton.  A call to the
     * base class method
     * {@link FeatureAdapter#init(String,Feature,Component,Container)} is a
     * chainable requirement of sub classes.
     *
     * @param prefix    the base hint prefix
     * @param feature   The BooleanFeature to be exported
     * @param btn       The JCheckbox or JCheckboxMenuItem into which the
     *                  Feature text, icons and action will be applied.
     * @param parent    the parent container to grab the resource bundle from
     */
    void init(String prefix, BooleanFeature feature, AbstractButton btn,
        Container parent)
    {
        // The base init is chained first, as the javadoc requires.
        super.init(prefix,feature,btn,parent);

        if(IS_JAVA_6U51 || IS_JAVA_7U25)
        {
            doPerformActionRunner = new Runnable()
            {
                public void run()
                {
                    doPerformAction();
                }
            };

            doQueuePerformActionRunner = new Runnable()
            {
                public void run()
                {
                    SwingRunnerSupport.invokeLater(doPerformActionRunner);
                }
            };
        }

        // button must be set before any icon setter below runs, because each setter writes through
        // this field.
        button = btn;
        this.feature = feature;

        // Create cached icons
        trueIcon = new CachedImageIcon(new ImageSetter()
        {
            public void setIcon(Icon i)
            {
                // The feature's true icon maps to the button's selected slot. The false icon maps
                // to the plain icon slot.
                BooleanFeatureAdapter.this.button.setSelectedIcon(i);
            }
        });
        falseIcon = new CachedImageIcon(new ImageSetter()
        {
            public void setIcon(Icon i)
            {
                BooleanFeatureAdapter.this.button.setIcon(i);
            }
        });
        pressedIcon = new CachedImageIcon(new ImageSetter()
        {
            public void setIcon(Icon i)
            {
                BooleanFeatureAdapter.this.button.setPressedIcon(i);
            }
        });
        disabledTrueIcon = new CachedImageIcon(new ImageSetter()
        {
            public void setIcon(Icon i)
            {
                BooleanFeatureAdapter.this.button.setDisabledSelectedIcon(i);
            }
        });
        disabledFalseIcon = new CachedImageIcon(new ImageSetter()
        {
            public void setIcon(Icon i)
            {
                BooleanFeatureAdapter.this.button.setDisabledIcon(i);
            }
        });
        rolloverTrueIcon = new CachedImageIcon(new ImageSetter()
        {
            public void setIcon(Icon i)
            {
                BooleanFeatureAdapter.this.button.setRolloverSelectedIcon(i);
            }
        });
        rolloverFalseIcon = new CachedImageIcon(new ImageSetter()
        {
            public void setIcon(Icon i)
            {
                BooleanFeatureAdapter.this.button.setRolloverIcon(i);
            }
        });

        // Set event listeners

        button.setSelected(feature.getValue());
        // The button is enabled only when the feature is both mutable and enabled. The
        // Feature.enabled event applies the same rule.
        button.setEnabled(feature.isMutable() && feature.isEnabled());
        button.addActionListener(this);

        // Manage an application shortcut, if supplied

        if (feature.hasHint(APP_SHORTCUT))
        {
            AbstractAction absAction = new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Clicking the button reuses actionPerformed, so the shortcut toggles the
                    // value exactly as a mouse click does.
                    button.doClick();
                }
            };

            String keystroke =
                feature.getHintValue(APP_SHORTCUT, String.class);
            String path = feature.getPath();
            // For example, "a/b/c" becomes "a.b.c", and the action name becomes
            // "a.b.c_button.action.<hash>".
            path = path.replaceAll("/", ".");

            String actionName = path + "_button.action." + button.hashCode();

            keyBinding.get().bind(actionName, absAction, keystroke);
        }

        // Listen to the feature for any changes (it's main method of
        // communicating external changes).

        feature.addMetaDataListener(this);

        setAccessibilityInfo();
    }

    /**
     * Sets the accessible name and description on the button using the feature
     */
    private void setAccessibilityInfo()
    {
        // The accessible name and description fall back to the plain name and description when
        // unset.
        String name = (feature.getAccessibleName() != null ? feature.getAccessibleName() : feature.getName());
        String description = (feature.getAccessibleDescription() !=
            null ? feature.getAccessibleDescription() : feature.getDescription());
        AccessibilityUtils.setAccessibleInfo(button, name, description);
    }

/***************************************************************************
 * BooleanFeatureAdapter Implementation
 **************************************************************************/

    ///CLOVER:OFF
    public void setHasText(boolean value)
    {
        if (text == value) {
            return;
        }

        text = value;

        if (text) {
            updateText();
        } else {
            getButton().setText(null);
        }
    }

    public void setHasIcon(boolean value)
    {
        if (icon == value) {
            return;
        }

        icon = value;

        if (icon) {
            updateIcons();
        } else {
            // Passing null through each cached icon clears all seven button slots.
            falseIcon.set(null);
            trueIcon.set(null);
            pressedIcon.set(null);
            disabledTrueIcon.set(null);
            disabledFalseIcon.set(null);
            rolloverTrueIcon.set(null);
            rolloverFalseIcon.set(null);
        }
    }

    public void setHasToolTip(boolean value)
    {
        if (tips == value) {
            return;
        }

        tips = value;

        if (tips) {
            updateTip();
        } else {
            button.setToolTipText(null);
        }
    }

    /**
     * Get the button being used by the feature adapter.
     *
     * @return the button
     */
    public AbstractButton getButton()
    {
        return(button);
    }

    /**
     * Get the feature being adapted.
     *
     * @return the feature.
     */
    public BooleanFeature getBooleanFeature()
    {
        return(feature);
    }

    /**
     * Dispose of the adapter.  Detach from the BooleanFeature, etc.
     */
    public void dispose()
    {
        button.removeActionListener(this);
        feature.removeMetaDataListener(this);
    } //dispose

/***************************************************************************
 * ActionListener Implementation
 **************************************************************************/

    /**
     * Perform the Action with the supplied event.
     *
     * @param e    the action event.
     */
    public void actionPerformed(ActionEvent e)
    {
        //on JDK 6u51+ or 7u25+, events arriving on a thread outside the
        //creating thread group are redirected through a serializer thread
        //back onto the EDT
 
        if(!IS_JAVA_6U51 && !IS_JAVA_7U25 || creatorGroup.parentOf(Thread.currentThread().getThreadGroup()))
            doPerformAction();
        else //wrap doPerformAction in invokeLater()
            redirectToTheRightEDT.invokeLater(doQueuePerformActionRunner);
    }

    private void doPerformAction()
    {
        if (feature.isChangeRequestSupported()) {
            // A click has already flipped the button's selection. It is reset to the feature's
            // current value until the feature accepts the request and sends a ValueFeature.value
            // event.
            button.setSelected(feature.getValue());
            feature.requestValue(!feature.getValue());
        } else {
            // Without change requests, the value is flipped directly. The resulting value event
            // then syncs the button.
            feature.setValue(!feature.getValue());
        }
    }

/***************************************************************************
 * BooleanFeatureAdapter Implementation
 **************************************************************************/

    /**
     * Update the text (correlated to the Feature.value).
     */
    private void updateText()
    {
        // Callers may call this unconditionally. Nothing happens while text export is off.
        if (!text) {
            return;
        }

        String label = null;

        if (feature.getValue()) {
            label = feature.getTrueText();
        } else {
            label = feature.getFalseText();
        }
        // When the true/false text is missing, the feature name is used. Only when that is also
        // null is the label cleared.
        if ( label == null )
            label = feature.getName();

        // Labels are allowed to be set to null to cause
        // no label to be displayed

        if ( label == null )
        {
            // The text is cleared only if some is shown, which avoids redundant updates.
            if ( button.getText() != null )
            {
                button.setText(null);
                button.getAccessibleContext().setAccessibleName(null);
            }
        }
        else
        {
            // Labels can include mnemonic descriptors; Mnemonic extracts the
            // display text and applies the mnemonic to the button.

            if (!Mnemonic.getText(label).equals(button.getText())) {
                // The comparison uses display text without mnemonic markers, so an unchanged label
                // doesn't reset the mnemonic or accessible name.
                Mnemonic.setTextAndMnemonic(button,label);
                button.getAccessibleContext().setAccessibleName(Mnemonic.getText(label));
            }
        }
    }

    /**
     * Update the icons.
     */
    private void updateIcons()
    {
        if (!icon) {
            return;
        }
        falseIcon.set(feature.getFalseIcon());
        trueIcon.set(feature.getTrueIcon());
        pressedIcon.set(feature.getPressedIcon());
        disabledTrueIcon.set(feature.getDisabledTrueIcon());
        disabledFalseIcon.set(feature.getDisabledFalseIcon());
        rolloverTrueIcon.set(feature.getRolloverTrueIcon());
        rolloverFalseIcon.set(feature.getRolloverFalseIcon());
    }

    /**
     * Update the tool tip.
     */
    private void updateTip()
    {
        if ( !tips ) return;

        // The tooltip override is read fresh on every update here, rather than cached at init.
        String tooltip = getTooltipOverride();
        if (tooltip == null) {
            tooltip = feature.getDescription();
        }

        String keystroke = getBooleanFeature().getKeyStroke();

        if (keystroke != null) {
            if (tooltip != null) {
                // For example, "Mute" with the keystroke "Ctrl+M" gives "Mute (Ctrl+M)".
                tooltip += " (" + keystroke + ")";
            } else {
                tooltip = keystroke;
            }
        }

        button.setToolTipText(tooltip);
    } ///CLOVER:ON

    /**
     * Re-process the button's value, enabled state, icons, text, accessible
     * info and tool tip when the corresponding meta data changes.
     *
     * @param e     the meta data event
     * @see com.dormelio.framework.feature.MetaDataEvent
     */
    public void doMetaDataChanged(MetaDataEvent e)
    {
        String id = e.getID();

        // Feature.value

        if (id.equals("ValueFeature.value")) {
            Boolean value = feature.getValue();
            // The button is forced to match the feature, which also confirms or reverts a pending
            // change request.
            button.setSelected(value);
            if ( value ) {
                if ( feature.hasHint("JAWSTrue") ) {
                    String trueHintValue = (String) feature.getHintValue("JAWSTrue");
                    // The hint text is announced as an accessible description change without
                    // storing it as the button's description. The old value is always "".
                    button.getAccessibleContext().firePropertyChange("AccessibleDescription", "", trueHintValue);
                }
            } else {
                if ( feature.hasHint("JAWSFalse") ) {
                    String falseHintValue = (String) feature.getHintValue("JAWSFalse");
                    button.getAccessibleContext().firePropertyChange("AccessibleDescription", "", falseHintValue);
                }
            }
            // The label may differ between true and false, so it is refreshed on every value
            // change.
            updateText();
        }

        // Feature.enabled

        else if (id.equals("Feature.enabled")) {
            button.setEnabled(feature.isMutable() && feature.isEnabled());
        }

        // FalseIconImage

        else if (icon && id.equals("BooleanFeature.falseIconImage")) {
            // Any one icon event reloads all seven slots, and only while icons are exported.
            updateIcons();
        }

        // TrueIconImage

        else if (icon && id.equals("BooleanFeature.trueIconImage")) {
            updateIcons();
        }

        // PressedIconImage

        else if (icon && id.equals("BooleanFeature.pressedIconImage")) {
            updateIcons();
        }

        // DisabledFalseIconImage

        else if (icon &&
            id.equals("BooleanFeature.disabledFalseIconImage"))
        {
            updateIcons();
        }

        // DisabledTrueIconImage

        else if (icon &&
            id.equals("BooleanFeature.disabledTrueIconImage"))
        {
            updateIcons();
        }

        // RolloverFalseIconImage

        else if (icon &&
            id.equals("BooleanFeature.rolloverFalseIconImage"))
        {
            updateIcons();
        }

        // RolloverTrueIconImage

        else if (icon &&
            id.equals("BooleanFeature.rolloverTrueIconImage"))
        {
            updateIcons();
        }

        // FalseText

        else if (text && id.equals("BooleanFeature.falseText")) {
            updateText();
        }

        // TrueText

        else if (text && id.equals("BooleanFeature.trueText")) {
            updateText();
        }

        // Feature.name

            ///CLOVER:OFF
        else if (text && id.equals("Feature.name")) {
            // A rename matters only while text is exported. updateText falls back to the name when
            // no true/false text exists.
            updateText();
        }

        else if (text && id.equals("Feature.accessibleName")) {
            button.getAccessibleContext().setAccessibleName(feature.getAccessibleName());
        }

        // Feature.description

        else if (tips && id.equals("Feature.description")) {
            updateTip();
        }

        else if (id.equals("Feature.accessibileDescription")) {
            button.getAccessibleContext().setAccessibleDescription(feature.getAccessibleDescription());
        }

        // BooleanFeature.keystroke

        else if (id.equals("BooleanFeature.keystroke")) {
            // The keystroke is part of the tooltip. updateTip does nothing while tooltips are off.
            updateTip();
        }
    } //doMetaDataChanged
} //BooleanFeatureAdapter
