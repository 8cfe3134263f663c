package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.module.ui.AccessibleListener;
import com.dormelio.groupware.whiteboard.module.ui.ControllerPane;
import com.dormelio.gui.component.EasyDialog;
import com.dormelio.util.I18n;
import com.dormelio.util.SwingRunnerSupport;
import com.dormelio.util.log.LogSupport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.tree.TreePath;

/**
 * A modal dialog that displays the screen's properties.  It will reflect the size and
 * name changes only after the screen is selected properly and the Ok, or Apply button 
 * is pressed.  Modeless properties are not supported at this time.
 * 
 */
public class ScreenPropertiesDialog extends EasyDialog
    implements AccessibleListener, ScreenPropertiesPanelListener
{
    /** I18n support for this class. */
    private static I18n                i18n = I18n.create(new Object() {});

    private ScreenPropertiesPanel      propertiesPanel;
    private JButton                    okButton = new JButton();
    private JButton                    cancelButton = new JButton();
    private JButton                    applyButton = new JButton();
    private TreePath[]                 paths;
    private boolean                    haveChanges = false;
    private WhiteboardContext                   context;

    /**
     * Create a new properties dialog
     */
    public ScreenPropertiesDialog(WhiteboardContext context, TreePath[] paths)
    {
        // The final true makes the dialog modal, matching the class comment.
        super(context.getDialogParentFrame(), 
            i18n.getString(StringsProperties.SCREENPROPERTIESDIALOG_TITLE), true);
        setResizable(true);
        this.context = context;
        this.paths = paths;
        try
        {
            jbInit();
            pack();
        }
        catch (Exception ex)
        {
            // Failures are logged rather than rethrown. The dialog is still built and still
            // registered as an accessible listener.
            LogSupport.exception(this, "constructor", ex, true);
        }
        ((ControllerPane)context.getController()).addAccessibleListener(this);
    }

    /**
     * Initialize the components in the dialog.
     * 
     * @throws Exception
     */
    private void jbInit() throws Exception
    {
        propertiesPanel = new ScreenPropertiesPanel(context, this);
        propertiesPanel.populateScreens(paths);
        
        okButton.setText(i18n.getString(StringsProperties.SCREENPROPERTIESDIALOG_OKTEXT)); 
        cancelButton.setText(i18n.getString(StringsProperties.SCREENPROPERTIESDIALOG_CANCELTEXT)); 
        applyButton.setText(i18n.getString(StringsProperties.SCREENPROPERTIESDIALOG_APPLYTEXT)); 
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                okButtonAction(e);
            }
        });
        applyButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                applyButtonAction(e);
            }
        });
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancelButtonAction(e);
            }
        });
        
        // haveChanges is still false here, so Apply starts disabled.
        setHaveChanges(haveChanges);
        
        setContent(propertiesPanel);
        addActionButton(okButton, true);
        addAlternateActionButton(applyButton);
        addCancelButton(cancelButton);
    }

    /**
     * Keeps track of this dialog's changes that this listens for.
     * 
     * @param changes boolean
     */
    private void setHaveChanges(boolean changes)
    {
        haveChanges = changes;

        SwingRunnerSupport.invokeLater(new Runnable() { // Wait for everything to settle...
            public void run()
            {
                // This reads the field when it runs, not the value passed in. The latest
                // setHaveChanges call before the queue runs decides the state.
                applyButton.setEnabled(haveChanges && propertiesPanel.isSizeValid());
            }
        });
    }

    /**
     * The user has made a change to the properties.  Let's update the apply button,
     * if the spinner change changes the screen size in a valid manner.
     */
    public void onScreenPropertiesPanel()
    {
        setHaveChanges(true);
    }

    /**
     * Update the properties and then exit the dialog.  If there are no changes, then 
     * just exit.
     * 
     * @param e ActionEvent
     */
    private void okButtonAction(ActionEvent e)
    {
        // Without pending valid changes, OK only closes the dialog. With them, the dialog stays
        // open only if updateScreens returns false.
        if (haveChanges && propertiesPanel.isSizeValid())
        {
            setVisible(!propertiesPanel.updateScreens());
            updateChange();
        }
        else
        {
            setVisible(false);
        }
    }

    /**
     * Call to close the dialog.
     * 
     * @param e ActionEvent
     */
    private void cancelButtonAction(ActionEvent e)
    {
        setVisible(false);
    }

    /**
     * Update the properties but keep the window open.  If succesful, then repopulate the   
     * screens being viewed to indicate the changes.         
     * 
     * @param e ActionEvent
     */
    private void applyButtonAction(ActionEvent e)
    {
        // Apply disables itself before updating; any later edit from the panel enables it again.
        setHaveChanges(false);
        if (propertiesPanel.updateScreens())
        {
            // Repopulating reloads names and sizes from the screens, so the table shows what was
            // actually applied.
            propertiesPanel.populateScreens(paths);
        }
        // The scale is reprocessed after Apply even when updateScreens returns false.
        updateChange();
    }

    /**
     * Lets the controller reprocess the scale after a change.
     */
    private void updateChange()
    {
        context.getController().processScaleChange();
    }

    /**
     *  Accessible status change callback.  Closes this window if it is no
     *  longer accessible.
     */
    public void onAccessible(boolean accessible)
    {
        // Only loss of access unregisters and hides the dialog; regaining access does nothing.
        if (!accessible)
        {
            ((ControllerPane)context.getController()).removeAccessibleListener(this);
            this.setVisible(false);
        }
    }
}
