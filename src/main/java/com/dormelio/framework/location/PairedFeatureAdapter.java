package com.dormelio.framework.location;

import com.dormelio.framework.feature.ActionFeature;
import com.dormelio.framework.feature.Feature;
import com.dormelio.framework.feature.MetaDataEvent;
import com.dormelio.framework.feature.MetaDataListener;
import com.dormelio.gui.AccessibilityUtils;
import com.dormelio.platform.Platform;
import com.dormelio.util.SerializerThread;
import com.dormelio.util.SwingRunnerSupport;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Icon;

/**
 * Adapter for trivial on/off enumerations, implemented with two, independent
 * {@link ActionFeature} instances.
 */
public class PairedFeatureAdapter
    extends FeatureAdapter
    implements ActionListener, MetaDataListener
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

    /** The underlying standard features */
    private FeaturePair pair;

    /** The button we're running on */
    private AbstractButton button;

    /** True if we are displaying icons */
    private boolean icon = false;

    /** True if we are displaying text */
    private boolean text = false;

    /** True if we are displaying tips */
    private boolean tips = false;

    /** The name overridden to use for the button */
    private String nameOverride = null;

    /** The tip overridden to use for the button */
    private String tipOverride = null;

    /** Icon shown when the button is selected */
    private CachedImageIcon trueIcon;

    /** Icon shown when the button is not selected */
    private CachedImageIcon falseIcon;

    /**
     * Serializer used to redirect action commands so they execute within the
     * EDT, avoiding the usual Swing circular lock dependency problem when the
     * action arrives on a thread holding AWT locks.  The serializer uses a
     * single thread so that a queue is generated to process all action change
     * instances from this point.
     */
    private static final SerializerThread redirectToTheRightEDT =
        ((IS_JAVA_6U51 || IS_JAVA_7U25) ?
            new SerializerThread("PairedFeatureAdapter Swing event redirector") :
             null);

    /** Command runner to allow the redirected Swing event to run.  */
    private Runnable doPerformActionRunner = null;

    /** Runs the {@link #doPerformActionRunner} in the EDT.  */
    private Runnable doQueuePerformActionRunner = null;

    /**
     * Initializes this adapter instance to the appropriate extension of the
     * base location.  The instance is set up so that it will reflect the
     * current state of the specified features and post changes as needed.  If
     * the user toggles the button, the selected state of the pair is toggled.
     *
     * @param  loc   the location prefix used by this adapter.
     * @param  pair  the paired, on/off features for this adapter.
     * @param  btn   the button instance being used.
     * @param  parent  the overall container for the button.
     */
    public void init(String loc, FeaturePair pair, AbstractButton btn,
                     Container parent)
    {
        // The on feature is passed as the primary feature; getFeature still chooses between the
        // two by the current selection.
        super.init(loc, pair.getOn(), btn, parent);

        // The runnables are created only on the affected Java versions, which are the only ones
        // where actionPerformed uses them. They carry no event data; doPerformAction reads the
        // pair's state when it runs.
        if (IS_JAVA_6U51 || IS_JAVA_7U25) {
            /* Allocated once and reused for every redirected action. */
            this.doPerformActionRunner = new Runnable() {
                public void run() {
                    doPerformAction();
                }
            };
            this.doQueuePerformActionRunner = new Runnable() {
                public void run() {
                    SwingRunnerSupport.invokeLater(doPerformActionRunner);
                }
            };
        }

        this.pair = pair;
        this.button = btn;

        // trueIcon writes the button's selected icon and falseIcon its normal icon.
        trueIcon = new CachedImageIcon(new ImageSetter() {
            public void setIcon(Icon i) {
                button.setSelectedIcon(i);
            }
        });
        falseIcon = new CachedImageIcon(new ImageSetter() {
            public void setIcon(Icon i) {
                button.setIcon(i);
            }
        });

        // The on feature's override takes precedence; the off feature's is used only when the on
        // feature has none.
        nameOverride = pair.getOn().getHintValue(".nameOverride",
            String.class);
        if(nameOverride == null)
            nameOverride = pair.getOff().getHintValue(
                ".nameOverride", String.class);

        tipOverride = pair.getOn().getHintValue(".tooltipOverride",
            String.class);
        if(tipOverride == null)
            tipOverride = pair.getOff().getHintValue(
                ".tooltipOverride", String.class);

        pair.getOn().addMetaDataListener(this);
        pair.getOff().addMetaDataListener(this);

        // The button copies the pair's state before the action listener is attached.
        button.setEnabled(pair.isEnabled());
        button.setSelected(pair.isSelected());
        button.addActionListener(this);

        // Both calls write the same button, so the off feature's name and description, applied
        // second, are the ones kept.
        setAccessibilityInfo(pair.getOn());
        setAccessibilityInfo(pair.getOff());
    }

    /**
     * Set the accessibility name and description of the button to the
     * name and description of the feature.
     */
    private void setAccessibilityInfo(ActionFeature feature) {
        String name = (feature.getAccessibleName() != null ? feature.getAccessibleName() : feature.getName());
        String description = (feature.getAccessibleDescription() != null ? feature.getAccessibleDescription() : feature.getDescription());
        AccessibilityUtils.setAccessibleInfo(button, name, description);
    }

    /**
     * Use this to set the button's text value as with the superclass
     * implementation.
     *
     * @param  b  True to enable text within the button.
     */
    @Override
    public void setHasText(boolean b)
    {
        if(text == b)
            return;

        text = b;
        if(text)
        {
            // This re-reads the override with the adapter's hint prefix and replaces the value
            // found in init, including any fallback from the off feature.
            nameOverride = pair.getOn().getHintValue(
                getHintName(".nameOverride"), String.class);

            String txt = nameOverride;
            // When selected, the button shows the off feature's name, otherwise the on feature's,
            // matching getFeature.
            if(pair.isSelected())
            {
                if(txt == null)
                    txt = pair.getOff().getName();
                button.setText(txt);
            }
            else
            {
                if(txt == null)
                    txt = pair.getOn().getName();
                button.setText(txt);
            }
        }
        else
            getButton().setText(null);
    }

    /**
     * Use this to set the icons on or off as required.
     *
     * @param  b  True to enable the icon feature.
     */
    public void setHasIcon(boolean b)
    {
        if(icon == b)
            return;

        icon = b;
        if(icon)
        {
            // The normal icon comes from the on feature and the selected icon from the off
            // feature.
            falseIcon.set(pair.getOn().getDefaultIcon());
            trueIcon.set(pair.getOff().getDefaultIcon());
        }
        else
        {
            getButton().setSelectedIcon(null);
            getButton().setIcon(null);
        }
    }

    /**
     * Use this to set the tooltip on or off as required.
     *
     * @param  b  True to enable the tooltip feature.
     */
    @Override
    public void setHasToolTip(boolean b)
    {
        if(tips == b)
            return;

        tips = b;
        if(tips)
            updateTip();
        else
            getButton().setToolTipText(null);
    }

    /**
     * Return the button for this item.
     *
     * @return  the button for this item.
     */
    public AbstractButton getButton()
    {
        return(button);
    }

    /**
     * Return the currently selected feature.
     *
     * @return  the current feature based on the on/off settings.
     */
    @Override
    public Feature getFeature()
    {
        // A selected pair has the off feature as its current feature.
        return(pair.isSelected() ? pair.getOff() : pair.getOn());
    }

    /**
     * Disposes of this adapter instance.
     */
    @Override
    public void dispose()
    {
        // Only listeners are removed; the button keeps its text, icons, tip and state.
        button.removeActionListener(this);
        pair.getOn().removeMetaDataListener(this);
        pair.getOff().removeMetaDataListener(this);
    }

    /**
     * Handle action events for this button.  Change the state as requested.
     * Update the UI as needed to provide accurate information.<p>
     *
     * On the affected Java versions, actions arriving on a thread outside the
     * creator's thread group are handed to a serializer thread which then
     * redirects them to execute within the EDT, to avoid the usual Swing
     * circular lock dependency problem.</p>
     *
     * @param  e  the associated action event.
     */
    @Override
    public void actionPerformed(final ActionEvent e)
    {
        // When neither version flag is set, the check stops at the first operand, so the null
        // creatorGroup is never used.
        if (!(IS_JAVA_6U51 || IS_JAVA_7U25) ||
            creatorGroup.parentOf(Thread.currentThread().getThreadGroup()))
        {
            doPerformAction();
        }
        else
        {
            redirectToTheRightEDT.invokeLater(doQueuePerformActionRunner);
        }
    }

    /** The actual code to perform when an action occurs on the button. */
    private void doPerformAction() {
        // The button is first reset to the pair's state, undoing the toggle the click made on its
        // own; the pair is then toggled only if enabled, so a click on a disabled pair changes
        // nothing.
        updateState();

        if(pair.isEnabled())
            pair.setSelected(!pair.isSelected());
    }

    // Called to update the text if needed on this button.
    private void updateText()
    {
        if(!text)
            return;

        String label = nameOverride;
        if(label == null)
        {
            if(pair.isSelected())
                label = pair.getOff().getName();
            else
                label = pair.getOn().getName();
        }

        // A null label clears existing text, and setText is called only when the text actually
        // changes.
        if(label == null)
        {
            if(button.getText() != null)
                button.setText(label);
        }
        else if(!label.equals(button.getText()))
            button.setText(label);
    }

    // Called to update the tip if needed on this button.
    private void updateTip()
    {
        if(!tips)
            return;

        String tooltip = tipOverride;
        if(tooltip == null)
        {
            if(pair.isSelected())
                tooltip = pair.getOff().getDescription();
            else
                tooltip = pair.getOn().getDescription();
        }
        button.setToolTipText(tooltip);
    }

    /**
     * This method is called to act on changed data in one of the two features.
     * The e contains both the feature that was updated as well as the value of
     * the change.
     *
     * @param  e  the associated meta data event.
     */
    @Override
    public void doMetaDataChanged(MetaDataEvent e)
    {
        String id = e.getID();
        // Enabled changes refresh the whole button, including its selection, text and tip.
        if(id.equals("Feature.enabled"))
            updateState();
        else if(icon && id.equals("Action.dftIcon"))
        {
            // An icon change on the on feature updates the normal icon; a change on the off
            // feature updates the selected icon.
            if(e.getSourceFeature() == pair.getOn())
                falseIcon.set(pair.getOn().getDefaultIcon());
            else
                trueIcon.set(pair.getOff().getDefaultIcon());
        }
        else if(text && id.equals("Feature.name"))
            updateText();
    }

    // Called to update the whole button when things change on the features.
    private void updateState()
    {
        button.setEnabled(pair.isEnabled());
        button.setSelected(pair.isSelected());

        updateText();
        updateTip();
    }

    // Returns the hint name with this adapter's hint prefix added.
    private String getHintName(String hint)
    {
        return(getHintPrefix() + hint);
    }
}
