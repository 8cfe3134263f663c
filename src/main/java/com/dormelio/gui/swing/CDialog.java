/*
 * Lets a JDialog be shown under a different owner window. When the global remapping set by
 * setParentRemapping names this dialog's owner, show() builds a clone owned by the remap target.
 * It moves this dialog's content pane, default button and listeners onto the clone and shows the
 * clone instead. While that clone is tracked, hide() and isVisible() are routed to it. When the
 * clone is hidden, a queued event-thread task returns the content to this dialog and disposes the
 * clone. The class also restores an iconified parent frame before showing, reports itself not
 * showing while that frame is iconified, limits the close operations, and keeps a modified flag on
 * the root pane.
 */
package com.dormelio.gui.swing;

import com.dormelio.gui.ModalDialog;
import com.dormelio.util.SwingRunnerSupport;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerListener;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowListener;
import java.awt.event.WindowStateListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class CDialog extends JDialog
{
    //----------------------------------------------------------------
    //  Constants
    //----------------------------------------------------------------

    private static final String WINDOW_MODIFIED_PROP = "windowModified";


    //----------------------------------------------------------------
    //  Static Member Variables
    //----------------------------------------------------------------

    /**
     * The window whose parent will be remapped to a new parent.
     */
    private static Window remapFrom = null;

    /**
     * The new parent used when remapping.
     */
    private static Window remapTo = null;


    //----------------------------------------------------------------
    //  Static Public Methods
    //----------------------------------------------------------------

    /**
     * Set the remapping parameters for this dialog.
     *
     * @param remapFrom The remapFrom to set.
     * @param remapTo   The remapTo to set.
     */
    public static synchronized void setParentRemapping(Window remapFrom,
            Window remapTo)
    {
        // The assignment holds both the CDialog class lock, from the synchronized modifier, and
        // the ModalDialog class lock, so the pair of static fields is replaced together. A null
        // remapTo turns remapping off, because show() requires a non-null target.
        synchronized ( ModalDialog.class )
        {
            CDialog.remapFrom = remapFrom;
            CDialog.remapTo = remapTo;
        }
    }


    //----------------------------------------------------------------
    //  Nested Class  --  DummyPanel
    //----------------------------------------------------------------

    private class DummyPanel extends JPanel
    {
        /**
         * Placeholder content pane for whichever dialog has given its real content away; the
         * clone's hide handler tests for this type to decide whether content should be moved back.
         */
        public DummyPanel()
        {
            // dummy constructor
        }
    }


    //----------------------------------------------------------------
    //  Member Variables
    //----------------------------------------------------------------

    /**
     * Flag that is set the first time <code>show()</code> is called.
     */
    private boolean hasBeenShown = false;


    /**
     * Clone currently shown under the remapped parent in place of this dialog.
     */
    private CDialog remappedClone = null;


    //----------------------------------------------------------------
    //  Member Functions
    //----------------------------------------------------------------

    public CDialog()
    {
        super();
    }


    public CDialog(Frame owner)
    {
        super(owner);
    }


    public CDialog(Frame owner, boolean modal)
    {
        super(owner, modal);
    }


    public CDialog(Frame owner, String title)
    {
        super(owner, title);
    }


    public CDialog(Frame owner, String title, boolean modal)
    {
        super(owner, title, modal);
    }


    public CDialog(Dialog owner)
    {
        super(owner);
    }


    public CDialog(Dialog owner, boolean modal)
    {
        super(owner, modal);
    }


    public CDialog(Dialog owner, String title)
    {
        super(owner, title);
    }


    public CDialog(Dialog owner, String title, boolean modal)
    {
        super(owner, title, modal);
    }


    /**
     * This public form also strips this dialog's listeners and retitles it, whereas show() passes
     * false and leaves the original's listeners and title in place.
     */
    public CDialog createReparentedClone(Container parent)
    {
        return createReparentedClone(parent, true);
    }


    /**
     * Creates a clone of this dialog. The clone will have a new parent, and
     * references on all members that will be common to the clone and this instance.
     */
    private CDialog createReparentedClone(Container parent,
            boolean stripOriginal)
    {
        CDialog clone = null;

        // A null parent gives an ownerless clone whose modality is copied with setModal
        // afterwards; any Container other than a Frame or Dialog is rejected.
        if ( parent == null )
        {
            clone = new CDialog();
            clone.setModal(isModal());
        }
        else if ( parent instanceof Frame )
        {
            clone = new CDialog((Frame)parent, isModal());
        }
        else if ( parent instanceof Dialog )
        {
            clone = new CDialog((Dialog)parent, isModal());
        }
        else
        {
            throw new IllegalArgumentException(
                    "Parent of clone must be Frame or Dialog, not " +
                    parent.getClass().getName()
                                              );
        }

        // The focus owner and every listener array are captured before anything changes, because
        // the stripping loops empty the listener lists and the content pane swap moves the focused
        // component away.
        Component focalPoint = getFocusOwner();
        WindowListener[] winListeners = getWindowListeners();
        WindowFocusListener[] winFocusListeners = getWindowFocusListeners();
        WindowStateListener[] winStateListeners = getWindowStateListeners();
        ContainerListener[] contListeners = getContainerListeners();
        ComponentListener[] compListeners = getComponentListeners();

        if ( stripOriginal )
        {
            for ( int ix = 0; ix < winListeners.length; ix++ )
            {
                removeWindowListener(winListeners[ix]);
            }

            for ( int ix = 0; ix < winFocusListeners.length; ix++ )
            {
                removeWindowFocusListener(winFocusListeners[ix]);
            }

            for ( int ix = 0; ix < winStateListeners.length; ix++ )
            {
                removeWindowStateListener(winStateListeners[ix]);
            }

            for ( int ix = 0; ix < contListeners.length; ix++ )
            {
                removeContainerListener(contListeners[ix]);
            }

            for ( int ix = 0; ix < compListeners.length; ix++ )
            {
                removeComponentListener(compListeners[ix]);
            }
        }

        // Properties are copied while the clone is not yet displayable; setUndecorated throws once
        // a window is displayable, so this block must stay ahead of the setVisible call below.
        clone.setDefaultCloseOperation(getDefaultCloseOperation());
        clone.setResizable(isResizable());
        clone.setTitle(getTitle());
        clone.setUndecorated(isUndecorated());
        clone.setFocusableWindowState(getFocusableWindowState());
        clone.setBackground(getBackground());
        clone.setBounds(getBounds());
        clone.setEnabled(isEnabled());
        clone.setFocusable(isFocusable());
        clone.setForeground(getForeground());
        clone.setName(getName());

        if ( stripOriginal )
        {
            // The stripped original gets a distinct title made of its class name, " # " and its
            // hash code.
            setTitle(getClass().getName() + " # " + hashCode());
        }

        // From show() this check normally fails, since show() has already returned for a visible
        // dialog and remappedClone is still null, so isVisible() reports this window itself;
        // show() then displays the clone after attaching its hide listener.
        if ( isVisible() )
        {
            clone.setVisible(true);
        }

        // The default button is cleared from this root pane before the content moves, so it no
        // longer refers to a button that now sits in the clone's hierarchy; the DummyPanel leaves
        // this dialog with an empty but valid content pane.
        JButton dftBtn = getRootPane().getDefaultButton();
        getRootPane().setDefaultButton(null);
        Container content = getContentPane();
        setContentPane(new DummyPanel());
        clone.setContentPane(content);
        if ( dftBtn != null )
        {
            clone.getRootPane().setDefaultButton(dftBtn);
        }
        clone.setRootPaneCheckingEnabled(isRootPaneCheckingEnabled());

        // Focus is requested for the same component, now inside the clone, only when the clone is
        // already on screen.
        if ( clone.isVisible() && ( focalPoint != null ) )
        {
            focalPoint.requestFocusInWindow();
        }

        // Removing each listener before adding it means the clone never holds the same listener
        // twice.
        for ( int ix = 0; ix < winListeners.length; ix++ )
        {
            clone.removeWindowListener(winListeners[ix]);
            clone.addWindowListener(winListeners[ix]);
        }

        for ( int ix = 0; ix < winFocusListeners.length; ix++ )
        {
            clone.removeWindowFocusListener(winFocusListeners[ix]);
            clone.addWindowFocusListener(winFocusListeners[ix]);
        }

        for ( int ix = 0; ix < winStateListeners.length; ix++ )
        {
            clone.removeWindowStateListener(winStateListeners[ix]);
            clone.addWindowStateListener(winStateListeners[ix]);
        }

        for ( int ix = 0; ix < contListeners.length; ix++ )
        {
            clone.removeContainerListener(contListeners[ix]);
            clone.addContainerListener(contListeners[ix]);
        }

        for ( int ix = 0; ix < compListeners.length; ix++ )
        {
            clone.removeComponentListener(compListeners[ix]);
            clone.addComponentListener(compListeners[ix]);
        }

        return clone;
    }


    /**
     * Positions this dialog relative to the given component using
     * <code>ModalDialog</code>.
     */
    public void setLocationRelativeTo(Component parent)
    {
        ModalDialog.positionWindow(this, parent);
    }


    /**
     * Walks the parent chain, which for a window starts at its owner, and returns the nearest
     * Frame, or null for an ownerless dialog or one owned only by dialogs.
     */
    protected Frame getParentFrame()
    {
        for ( Container parent = getParent(); parent != null;
                parent = parent.getParent() )
        {
            if ( parent instanceof Frame )
            {
                return (Frame)parent;
            }
        }
        return null;
    }


    /**
     * Reports false while the nearest parent frame is iconified, even if the dialog itself is
     * visible.
     */
    public boolean isShowing()
    {
        Frame frame = getParentFrame();
        if ( frame != null &&
                ( ( frame.getExtendedState() & Frame.ICONIFIED ) != 0 ) )
        {
            return false;
        }
        return super.isShowing();
    }


    public void show()
    {
        if ( !hasBeenShown )
        {
            hasBeenShown = true;
        }

        // A dialog that is already visible, or whose remapped clone is visible, is only brought to
        // the front.
        if ( isVisible() )
        {
            toFront();
            return;
        }

        final Frame frame = getParentFrame();
        if ( frame != null )
        {
            // The ICONIFIED bit is cleared on the event thread and waited for, so the frame is
            // restored before the dialog appears; if the wait is interrupted the dialog is shown
            // anyway.
            if ( ( frame.getExtendedState() & Frame.ICONIFIED ) != 0 )
            {
                try
                {
                    SwingRunnerSupport.invokeAndWait(new Runnable()
                    {
                        public void run()
                        {
                            // de-iconify the parent frame before showing
                            frame.setExtendedState(frame.getExtendedState() &
                                                   ~Frame.ICONIFIED);
                        }
                    });
                }
                catch ( InterruptedException ignored )
                {
                }
            }
        }
        // Remapping applies only when the owner is the exact window registered as remapFrom and a
        // target is set; these static fields are shared by every CDialog.
        Window realOwner = getOwner();
        if ( ( realOwner != null ) && ( realOwner == remapFrom ) &&
                ( remapTo != null ) )
        {
            // Reached only when a clone is hidden but its cleanup task has not yet run; a second
            // clone is refused.
            if ( remappedClone != null )
            {
                throw new RuntimeException("Already have a remapped clone!");
            }

            // Passing false keeps this dialog's listeners and title, so both windows share the
            // listener objects while the clone is up.
            remappedClone = createReparentedClone(remapTo, false);
            remappedClone.addComponentListener(new ComponentAdapter()
            {
                public void componentHidden(ComponentEvent ev)
                {
                    final CDialog clone = (CDialog)ev.getComponent();

                    // Cleanup runs in a later event-thread task that reposts itself until the
                    // clone reports not visible. Because t0 belongs to the same Runnable, it keeps
                    // the time of the first run across reposts. This caps the wait at 2000 ms,
                    // after which the clone is hidden by force.
                    SwingRunnerSupport.invokeLater(new Runnable()
                    {
                        long t0 = 0;

                        public void run()
                        {
                            if ( t0 == 0 )
                            {
                                t0 = System.currentTimeMillis();
                            }
                            if ( clone.isVisible() )
                            {
                                // give the clone up to two seconds to
                                // finish hiding before forcing it
                                if ( System.currentTimeMillis() - t0 < 2000 )
                                {
                                    SwingRunnerSupport.invokeLater(this);
                                    return;
                                }
                                clone.setVisible(false);
                            }

                            // The clone's content pane and default button are taken back the same
                            // way they were handed over, leaving a DummyPanel in the clone.
                            JButton dftBtn = clone.getRootPane().getDefaultButton();
                            clone.getRootPane().setDefaultButton(null);
                            Container content = clone.getContentPane();
                            clone.setContentPane(new DummyPanel());

                            // Tracking is cleared only if this clone is still the current one, so
                            // a newer clone is not forgotten.
                            if ( remappedClone == clone )
                            {
                                remappedClone = null;
                            }

                            // Content returns only when this dialog still holds the placeholder
                            // and the clone held real content, so real content is never replaced
                            // by a placeholder.
                            if ( ( getContentPane() instanceof DummyPanel ) &&
                                    !( content instanceof DummyPanel ) )
                            {
                                CDialog.this.setContentPane(content);
                                getRootPane().setDefaultButton(dftBtn);
                            }

                            // The clone's window listeners are shared with this dialog, so they
                            // are removed before the clone releases its native resources.
                            WindowListener[] cloneListeners = clone.getWindowListeners();
                            for ( int ix = 0; ix < cloneListeners.length; ix++ )
                            {
                                clone.removeWindowListener(cloneListeners[ix]);
                            }
                            clone.dispose();
                        }
                    });
                }
            });

            // Showing the clone instead of calling super.show() leaves this dialog itself hidden,
            // while hide() and isVisible() follow the clone.
            remappedClone.setVisible(true);
        }
        else
        {
            super.show();
        }
    }


    public void hide()
    {
        // The field is read once into a local, so the null check and the call use the same clone
        // even if the hide handler clears the field in between.
        CDialog clone = remappedClone;
        if ( clone != null )
        {
            clone.setVisible(false);
        }
        else
        {
            super.hide();
        }
    }


    public boolean isVisible()
    {
        // While a clone is tracked, its visibility stands for this dialog's, which makes show()
        // bring it to front rather than remap again.
        CDialog clone = remappedClone;
        if ( clone != null )
        {
            return clone.isVisible();
        }
        return super.isVisible();
    }


    /**
     * Overrides <code>JDialog</code> method to add additional constraints on
     * allowed values.
     *
     * @throws IllegalArgumentException if <code>operation</code> is not
     *                                  either <code>DO_NOTHING_ON_CLOSE</code>,
     *                                  <code>HIDE_ON_CLOSE</code>, or
     *                                  <code>DISPOSE_ON_CLOSE</code>
     */
    public void setDefaultCloseOperation(int operation)
    {
        // Don't allow EXIT_ON_CLOSE operation for dialogs, since it
        // would exit the whole app
        if ( operation == DO_NOTHING_ON_CLOSE ||
                operation == HIDE_ON_CLOSE ||
                operation == DISPOSE_ON_CLOSE )
        {
            super.setDefaultCloseOperation(operation);
        }
        else
        {
            throw new IllegalArgumentException(
                    "defaultCloseOperation must be one of: " +
                    "DO_NOTHING_ON_CLOSE, " +
                    "HIDE_ON_CLOSE or " +
                    "DISPOSE_ON_CLOSE"
                                              );
        }
    }


    /**
     * Sets the modified state of the window.
     */
    public void setModified(boolean modified)
    {
        // Stored as a root pane client property under the windowModified key, where any code
        // reading that property sees the same flag.
        getRootPane().putClientProperty(WINDOW_MODIFIED_PROP,
                                        modified ? Boolean.TRUE : Boolean.FALSE);
    }


    /**
     * Returns the modified state of the window.  If this property has not
     * been set, this method returns <code>false</code>.
     */
    public boolean isModified()
    {
        Object val = getRootPane().getClientProperty(WINDOW_MODIFIED_PROP);
        // An unset property, or one holding something other than a Boolean, reads as false.
        return val instanceof Boolean ? ( (Boolean)val ).booleanValue() : false;
    }
}
