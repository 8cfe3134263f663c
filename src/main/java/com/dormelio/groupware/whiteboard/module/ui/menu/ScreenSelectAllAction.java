package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.module.ui.DisplayUtilities;

import java.awt.event.ActionEvent;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Implementes the select all action for the select a screens menu option.
 * 
 */
public class ScreenSelectAllAction extends WBAbstractAction
{
    private TreePath[] paths;
    private JTree navigatorTree = null;
    
    /**
     * @param context WhiteboardContext
     * @param housing Object
     * @param paths TreePath[]
     * @param navigatorTree JTree
     */
    public ScreenSelectAllAction(WhiteboardContext context, Object housing,
                                 TreePath[] paths, JTree navigatorTree)
    {
        super(context, housing, "ScreenSelectAllAction"); //$NON-NLS-1$
        this.navigatorTree = navigatorTree;
        setPaths(paths);
    }
    
    public void setPaths(TreePath[] paths)
    {
        this.paths = paths;
        // Null and empty selections both disable the action.
        setEnabled((paths != null) && (paths.length > 0));
    }
    
    public void actionPerformed(ActionEvent evt)
    {
        // Does nothing without a navigator tree; ScreenEditMenu creates this action only when it
        // has one.
        if (navigatorTree != null) {
            DisplayUtilities.selectPeerScreens(paths, context, navigatorTree);
        }
    }    
}
