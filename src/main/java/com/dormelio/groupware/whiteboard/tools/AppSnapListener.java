package com.dormelio.groupware.whiteboard.tools;

import com.dormelio.groupware.whiteboard.attributes.WBImage;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;

/**
 * Receives a finished screen capture, or notice that the capture was cancelled.
 */
public interface AppSnapListener {
    /**
     * Method to report a screen capture image.
     *
     * @param capture   the screen capture to be reported.
     * @param screen    the screen model where this tool exists.
     */

    public void captureImageProvided(WBImage capture, ScreenModel screen);

    /**
     * Method to cancel the capture method
     */

    public void terminateCapture();
}
