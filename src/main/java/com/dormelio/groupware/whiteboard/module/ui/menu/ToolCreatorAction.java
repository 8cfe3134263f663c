/*
 * Menu entry whose label reports who created the selected tools; it only sets its text and
 * disables itself. The constructor walks the selection and looks up each tool's originating
 * client. It then picks a label: the createdBy text with the single creator's name, the multiple
 * text when two different names appear, or the default label otherwise.
 */
package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.conference.ClientIdentification;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.util.ShortList;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.Action;

public class ToolCreatorAction extends WBAbstractAction
{
    public ToolCreatorAction(WhiteboardContext context, Object housing, ScreenModel screen)
    {
        super(context, housing, "ToolCreatorAction");
        setEnabled(false);
        Iterator it = screen.getSelectedToolListIterator();
        String originatorName = null;
        while (it.hasNext())
        {
            AbstractToolModel tool = (AbstractToolModel)it.next();
            // Maps the tool's object ID to a client ID through the object manager; tools owned by
            // the server ID are skipped, so server-made objects never affect the label.
            Short clientId = ShortList.get(tool.getContext().getObjectManager().getClientId(tool.getObjectID()));
            if(ClientIdentification.SERVER_ID.equals(clientId))
            {
                continue;
            }
            String name = tool.getContext().getIDProcessor().getClientName(clientId);
            // The first non-server creator becomes the candidate, and later tools with an empty
            // name or the same name keep it. For example, two tools by client X plus one server
            // tool still yield createdBy + " X".
            if(originatorName == null)
            {
                originatorName = name;
                
            }
            else if("".equals(name) || name.equals(originatorName))
            {
                
            }
            else
            {
                try
                {
                    String actionName = i18n.getString(StringsProperties.TOOLCREATORACTION_MULTIPLE);
                    putValue(Action.NAME, actionName);
                }
                catch (Exception ex)
                {
                    //DO Nothing - use default
                }

                // Clearing the name stops the createdBy label below from overwriting the multiple
                // label set here.
                originatorName = null;
                break;
            }

        }
        if(originatorName != null)
        {
            try
            {
                String actionName = i18n.getString(StringsProperties.TOOLCREATORACTION_CREATEDBY)
                                    + " "
                                    + originatorName;
                putValue(Action.NAME, actionName);
            }
            catch (Exception ex)
            {
                //DO Nothing - use default
            }
        }
    }

    public void actionPerformed(ActionEvent e)
    {
    }
}
