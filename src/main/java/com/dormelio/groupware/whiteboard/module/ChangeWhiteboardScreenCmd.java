/*
 * Moves the local whiteboard view to a screen named by a key. doexecute rejects an unset or empty
 * key, and requires chair rights only when online with follow-instructor selected. It then
 * resolves the key through findScreenInCurrentGroup using the two search flags and navigates to
 * the screen found. The setters must be called before execution, because the screen key has no
 * default.
 */
package com.dormelio.groupware.whiteboard.module;

import com.dormelio.engine.CommandExecutionException;
import com.dormelio.engine.CommandParameterException;
import com.dormelio.engine.command.ChangeWhiteboardScreenCommand;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.util.I18n;
import com.google.inject.Inject;

public class ChangeWhiteboardScreenCmd extends AbstractWhiteboardCommand
   implements ChangeWhiteboardScreenCommand
{
   protected String screen = null;
   /**
    * When true the search starts at the current screen's root instead of its parent.
    */
   protected boolean rootSearch = false;
   /**
    * Applies only to a single-level key; a key containing the separator never searches sub-screens
    * recursively.
    */
   protected boolean searchChildren = false;
   
   @Inject private I18n i18n;

   
   public void setScreen(String screen)
   {
      this.screen = screen;
   }

   public void setSearchFromScreenGroup(boolean rootSearch)
   {
      this.rootSearch = rootSearch;
   }

   public void setSearchSubTopics(boolean searchChildren)
   {
      this.searchChildren = searchChildren;
   }

   public void doexecute() throws CommandExecutionException
   {
      
      if (screen == null || screen.length() == 0) {
         throw new CommandParameterException("Screen not set",
                  i18n.getString(StringsProperties.CHANGEWHITEBOARDSCREENCMD_BADPARAMSCREENNOTSET));
      }
      
      WhiteboardBean bean = getWhiteboardBean();
      if (isOnline() && bean.getContext().getController().isFollowInstructorSelected()) {
         validateIsChair();
      }
      
      ScreenModel scr = findScreenInCurrentGroup(screen, rootSearch, searchChildren);
      if (scr == null) {
         throw new CommandExecutionException("Could not find the requested ScreenModel",
            i18n.getString(StringsProperties.WHITEBOARDCMD_BADRESULTSCREENNOTFOUND, 
               new Object[] {screen}));
      }
      bean.getContext().getController().gotoUIScreen(scr.getObjectID(), false);
   }
}
