/*
 * Dialog that wraps a ToolPropertiesPanel for one screen, is not resizable, and is centred over
 * the context's dialog parent frame.
 */
package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.gui.swing.CDialog;
import com.dormelio.util.I18n;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Rectangle;

public class ToolPropertiesDialog extends CDialog implements ToolPropertiesPanelInterface
{
	private static I18n i18n = I18n.create(new Object(){});
	private ToolPropertiesPanel panel;
	
	public ToolPropertiesDialog(WhiteboardContext context, ScreenModel screen)
	{
		super(context.getDialogParentFrame(), i18n.getString(StringsProperties.TOOLPROPERTIESDIALOG_DIALOGTITLE), false);
		setResizable(false);
		panel = new ToolPropertiesPanel(context, screen, this);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel,BorderLayout.NORTH);
		// pack runs before the bounds are read so the centring uses the laid-out size.
		pack();
		Rectangle parent = context.getDialogParentFrame().getBounds();
		// For example, a parent at x 100 with width 800 and a dialog 300 wide gives x 100 + (800 -
		// 300) / 2 = 350; a dialog wider than its parent starts left of the parent's edge.
		Point loc = new Point(
				 parent.x+(parent.width - getBounds().width)/2, 
				 parent.y+(parent.height - getBounds().height)/2
				 );
		setLocation(loc);		
	}

	public ToolPropertiesPanel getPanel()
	{
		return panel;
	}
	
}
