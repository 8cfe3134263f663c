/*
 * Pastes the tool clipboard into a screen, at the mouse position where a popup menu was opened if
 * there is one. Subclasses pass their own action name through the second constructor and may
 * change screen before calling actionPerformed.
 */
package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.DPoint;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.groupware.whiteboard.module.ui.ActionUtilities2;
import com.dormelio.gui.swing.CPopupMenu;

import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;

public class ToolPasteAction extends WBAbstractAction
{
	protected ScreenModel screen = null;
	
	public ToolPasteAction(WhiteboardContext context, Object housing, ScreenModel screen) 
	{
		this(context, housing, screen, "ToolPasteAction");
	}
	public ToolPasteAction(WhiteboardContext context, Object housing, ScreenModel screen, String name) 
	{
		super(context, housing, name);
		this.screen  = screen;
		// Disabled when the screen is not accessible, is null or is a ScreenRoot, or when the
		// clipboard content is not valid for pasting.
		setEnabled(context.isAccessible(screen) && screen != null && !(screen instanceof ScreenRoot) && ActionUtilities2.isValidClipboardContent(context));
	}
	
	public void actionPerformed(ActionEvent e) 
	{
		DPoint location = null;
		
		try
		{
			// The source's parent is a CPopupMenu when the item was picked from a popup, and its
			// recorded mouse location is translated for the paste. Any failure here, such as a
			// source that is not a Container, leaves location null, and the paste still runs.
			Container housing = ((Container)e.getSource()).getParent();
			if(housing instanceof CPopupMenu)
			{
			    Point iLoc = ((CPopupMenu)housing).getMLocation();
				location = new DPoint(ActionUtilities2.translateMouseLocation(iLoc,housing,context));
			}
		}
		catch(Exception ex)
		{
			
		}
	    ActionUtilities2.pasteSelectedTools(screen, context, location);	
	}
}
