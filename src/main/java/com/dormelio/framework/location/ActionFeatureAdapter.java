package com.dormelio.framework.location;

import com.dormelio.framework.feature.ActionFeature;
import com.dormelio.framework.feature.ActionParameterDescriptor;
import com.dormelio.framework.feature.MetaDataEvent;
import com.dormelio.framework.feature.hints.HintImage;
import com.dormelio.gui.AccessibilityUtils;
import com.dormelio.gui.KeyBindingAdapter;
import com.dormelio.platform.Platform;
import com.dormelio.util.SerializerThread;
import com.dormelio.util.SwingRunnerSupport;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Icon;

/**
 * An adapter that exports a
 * {@link com.dormelio.framework.feature.ActionFeature} into a GUI location
 * in the form of an {@link javax.swing.AbstractButton}.  This adapter may be
 * wired into a {@link LinkContainer} either manually via the
 * {@link LinkContainer#link(String,com.dormelio.framework.feature.Feature)} method
 * or automatically by naming the button to the appropriate location handle
 * defined by the {@link FeatureGlass#getLinkHandles} method of the feature.
 * By default, only an action listener is exported and the text, icon and
 * tooltip are not set, but may be exported via the
 * {@link #setHasText(boolean)}, {@link #setHasIcon(boolean)} and
 * {@link #setHasToolTip(boolean)} methods.  The enabled state is always
 * synchronized with the Feature.
 * <P>
 * The usual location cues are used to get the text, icon, and tooltip
 * ("Feature.name", "Action.dftIcon", and "Feature.description",
 * respectively).  Per-location overrides may be applied, however, using hints;
 * the icon override hint is ".iconOverride".
 *
 * @see FeatureGlass
 * @see LinkContainer
 * @see CachedImageIcon
 */
public class ActionFeatureAdapter extends FeatureAdapter
    implements ActionListener, PropertyChangeListener
{
    /** the hint for icon overrides */
    public static final String ICON_OVERRIDE_HINT = ".iconOverride";

    /** the  hint to associate with an accelerator keystroke   */
    private static final String APP_SHORTCUT =
        "application.shortcut";

    /**
     * True only on a 1.6 runtime at update 51 or later. A 1.7 or newer runtime is excluded here
     * because IS_JAVA_7U25 covers it.
     */
    private static final boolean IS_JAVA_6U51 =
        Platform.checkJavaVersion("1.6.0_51+") &&
            !Platform.checkJavaVersion("1.7+");

    /**
     * True on 1.7.0_25 or any runtime that checkJavaVersion ranks at or above it.
     */
    private static final boolean IS_JAVA_7U25 =
        Platform.checkJavaVersion("1.7.0_25+");
    
    /**
     * Taken from the thread that loads this class. It stays null unless a version flag is set, so
     * it may be read only on that path, as actionPerformed does by testing the flags first.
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

    /** the feature being exported */
    private ActionFeature feature;
    /** the button */
    private AbstractButton button;
    /** true if text is to be exported */
    private boolean text = false;
    /** true if icon is to be exported */
    private boolean icon = false;
    /** true if tooltip is to be exported */
    private boolean tips = false;
    /** the location's icon override, if specified by a hint */
    private HintImage iconOverride = null;
    /** the location's text override, if specifed by a hint */
    private String nameOverride = null;
    /** the location's tooltip override, if specified by a hint */
    private String tipOverride = null;
    /** the host's default icon */
    private CachedImageIcon defaultIcon = null;
    /** the host's pressed icon */
    private CachedImageIcon pressedIcon = null;
    /** the host's disabled icon */
    private CachedImageIcon disabledIcon = null;
    /** the host's rollover icon */
    private CachedImageIcon rolloverIcon = null;
    /**  association between parameter type and parameter source */
    private Map<Class<?>,ParameterSource<?>> sources;

    /**
     * Both runners stay null unless a version flag is set. actionPerformed reaches them only in
     * that case.
     */
    private Runnable doPerformActionRunner = null;

    private Runnable doQueuePerformActionRunner = null;

    /**
     * This is one thread shared by every instance of this class. It is created only when a version
     * flag is set.
     */
    private static SerializerThread redirectToTheRightEDT = null;

    static
    {
        if(IS_JAVA_6U51 || IS_JAVA_7U25)
        {
            redirectToTheRightEDT = new SerializerThread("ActionFeatureAdapter Swing event redirector");
        }
    }

/***************************************************************************
 *   String substitution for parameterized interactive location on tool bar
 **************************************************************************/
    
    private String interactiveSubstitution;

/***************************************************************************
 * Constructors
 **************************************************************************/

    /**
     *  Initializes the sources map in the feature adapter
     */
    public ActionFeatureAdapter()
    {
        super();
        interactiveSubstitution = null;
        // The five-argument init fills this map before the four-argument init runs, because
        // checkEnabled and checkParameters look sources up by parameter type.
        sources = new HashMap<Class<?>,ParameterSource<?>>();

        if(IS_JAVA_6U51 || IS_JAVA_7U25)
        {
            doPerformActionRunner = new Runnable()
            {
                public void run()
                {
                    doPerformAction();
                }
            };

            // The serializer thread only passes the work on to SwingRunnerSupport.invokeLater.
            // doPerformAction therefore never runs on the serializer thread itself.
            doQueuePerformActionRunner = new Runnable()
            {
                public void run()
                {
                    SwingRunnerSupport.invokeLater(doPerformActionRunner);
                }
            };
        }
    }

  /**
   * This is injected after construction, so keyBinding stays null until then. init uses it only
   * when the feature carries the application.shortcut hint.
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
     * Initialize the adapter.  This is called exactly once at the assignment
     * of the ActionFeature and the AbstractButton.  A call to the base
     * class method {@link FeatureAdapter#init(String,Feature,Component,Container)} is a
     * chainable requirement of sub classes.
     *
     * @param prefix    the base hint prefix
     * @param af        the feature
     * @param btn       the location's button or menu item.
     * @param c         the parent container to grab the resource bundle from
     */
    ///CLOVER:OFF
    void init(String prefix, ActionFeature af, AbstractButton btn, Container c)
    {
        // The base init is chained first, as the javadoc requires, before any hint or override
        // lookup below.
        super.init(prefix,af,btn,c);

        // Set default values

        button = btn;
        // feature and button must both be set before checkEnabled, which reads both.
        feature = af;

        // Hook up listener

        button.addActionListener(this);

        // Set the enabled state.

        checkEnabled();

        // Set the overrides

        iconOverride = feature.getHintValue(getHintPrefix() + ICON_OVERRIDE_HINT,HintImage.class);
        // Overrides are read once here. While one is set, later Feature.name, Feature.description
        // and icon events leave that property alone.
        nameOverride = getNameOverride();
        tipOverride = getTooltipOverride();

        // Create cached icons

        defaultIcon = new CachedImageIcon(new ImageSetter()
        {
            public void setIcon(Icon i)
            {
                // Each setter goes through the button field, so it writes into the button assigned
                // above. Each CachedImageIcon feeds exactly one button icon slot.
                ActionFeatureAdapter.this.button.setIcon(i);
            }
        });
        pressedIcon = new CachedImageIcon(new ImageSetter()
        {
            public void setIcon(Icon i)
            {
                ActionFeatureAdapter.this.button.setPressedIcon(i);
            }
        });
        disabledIcon = new CachedImageIcon(new ImageSetter()
        {
            public void setIcon(Icon i)
            {
                ActionFeatureAdapter.this.button.setDisabledIcon(i);
            }
        });
        rolloverIcon = new CachedImageIcon(new ImageSetter()
        {
            public void setIcon(Icon i)
            {
                ActionFeatureAdapter.this.button.setRolloverIcon(i);
            }
        });

        // Start listening to the ActionFeature for any changes (it's main method
        // of communicating external changes).

        feature.addMetaDataListener(this);

        // Manage an application shortcut, if supplied

        if (feature.hasHint(APP_SHORTCUT))
        {
            // The shortcut clicks the button rather than firing the feature. It reuses
            // actionPerformed, including the thread redirect, and a disabled button ignores
            // doClick.
            AbstractAction absAction = new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    button.doClick();
                }
            };

            String keystroke = feature.
                getHintValue(APP_SHORTCUT, String.class);
            String path = feature.getPath();
            // For example, the path "a/b/c" becomes "a.b.c".
            path = path.replaceAll("/", ".");

            // Appending the button's hash code gives each button its own action name, e.g.
            // "a.b.c_button.action.12345".
            String actionName = path + "_button.action." + button.hashCode();

            // An adapter is requested from the provider only here, so features without a shortcut
            // hint never create one.
            keyBinding.get().bind(actionName, absAction, keystroke);
        }

        //check if feature needs parameters
        checkParameters();

        //set accessibility info on button
        setAccessibilityInfo();
    } //init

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

    /**
     * Special initialization that only applies to ActionFeatureAdapters
     * <p/>
     * This initializes the available parameter sources, checks existing
     * parameter sources against the parameter needs of the associated
     * adapter and finally calls the default initialization method
     *
     * @param prefix The base hint prefix
     * @param srcList A list of parameter sources that are active on the application
     * @param af The feature
     * @param btn The location button
     * @param c The parent container to grab the resource bundles from
     */
    void init(String prefix, Collection<ParameterSource<?>> srcList, ActionFeature af, AbstractButton btn, Container c) {
        // One source is kept per parameter type. A later source of the same type replaces an
        // earlier one.
        for (ParameterSource<?> src : srcList) {
            sources.put(src.getParameterType(), src);
        }

        // Sources must be in place before init, because init calls checkEnabled and
        // checkParameters.
        init(prefix, af, btn, c);
    }

    /**
     * Check if a feature requires parameter sources. If the feature
     * requires parameter sources find the parameter sources and attach
     * appropriate listeners to them so that feature enabled state can
     * be adjusted if necessary.
     */
    private void checkParameters() {

        // A feature without parameters subscribes to no sources.
        if (!feature.hasParameters()) {
            return;
        }

        for (ActionParameterDescriptor desc : feature.getParameterList()) {
            ParameterSource<?> src = sources.get(desc.getImplementationType());

            if (src == null) {
                // A missing source for any declared parameter type fails initialisation.
                throw new IllegalArgumentException("Feature " +
                    feature.getPath() + " requires parameters that are not available.");
            }

            // Any property change on the source reruns checkEnabled through propertyChange.
            src.addPropertyChangeListener(this);
        }
    }
    ///CLOVER:ON

    /**
     * Dispose of the adapter.  Detach from its feature, the button, etc.
     */
    public void dispose()
    {
        // This unsubscribes from every source in the map, including sources that checkParameters
        // never subscribed to.
        getButton().removeActionListener(this);
        getActionFeature().removeMetaDataListener(this);

        for (ParameterSource<?> src : sources.values()) {
            src.removePropertyChangeListener(this);
        }
    } //dispose

    /**
     * Reference to feature being exported.
     *
     * @return the feature
     */
    
    public ActionFeature getActionFeature()
    {
        return(feature);
    }

    /**
     * Get the button being managed by the adapter
     *
     * @return the button
     */
    
    public AbstractButton getButton()
    {
        return(button);
    }

/***************************************************************************
 * ActionListener Implementation
 **************************************************************************/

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

    /**
     * Parameter values are read from the sources at click time, not when the enabled state was
     * computed.
     */
    private void doPerformAction()
    {
        //if the feature has associated parameters then we fire the change
        //event with those parameters otherwise simply fire the event
        //with no parameters.

        if (feature.hasParameters()) {
            Map<String,Object> parameters = new HashMap<String,Object>();

            for (String key : feature.getParameterKeys()) {
                ActionParameterDescriptor desc = feature.getParameterDescriptor(key);

                // The lookup relies on checkParameters having confirmed a source for every
                // parameter type.
                ParameterSource<?> src = sources.get(desc.getImplementationType());

                // A singular descriptor gets one value from getParameter. Any other descriptor
                // gets the collection from getParameters.
                if (desc.isSingular()) {
                    parameters.put(key,src.getParameter());
                } else {
                    parameters.put(key,src.getParameters());
                }
            }

            feature.fireActionFeatureListeners(parameters);
        } else {
            feature.fireActionFeatureListeners();
        }
    }


/***************************************************************************
 * ActionFeatureAdapter Implementation
 **************************************************************************/

    ///CLOVER:OFF
    public void setHasText(boolean value)
    {
        // Setting the same value again does nothing, so repeated calls don't reapply text.
        if (text == value) {
            return;
        }
        
        text = value;

        if (text) {
            setText();
        } else {
            button.setText(null);
        }
    }

    public void setInteractiveSubstitution (String format)
    {
        this.interactiveSubstitution = format;
    }

    public void setHasIcon(boolean value)
    {
        if (icon == value) {
            return;
        }

        icon = value;

        if (icon) {
            setIcon();
        } else {
            button.setIcon(null);
        }
    }

    public void setHasToolTip(boolean value)
    {
        if (tips == value) {
            return;
        }

        tips = value;

        if (tips) {
            setTip();
        } else {
            button.setToolTipText(null);
        }
    }

    public void setText()
    {
        String name = nameOverride;
        if (name == null) {
            name = getActionFeature().getName();
        }

        if (interactiveSubstitution != null && getActionFeature().isInteractive()) {
            // Applied only to interactive features. For example, the format "Share {0}" with the
            // name "Desktop" gives "Share Desktop".
            name = MessageFormat.format (interactiveSubstitution, name );
        }

        button.setText(name);
        // The accessible name comes from the feature's accessible name, not from the displayed
        // text.
        setAccessibleName();
    }

    public void setIcon()
    {
        if (iconOverride != null) {
            // With an override, only the default icon is set. The pressed, disabled and rollover
            // slots keep their previous icons.
            defaultIcon.set(iconOverride.get());
        } else {
            defaultIcon.set(feature.getDefaultIcon());
            pressedIcon.set(feature.getPressedIcon());
            disabledIcon.set(feature.getDisabledIcon());
            rolloverIcon.set(feature.getRolloverIcon());
        }
    }

    public void setTip()
    {
        String tooltip = tipOverride;
        ActionFeature af = getActionFeature();
        if (tipOverride == null) {
            tooltip = af.getDescription();
        }

        String keystroke = af.getKeyStroke();

        if (keystroke != null) {
            if (tooltip != null) {
                // For example, the description "Copy" with the keystroke "Ctrl+C" gives "Copy
                // (Ctrl+C)". With no description, the tooltip is just "Ctrl+C".
                tooltip+=" (" + keystroke + ")";
            } else {
                tooltip = keystroke;
            }
        }

        button.setToolTipText(tooltip);
    } ///CLOVER:ON

    /**
     * Changes driven by the Feature metadata.
     *
     * @param e     the meta data event.
     */
    public void doMetaDataChanged(MetaDataEvent e)
    {
        String id = e.getID();

        // Feature.enabled

        if (id.equals("Feature.enabled")) {
            checkEnabled();
        }

        // Feature.name

        else if (id.equals("Feature.name")) {
            // While a name override is set, feature renames don't change the text.
            if (text && nameOverride == null) {
                setText();
            }
        }

        else if (id.equals("Feature.accessibleName")) {
            setAccessibleName();
        }

        // Action.dftIcon

        else if (id.equals("Action.dftIcon")) {
            // All four icon events refresh every slot, but only while icons are exported and no
            // override is set.
            if (icon && iconOverride == null) {
                setIcon();
            }
        }

        // Action.pressedIcon

        else if (id.equals("Action.pressedIcon")) {
            if (icon && iconOverride == null) {
                setIcon();
            }
        }

        // Action.disabledIcon

        else if (id.equals("Action.disabledIcon")) {
            if (icon && iconOverride == null) {
                setIcon();
            }
        }

        // Action.rolloverIcon

        else if (id.equals("Action.rolloverIcon")) {
            if (icon && iconOverride == null) {
                setIcon();
            }
        }

        // Feature.description

        else if (id.equals("Feature.description")) {
            if (tips && tipOverride == null) {
                setTip();
            }
        }

        else if (id.equals("Feature.accessibileDescription")) {
            setAccessibleDescription();
        }

        // Action.keystroke

        else if (tips && id.equals("Action.keystroke")) {
            setTip();
        }
    } //doMetaDataChanged

    private void setAccessibleName() {
        button.getAccessibleContext().setAccessibleName(feature.getAccessibleName());
    }

    private void setAccessibleDescription() {
        button.getAccessibleContext().setAccessibleDescription(feature.getAccessibleDescription());
    }

    /**
     * Check to see that everything is enabled, if this appears to be a parameterized feature
     * (has any registered parameters) then the system will make sure that the necessary
     * parameters are available. If the necessary parameters are available the feature's
     * enable state is used, otherwise the feature will be disabled.
     */
    private void checkEnabled() {
        // The feature's own flag is the starting point. Parameter counts can only turn it off.
        boolean enabled = feature.isEnabled();

        if (enabled && feature.hasParameters()) {

            for (ActionParameterDescriptor desc : feature.getParameterList()) {
                ParameterSource<?> src = sources.get(desc.getImplementationType());

                int count = src.getParameterCount();

                //if we have too few or too many parameters then this is
                //disabled.

                if (count < desc.getMinCount()) {
                    enabled = false;
                } else if (count > desc.getMaxCount()) {
                    enabled = false;
                }
            }
        }

        // The state is written every time, so the button follows the feature in both directions.
        button.setEnabled(enabled);
    }

    /**
     * Property Change event.
     *
     * @param evt   the property change event.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // A change to any property on any subscribed source recomputes the enabled state.
        checkEnabled();
    }
} //ActionFeatureAdapter
