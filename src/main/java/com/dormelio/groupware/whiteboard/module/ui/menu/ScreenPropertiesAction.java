/*
 * Menu action that opens the screen properties dialog for the selected screen tree paths. The
 * selection arrives through the constructor or setPaths, which also enables the action only when
 * at least one path is present. Both the Swing and feature event entry points open the same
 * dialog, which is modal and centred on the dialog parent frame.
 */
package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.framework.feature.ActionFeatureEvent;
import com.dormelio.groupware.whiteboard.WhiteboardContext;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.tree.TreePath;

/**
 * Brings up the Screen Properties Dialog...
 * 
 */
public class ScreenPropertiesAction extends WBAbstractAction
{
    TreePath[] paths;

    Component housing;

    /**
     * @param controller WhiteboardContext
     * @param housing Object
     * @param paths TreePath[]
     */
    public ScreenPropertiesAction(WhiteboardContext controller, Object housing, TreePath[] paths)
    {
        super(controller, housing, "ScreenPropertiesAction"); //$NON-NLS-1$
        // The housing must be a Component, or this cast throws ClassCastException.
        this.housing = (Component) housing;
        setPaths(paths);
    }

    public void setPaths(TreePath[] paths)
    {
        this.paths = paths;
        // A null or empty selection disables the action, so performAction always has paths to
        // show.
        setEnabled((paths != null) && (paths.length > 0)); 
    }

    public boolean isInteractive()
    {
        return true;
    }

    public void actionPerformed(ActionEvent evt)
    {
        performAction();
    }

    public void actionPerformed(ActionFeatureEvent e)
    {
        performAction();
    }
    
    /**
     * The dialog is modal, so setVisible(true) returns only after it closes.
     */
    private void performAction()
    {
        ScreenPropertiesDialog spd = new ScreenPropertiesDialog(context, paths);
        spd.setLocationRelativeTo(context.getDialogParentFrame());
        spd.setVisible(true);    
    }
}
