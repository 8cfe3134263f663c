package com.dormelio.groupware.whiteboard.module;

import com.dormelio.engine.CommandContextException;
import com.dormelio.engine.CommandExecutionException;
import com.dormelio.engine.command.AbstractCommand;
import com.dormelio.engine.command.GoToNextWhiteboardScreenCommand;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.util.I18n;
import com.google.inject.Inject;

public class GoToNextWhiteboardScreenCmd
   extends AbstractCommand
   implements GoToNextWhiteboardScreenCommand
{
   /**
    * Defaults to moving only among siblings of the current screen.
    */
   private boolean withinCurrentTopic = true;
   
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

   public void setWithinCurrentTopic(boolean withinCurrentTopic)
   {
      this.withinCurrentTopic = withinCurrentTopic;
   }

   
   public void doexecute() throws CommandExecutionException
   {
      WhiteboardBean bean = getWhiteboardBean();
      if (isOnline() && bean.getContext().getController().isFollowInstructorSelected()) {
         validateIsChair();
      }
      ScreenModel cur = bean.getContext().getController().getScreen();
      ScreenModel next = null;
      
      // When leaving the topic is allowed and the current screen has real sub-screens, the command
      // descends to the first of them. Otherwise it looks for a later sibling.
      if (withinCurrentTopic || cur.getRealScreenCount() == 0) {
         ScreenModel scr = cur;
         ScreenModel p;
         // Climbs through the ancestors, looking for a later sibling at each level. Within the
         // current topic, only the first level is tried.
         while ((p = scr.getScreenParent()) != null) {
            int index = p.getIndex(scr);
            // -1 means the screen is not among its parent's children; next stays null and the
            // command fails.
            if (index == -1) {
               // Exit the loop - we somehow got lost
               break;
            }
            
            // If we are not the last one, we need to get the next 
            // screen
            if (index < p.getScreenCount() - 1) {
               
               // Traverse from here, go to first screen
               if (index + 1 < p.getScreenCount()) {
                  // Entries that are not ScreenModels are skipped. If none of the later entries is
                  // a screen, next stays null and the search does not climb further.
                  for (int i = index + 1; i < p.getScreenCount(); i++) {
                     if (p.getScreenAt(i) instanceof ScreenModel) {
                        next = p.getScreenAt(i);
                        break;
                     }
                  }
               }
               break;
            }
            
            // If we must stay in current topic, no sense continuing our search
            if (withinCurrentTopic) {
               break;
            }
            
            // Otherwise, we continue and up the hierarchy
            scr = p;
         }
      }
      else {
         // Find the first real screen
         for (int i = 0; i < cur.getScreenCount(); i++) {
            if (cur.getScreenAt(i) instanceof ScreenModel) {
               next = cur.getScreenAt(i);
               break;
            }
         } 
      }
      // The current screen is left unchanged when there is no next screen.
      if (next == null) {
         throw new CommandContextException("The current screen is the last screen", 
            i18n.getString(StringsProperties.GOTONEXTWHITEBOARDSCREENCMD_BADCONTEXTLASTSCREEN));
      }
      bean.getContext().getController().gotoUIScreen(next.getObjectID(), false);
   }
}
