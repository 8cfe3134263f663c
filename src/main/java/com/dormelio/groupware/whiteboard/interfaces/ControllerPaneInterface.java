package com.dormelio.groupware.whiteboard.interfaces;

import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * The screen view of a client, as the model and the conference messages drive it.
 */
public interface ControllerPaneInterface
{
	/** Announces the screens this view shows to the conference. */
	void initializeViewedScreens();

	/** Moves a client from one group to another. */
	void changeGroup(Short clientId, Short oldGroup, Short newGroup);

	/** Handles a navigation key released while a tool is being created. */
	void processNavKey(KeyEvent e);

	/** @return the screen shown */
	ScreenModel getScreen();

	/** Shows the screen with that UID. */
	void gotoUIScreen(Long screenUID, boolean fromUser);

	/** @return true if the user follows the instructor's screen */
	boolean isFollowInstructorSelected();

	/** @return true if the view is the local user's own, not a shared one */
	boolean isProprietary();

	/**
	 * @param consume passed on to the view's own handling of the press
	 * @return true if the mouse event is a right-button (popup) press
	 */
	boolean isRightButton(boolean consume, MouseEvent e);

	/** Marks the last right-button press as handled. */
	void consumeRightButton();

	/** Lays the view out again after the scale changed. */
	void processScaleChange();

	/** @return the tool the user is creating, drawn over the screen, or null */
	AbstractToolModel getToolCreche();
}
