package com.dormelio.groupware.whiteboard.tools;

import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;

import java.awt.event.ActionEvent;

/**
 * Callback for a tool creation that completes after the request. It gets back the screen and the
 * originating event.
 */
public interface AsyncToolFactoryListener
{
  /**
   * Method to report the created tool model to the creator.
   *
   * @param screen   the screen the tool was created for.
   * @param event    the action event of the creation request.
   * @param model    the newly created tool.
   */

  public void asyncToolFactoryCallback(ScreenModel screen, ActionEvent event,
      AbstractToolModel model);
}
