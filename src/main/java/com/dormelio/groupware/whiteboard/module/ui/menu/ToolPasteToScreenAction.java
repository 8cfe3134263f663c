/*
 * Pastes the clipboard into every screen selected in a tree. setPaths stores the tree paths and
 * recomputes the enabled state. actionPerformed points the inherited screen at each path's peer
 * and reuses the parent paste, with the data exporter's codecs blocked for the whole loop.
 */
package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.DisplayNode;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.groupware.whiteboard.module.ui.ActionUtilities2;
import com.dormelio.util.log.LogSupport;

import java.awt.event.ActionEvent;

import javax.swing.tree.TreePath;

public class ToolPasteToScreenAction extends ToolPasteAction
{
	TreePath[] paths;
	public ToolPasteToScreenAction(WhiteboardContext context, Object housing, TreePath[] paths) 
	{
		// With a null screen the parent constructor leaves the action disabled; setPaths then sets
		// the real state from the clipboard and the paths.
		super(context, housing, null, "ToolPasteToScreenAction");
		setPaths(paths);
	}
	
	public void setPaths(TreePath[] paths)
	{
		this.paths = paths;
		setEnabled(ActionUtilities2.isValidClipboardContent(context) && paths != null && paths.length > 0);
	}
	
	public void actionPerformed(ActionEvent e) 
	{
		context.getDataExporter().blockCodecs();
		try
		{
    		for(int i = 0; i < paths.length; i++)
    		{
    			DisplayNode peer = (DisplayNode)paths[i].getLastPathComponent();
    			screen  = (ScreenModel)peer.whiteboardPeer();
    			// Root entries are skipped, so a selection mixing the root and screens pastes only
    			// into the screens, each at the same popup location.
    			if(!(screen instanceof ScreenRoot))
    				super.actionPerformed(e);

    		}
		}
		catch(Exception ex)
		{
			// A failure, such as a peer that is not a ScreenModel, ends the loop and is logged;
			// the finally block still unblocks the codecs.
			LogSupport.exception(this,"actionPerformed",ex,true);
		}
		finally
		{
		    context.getDataExporter().unblockCodecs();
		}
	}

}
