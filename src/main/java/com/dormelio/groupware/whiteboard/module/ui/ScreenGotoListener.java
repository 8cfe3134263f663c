/*
 * Callback receiving the screen models left and entered on navigation.
 */
package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;

public interface ScreenGotoListener
{
	void onScreenGoto (ScreenModel from, ScreenModel to);
}
