/*
 * Opens the tool properties dialog through the ControllerPane. Both the Swing and the feature
 * event entry points call performAction, and the enabled state follows the controller's
 * accessibility each time setScreen is called.
 */
package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.framework.feature.ActionFeatureEvent;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.module.ui.ControllerPane;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class ToolPropertiesAction extends WBAbstractAction
{
	ScreenModel screen;
	Component housing;
	/**
	 * Declared in this class and set in the constructor; setScreen and performAction read this
	 * field.
	 */
	WhiteboardContext context;
	public ToolPropertiesAction(WhiteboardContext context, Object housing, ScreenModel screen) 
	{
		super(context, housing, "ToolPropertiesAction");		
		// The housing must be a Component, or this cast throws.
		this.housing = (Component)housing;
		this.context = context;
		setScreen(screen);
	}
	
	public void setScreen(ScreenModel screen)
	{
		this.screen  = screen;
		// Requires the context's controller to be a ControllerPane; the screen passed in does not
		// affect the enabled state.
		setAccessible(((ControllerPane)context.getController()).isAccessible());
	}
	
	public void setAccessible(boolean accessible)
	{
		setEnabled(accessible);
	}
    
	public boolean isInteractive()
	{
	    return true;
	}
	
	private void performAction()
	{
		((ControllerPane)context.getController()).postToolPropertiesDialog();
	}
	
	public void actionPerformed(ActionEvent e) 
	{
		performAction();
	}
	
	public void actionPerformed(ActionFeatureEvent e)
	{
		performAction();
	}
    
}
