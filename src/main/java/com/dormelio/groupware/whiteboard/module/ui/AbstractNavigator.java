package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.DisplayModel;
import com.dormelio.groupware.whiteboard.module.WhiteboardBean;
import com.dormelio.gui.swing.CDialog;
import com.dormelio.gui.swing.CTree;
import com.dormelio.util.I18n;
import com.dormelio.util.SwingRunnerSupport;
import com.dormelio.util.log.LogSupport;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.TreeModel;

/**
 * AbstractNavigator is the base class for implementing the NavigatorPane with
 * the Navigator's tree, which provides fast access to every object in the 
 * whiteboard.
 *
 */

public abstract class AbstractNavigator extends JPanel implements KeyListener
{
    /** The 'navigator' dialog's client property name. */
    static final String NAV_DIALOG_PROP = "com.bb.collaborate.navigatorDialog";
    
    /** Localizer */
    protected final static I18n i18n = I18n.create(new Object() {});
    
    /** Navigator's default preferred height */
    protected static final int NAV_HEIGHT = 300;
    /** Navigator's default preferred width */
    protected static final int NAV_WIDTH = 250;
    
    /** The navigator's layout */
    private BorderLayout navigatorLayout = new BorderLayout();
    /** the root in which the tree is located */
    protected JScrollPane navigatorScroller = null;

    /** the hashmap of trees mapped to model */
    private HashMap modelTrees = new HashMap();
    /** The navigator's tree */
    protected DndTree navigatorTree = null;

    /** The mouseadapter installed into both the navigator and the context tree */
    private AbstractNavMouseAdapter mouseAdapter = null;    
    /** The whiteboard context */
    protected WhiteboardContext context = null;
    /** The popup */
    protected JPopupMenu popup = null;

    /**
     * Holds onto a defered 'rowheight reset' runnable...
     */
    private class ResetCacheRunnable implements Runnable
    {
        /**
         * Zero row height makes the tree ask its renderer for each row's height again, so rows can
         * differ in size.
         */
        public void run()
        {
            navigatorTree.setRowHeight( 0 );
        }
    }
    private Runnable resetCache = new ResetCacheRunnable();

    /**
    * Performs deferred execution of event processing.
    */
    private class NodeChangeRunnable implements Runnable
    {
        /**
         * Runs on the event thread by way of processNodeChange, and directly from the dialog's
         * setVisible. The same instance is reused, so each request queues it again.
         */
        public void run()
        {
            // unconditionally expand top level
            if ( !navigatorTree.isExpanded( 0 ) )
            {
                // Row 0 is the first visible row, so the top level is open whenever the navigator
                // is shown or refreshed.
                navigatorTree.expandRow( 0 );
            }

            // defer cache reset to allow painting to occur first
            navigatorTree.setRowHeight( 16 );
            SwingRunnerSupport.invokeLater( resetCache );
        }
    }

    /**
    * Runnable that processes a node change in the navigator tree
    */
    private Runnable nodeChangeRunnable = new NodeChangeRunnable();

    /**
     * Creates the navigator dialog for the provided context.
     *
     * @param navigator   the navigator object to host in the dialog
     * @param parent the parent window
     * @param title       the dialog title
     * @return            the dialog instance
     */
    public static CDialog createDialog(final AbstractNavigator navigator, Frame parent,
            String title)
    {
        // The dialog is not modal, so the whiteboard stays usable while the navigator is open.
        CDialog dialog = new CDialog(parent, title, false)
            {
                // The context is read once, when the dialog is created. If it is null then, the
                // dialog is never repositioned.
                private WhiteboardContext context = navigator.context;

                {
                    // Key events are enabled so they reach the dialog even when no key listener is
                    // registered on it.
                    this.enableEvents(AWTEvent.KEY_EVENT_MASK);
                }

                public void setVisible(boolean visible)
                {
                    if (!visible)
                    {
                        // Hiding the dialog also hides the navigator popup, so the popup does not
                        // stay on screen without its owner.
                        final JPopupMenu popup = navigator.popup;
                        if (popup != null)
                            popup.setVisible(false);}

                    if (visible && context != null)
                    {
                        // Each time it is shown, the dialog is placed against the parent frame's
                        // top-left corner, clamped to 0. Example: frame at (-8, 100) with the
                        // controller 40 below the frame's top gives (10, 140).
                        Rectangle parent =
                            context.getDialogParentFrame().getBounds();
                        Point loc =
                            new Point(Math.max(0, parent.x), Math.max(0, parent.y));

                        Point offset = SwingUtilities.convertPoint(
                            (ControllerPane)context.getController(), 0, 0,
                            context.getDialogParentFrame());
                        loc.x += 10;
                        loc.y += offset.y;
                        this.setLocation(loc);
                    }
                    // The tree's visibility follows the dialog's; setModel shows a tree again if
                    // it is hidden.
                    navigator.navigatorTree.setVisible(visible);
                    super.setVisible(visible);          
                    // Runs on the calling thread after the dialog is shown or hidden, so the top
                    // level is expanded and the row sizes are refreshed.
                    navigator.nodeChangeRunnable.run();                    
                }
            };

            dialog.getRootPane().putClientProperty("Window.style", "small");
            // Lets code holding only the navigator find its dialog.
            navigator.putClientProperty(NAV_DIALOG_PROP, dialog);

            // The window close button does not hide the dialog by itself; frameClosing decides.
            dialog.setDefaultCloseOperation(CDialog.DO_NOTHING_ON_CLOSE);
            dialog.setContentPane(navigator);
            // Only the size counts here, 250 by 300; the location is set again on every show.
            dialog.setBounds(0, 0, NAV_WIDTH, NAV_HEIGHT);
            dialog.addWindowListener(new WindowAdapter() 
                {
                    public void windowClosing(WindowEvent e)
                    {
                        navigator.frameClosing(e);
                    } // end of windowClosing()
                }); // end of addWindowListener( )
            return dialog;
    } // end of createDialog( )

    /**
     * The context's bean must be a WhiteboardBean, or the cast below fails.
     */
    protected AbstractNavigator(WhiteboardContext whiteboardContext)
    {
        this.context = whiteboardContext;

        try
        {
            jbInit();
        }
        catch (Exception ex)
        {
            // A failure in jbInit is logged and construction goes on, leaving the scroll pane
            // possibly unset.
            LogSupport.exception(this, "constructor", ex, true);
        }

        // listen for changes of the thumbnail display setting
        ((WhiteboardBean)context.getBean()).addShowThumbnailsListener(new WhiteboardBean.ShowThumbnailsListener()
                {
                    public void showThumbnailsChanged(WhiteboardBean.ShowThumbnailsEvent e)
                    {
                        navigatorTree.setShowThumbnails(e.isShowingThumbnails());
                        processNodeChange();
                    } //  end of showThumbnailsChanged( )
                });


    } // constructor

    /**
     * Initializes the GUI elements.
     * @exception Exception  for an unhandable exception
     */

    private void jbInit() throws Exception
    {
        this.setLayout(navigatorLayout);

        navigatorScroller = new JScrollPane();

        navigatorScroller.setBorder(new EmptyBorder(0, 0, 0, 0));

        add(navigatorScroller, BorderLayout.CENTER);
        
        
    } // end of jbInit()

    //--------------------------- Listeners -------------------------------
    void processNodeChange()
    {
        // The refresh is queued on the Swing event thread rather than run in the listener's
        // thread.
        SwingRunnerSupport.invokeLater(nodeChangeRunnable);
    }

    // ---------------------- Public Methods --------------------------

    /**
     * Register the popup associated with the navToolbar menu options.
     * @param popup  the navigator popup
     */

    public void registerPopup(JPopupMenu popup)
    {
        this.popup = popup;
    }

    /**
     * Gets the 'JTree.lineStyle' client property value.
     *
     * @return  the current 'JTree.lineStyle' client property value
     */
    
    public String getLineStyle ()
    {
        // navigatorTree is null until setModel has run. Of the tree accessors, only getModel
        // checks for that.
        return (String)navigatorTree.getClientProperty("JTree.lineStyle");
    } // end of getLineStyle( )
    
    
    /**
     * Sets the 'JTree.lineStyle' client property value.
     *
     * @param  style  the new value for the 'JTree.lineStyle' client property;
     *                one of 'Horizontal', 'Angled', or 'None'
     */
    
    public void setLineStyle (String style)
    {
        try
        {
            navigatorTree.putClientProperty("JTree.lineStyle", style);
        }
        catch (Exception e)
        {
            LogSupport.exception(this, "setLineStyle", e, true);
        }
    } // end of setLineStyle( )
    
    
    /**
     * @see  javax.swing.JTree#isLargeModel
     */
    
    public boolean getLargeModel ()
    {        
        return navigatorTree.isLargeModel();

    } // end of getLargeModel( )
    
    
    /**
     * @see  javax.swing.JTree#setLargeModel
     */
    
    public void setLargeModel (boolean b)
    {
        navigatorTree.setLargeModel(b);
    } // end of setLargeModel( )
    
    /**
     * Sets the mouse adapter to be installed into the navigator tree as well as
     * the tree attached to the branch being viewed in the context.
     * @param mouseAdapter the mouse adapter to be installed
     */
    public void setMotionAdapter(AbstractNavMouseAdapter mouseAdapter)
    {
        // Kept so trees created later by setModel get the same adapter.
        this.mouseAdapter = mouseAdapter;

        // the navigator tree
        navigatorTree.addMouseMotionListener(mouseAdapter);
        navigatorTree.addMouseListener(mouseAdapter);
    }

    /**
     * Return the dnd tree model for this navigator
     * @return  the dnd tree model for this navigator
     */
    public TreeModel getModel()
    {
        if (navigatorTree == null)
            return null;

        return navigatorTree.getModel();
    }

    /**
     * Set the model displayed by the navigator
     * @param model  the model displayed by the navigator
     */
    public void setModel(DisplayModel model)
    { 
        
        // One tree is kept per model and reused when that model is shown again, so its expansion
        // state and listeners survive switching.
        DndTree tree =  (DndTree)modelTrees.get(model);

        // if it does not exist, then create a new one
        if (tree == null)
        {
            // Goes through the factory method so subclasses can supply their own tree type.
            tree = newDndTreeInstance(context);

            // setModel has to come before adding as Viewer
            // so that the tree's expansion state is restored
            // for use by the viewer's expand listener.
            tree.setModel(model);
            model.addViewer(tree);

            // remove the CTree.ClearSelectionMouseAdapter from the navigator
            MouseListener[] listeners = tree.getMouseListeners();
            // Drops the tree's clear-selection mouse handling from navigator trees, leaving only
            // the adapter added below.
            for (MouseListener listener : listeners)
            {
                if (listener instanceof CTree.ClearSelectionMouseAdapter)
                {
                    tree.removeMouseListener(listener);
                }
            }

            if (mouseAdapter != null)
            {
                tree.addMouseListener(mouseAdapter);
                tree.addMouseMotionListener(mouseAdapter);
            }

            modelTrees.put(model, tree);
        }

        // The viewport holds exactly one tree; the previous one is removed before the new one is
        // added.
        if (navigatorTree != null)
            navigatorScroller.getViewport().remove(navigatorTree);

        navigatorScroller.getViewport().add(tree, null);
        navigatorScroller.getViewport().setExtentSize(tree.getPreferredSize());

        navigatorTree = tree;
        navigatorScroller.invalidate();

        // The dialog hides the current tree when it closes, so a tree shown again may still be
        // hidden.
        if (!tree.isVisible())
            tree.setVisible(true);

        tree.repaint();        

    } // end of setModel( )

    /** Compare with two models in the context of navigator */
    public boolean equal(TreeModel model)
    {
        // True only when the argument is the very same instance the current tree displays; null
        // gives false.
        if ((model != null) && (model instanceof TreeModel) && (model == navigatorTree.getModel()))
            return true;

        return false;
    }

    /**
     * @see  javax.swing.JTree#getScrollsOnExpand
     */
    
    public boolean getScrollsOnExpand ()
    {        
        return this.navigatorTree.getScrollsOnExpand();

    } // end of getScrollsOnExpand( )
    
    
    /**
     * @see  javax.swing.JTree#setScrollsOnExpand
     */
    
    public void setScrollsOnExpand (boolean b)
    {        
        this.navigatorTree.setScrollsOnExpand(b);

    } // end of setScrollsOnExpand( )
    
    protected DndTree newDndTreeInstance(WhiteboardContext context)
    {
        return new DndTree(context);
    }

    abstract void frameClosing(WindowEvent e);

    /**
     * Overriden setEnabled() to disable/enable navigator components.
     *
     * @param access  whether to enable the component(s)
     */
    
    public void setEnabled (boolean access)
    {
        // Only the mouse adapter is switched; with no adapter set, this does nothing.
        if (mouseAdapter != null)
            mouseAdapter.setEnabled(access);
    } // end of setEnabled( )

    
} // end of class AbstractNavigator
