/*
 * Copies one whiteboard screen from the main group into breakout rooms and then sends each room to
 * its copy. The source is a screen key resolved against the main group. The targets are the room
 * names added beforehand or, when none were added, every root with a non-zero group ID. doexecute
 * runs every check first: chair rights, the screen, each named room and at least one target.
 * Nothing is copied unless all of them pass. Roots whose group ID is 0 are never listed or
 * targeted.
 */
package com.dormelio.groupware.whiteboard.module;

import com.dormelio.engine.CommandContextException;
import com.dormelio.engine.CommandExecutionException;
import com.dormelio.engine.CommandParameterException;
import com.dormelio.engine.command.CopyWhiteboardToBreakoutRoomsCommand;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.comm.GoToScreen;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.DataModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenGroups;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.util.I18n;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Iterator;

public class CopyWhiteboardToBreakoutRoomsCmd extends AbstractWhiteboardCommand
   implements CopyWhiteboardToBreakoutRoomsCommand
{
   private String screen;
   private boolean searchFromScreenGroup = false;
   private boolean searchSubTopics = false;
   /**
    * Room display names in the order they were added; duplicates are kept, so a room named twice
    * appears twice in the target list.
    */
   private ArrayList breakoutRooms = new ArrayList();
   @Inject private I18n i18n = I18n.create(this);
   
   public void setScreen(String screen) {
      this.screen = screen;
   }

   public void setSearchFromScreenGroup(boolean searchFromScreenGroup) {
      this.searchFromScreenGroup = searchFromScreenGroup;
   }

   public void setSearchSubTopics(boolean searchSubTopics) {
      this.searchSubTopics = searchSubTopics;
   }

   /**
    * Returns null, not an empty array, when no root has a non-zero group ID, so callers must check
    * for null.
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
      
      // Verify the screen can be found
      WhiteboardBean bean = getWhiteboardBean();
      DataModel model = bean.getContext().getDataModel();
      ScreenGroups roots = (ScreenGroups)model.getRoot();
      // When searchFromScreenGroup is true the key is searched among the public screens; otherwise
      // among the siblings of the main group's current screen. A null or empty key yields the main
      // group's current screen instead of failing.
      ScreenModel scr = findScreenInMainGroup(screen, searchFromScreenGroup, searchSubTopics);
      if (scr == null) {
         throw new CommandParameterException("Screen not found",
            i18n.getString(StringsProperties.WHITEBOARDCMD_BADRESULTSCREENNOTFOUND, 
               new Object[] {screen}));
      }
      
      // Get the breakout rooms - if any were set
      ArrayList groups = new ArrayList();
      // A single unknown name aborts the whole command before anything is copied.
      if (breakoutRooms.size() != 0) {
         Iterator itr = breakoutRooms.iterator();
         while (itr.hasNext()) {
            String room = (String)itr.next();
            ScreenRoot grp = getBreakoutRoom(room, roots);
            if (grp == null) {
               throw new CommandParameterException("Room not found",
                  i18n.getString(StringsProperties.COPYWHITEBOARDCMD_BADCONTEXTROOMNOTFOUND, 
                     new Object[] {room}));
            }
            else {
               groups.add(grp);
            }
         }
      }
      else {
         
         // We were not given a group list, so populate with all breakout rooms
         for (int i = 0; i < roots.getChildCount(); i++) {
            ScreenRoot grp = roots.getChildAt(i);
            if (grp.getGroupID() != 0) {
               groups.add(grp);
            }
         }
      }
      if (groups.size() == 0) {
         throw new CommandContextException("No breakout rooms",
            i18n.getString(StringsProperties.COPYWHITEBOARDCMD_BADCONTEXTNOBREAKOUTROOMS));
      }
      
      // Simply request the copy to be made - we have validated the rooms
      ScreenRoot[] grps = (ScreenRoot[])groups.toArray(new ScreenRoot[0]);
      WhiteboardContext context = bean.getContext();
      ActionUtilities.duplicateScreensToGroups(context, new ScreenModel[] { scr }, grps);
      
      // And goto the screen
      for (int i = 0; i < grps.length; i++) {
         ScreenRoot grp = grps[i];
         // After copying, each room is sent a GoToScreen directive for the screen at its index 0,
         // tagged with that room's group ID.
         scr = grp.getScreenAt(0);
         GoToScreen gotoScreen = new GoToScreen(context, scr.getObjectID(), grp.getGroupID());
         context.getDataProcessor().sendDirective((byte) 5, gotoScreen);
      }
   }
   
   private ScreenRoot getBreakoutRoom(String roomName, ScreenGroups roots)
   {
      for (int i = 0; i < roots.getChildCount(); i++) {
         ScreenRoot grp = roots.getChildAt(i);
         // Matching is exact and case-sensitive, and the first breakout root with that display
         // name wins; the group ID check keeps a root with group 0 from matching.
         if (grp.getGroupID() != 0 && grp.getDisplayName().equals(roomName)) {
            return grp;
         }
      }
      return null;
   }
}
