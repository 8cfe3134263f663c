/*
 * Validates a request to copy breakout-room whiteboards back into the main room, then hands the
 * room names to the bean's duplicateRoomsToMainRoom. It reaches the bean through its own injected
 * module instead of the whiteboard command base class. Execution requires online chair rights,
 * existing public screens, and a match for every added room name among roots with a non-zero group
 * ID. Any failed check throws before the bean is called.
 */
package com.dormelio.groupware.whiteboard.module;

import com.dormelio.engine.CommandContextException;
import com.dormelio.engine.CommandExecutionException;
import com.dormelio.engine.CommandParameterException;
import com.dormelio.engine.command.AbstractCommand;
import com.dormelio.engine.command.CopyWhiteboardsToMainRoomCommand;
import com.dormelio.groupware.whiteboard.dataModel.DataModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenGroups;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.util.I18n;
import com.google.inject.Inject;

import java.util.ArrayList;

public class CopyWhiteboardsToMainRoomCmd extends AbstractCommand
   implements CopyWhiteboardsToMainRoomCommand
{
   /**
    * An empty list passes validation and is handed to the bean unchanged; what that means is
    * decided by duplicateRoomsToMainRoom.
    */
   private ArrayList breakoutRooms = new ArrayList();
   @Inject private I18n i18n;
   @Inject private WhiteboardModule whiteboardModule;
   
   /**
    * Gets the whiteboard bean of the whiteboard module.
    *
    * @return the whiteboard bean, or null if there is no module.
    */
   protected WhiteboardBean getWhiteboardBean() 
   {
      return (whiteboardModule == null) ? null : whiteboardModule.getWhiteboardBean();
   }

   /**
    * Lists the display names of roots with non-zero group IDs, or returns null when there are
    * none.
    */
   public String[] getAvailableBreakoutRooms() 
   {
      // Get the dataModel
      WhiteboardBean bean = getWhiteboardBean();      
      DataModel model = bean.getContext().getDataModel();
      ScreenGroups roots = (ScreenGroups)model.getRoot();
      
      // Run through all roots and see if we have any breakout ones
      ArrayList list = new ArrayList();
      for (int i = 0; i < roots.getChildCount(); i++) {
         ScreenRoot root = roots.getChildAt(i);
         if (root.getGroupID() != 0) {
            list.add(root.getDisplayName());
         }
      }
      if (list.size() == 0) {
         return null;
      }
      else {
         return (String[])list.toArray(new String[0]);
      }
   }

   public void addBreakoutRoom(String breakoutRoom) {
      this.breakoutRooms.add(breakoutRoom);
   }

   public void doexecute() throws CommandExecutionException {
      
      // Check we are chair
      validateIsOnlineAndIsChair();
      
      // Verify the main room exists
      WhiteboardBean bean = getWhiteboardBean();
      DataModel model = bean.getContext().getDataModel();
      ScreenGroups roots = (ScreenGroups)model.getRoot();

      // Public screens stand for the main room here; without them there is nowhere to copy to.
      if (model.getPublicScreens() == null) {
         throw new CommandContextException("Room not found",
            i18n.getString(StringsProperties.COPYWHITEBOARDCMD_BADCONTEXTNOMAINROOM));
      }
      
      for (int i = 0; i < breakoutRooms.size(); i++) {
         String room = (String)breakoutRooms.get(i);
         if (!breakoutRoomExists(room, roots)) {
            throw new CommandParameterException("Room not found",
               i18n.getString(StringsProperties.COPYWHITEBOARDCMD_BADCONTEXTROOMNOTFOUND, 
                  new Object[] {room}));
         }
      }

      bean.duplicateRoomsToMainRoom(breakoutRooms);
   }
   
   private boolean breakoutRoomExists(String roomName, ScreenGroups roots)
   {
      for (int i = 0; i < roots.getChildCount(); i++) {
         ScreenRoot grp = roots.getChildAt(i);
         // Exact, case-sensitive display-name match, limited to roots with a non-zero group ID.
         if (grp.getGroupID() != 0 && grp.getDisplayName().equals(roomName)) {
            return true;
         }
      }
      return false;
   }
}
