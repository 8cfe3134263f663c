package com.teamdev.jxbrowser.webkit;

import com.jniwrapper.PlatformContext;

import java.awt.event.KeyEvent;
import java.util.HashMap;

/**
 * This class provides utility functions to get key codes mapping.
 *
 */
public class KeyCodesUtil {

    // Define JavaScript key codes and corresponding Java key codes.
    private static HashMap<Integer, Integer> javaScriptJavaKeyCodes = new HashMap<Integer, Integer>();

    static {
        // This table maps JavaScript key codes to AWT VK_ codes. It is filled once here and never
        // changed later.
        javaScriptJavaKeyCodes.put(0, KeyEvent.VK_UNDEFINED);
        javaScriptJavaKeyCodes.put(9, KeyEvent.VK_TAB);
        // JavaScript returns the square brackets depended on the keyboard layout.
        // For the standard keyboard layout the squares brackets will have next key codes -
        // [ = 219, ] = 221.
        javaScriptJavaKeyCodes.put(219, KeyEvent.VK_OPEN_BRACKET);
        javaScriptJavaKeyCodes.put(220, KeyEvent.VK_BACK_SLASH);
        javaScriptJavaKeyCodes.put(221, KeyEvent.VK_CLOSE_BRACKET);
        // Keys from 185 to 192 and from 226 to 233 are distributed a depended on the keyboard layouts.
        javaScriptJavaKeyCodes.put(188, KeyEvent.VK_COMMA);
        javaScriptJavaKeyCodes.put(190, KeyEvent.VK_PERIOD);
        javaScriptJavaKeyCodes.put(191, KeyEvent.VK_SLASH);
        javaScriptJavaKeyCodes.put(13, KeyEvent.VK_ENTER);

        javaScriptJavaKeyCodes.put(46, KeyEvent.VK_DELETE);
        //pipe
        javaScriptJavaKeyCodes.put(124, KeyEvent.VK_F13);
        // Two JavaScript codes map to the same key: 91 and 93 both give VK_META.
        javaScriptJavaKeyCodes.put(91, KeyEvent.VK_META);
        javaScriptJavaKeyCodes.put(93, KeyEvent.VK_META);

        javaScriptJavaKeyCodes.put(186, KeyEvent.VK_SEMICOLON);
        // Both 107 and 187 give VK_EQUALS. Likewise 109 and 189 both give VK_MINUS.
        javaScriptJavaKeyCodes.put(107, KeyEvent.VK_EQUALS);
        javaScriptJavaKeyCodes.put(187, KeyEvent.VK_EQUALS);
        javaScriptJavaKeyCodes.put(109, KeyEvent.VK_MINUS);
        javaScriptJavaKeyCodes.put(189, KeyEvent.VK_MINUS);

        // reset zoom
        javaScriptJavaKeyCodes.put(127, KeyEvent.VK_F16);

        // 524 is mapped only on macOS. On other platforms getAwtKeyCode(524) returns -1.
        if (PlatformContext.isMacOS()) {
            // non-Latin layout for Mac
            javaScriptJavaKeyCodes.put(524, KeyEvent.VK_WINDOWS);
        }
    }

    /**
     * Gets Java AWT key code for definite Platform key code.
     *
     * @param webkitKeyCode key event code related to webkit key
     * @return key event code that can be used in AWT KeyListeners and AWT Components,
     *         or -1 if there is no mapping
     */
    public static int getAwtKeyCode(int webkitKeyCode) {
        // A code with no entry, for example 65, returns -1 rather than throwing.
        Integer keyCode = javaScriptJavaKeyCodes.get(webkitKeyCode);
        if (keyCode == null) {
            return -1;
        } else {
            return keyCode;
        }
    }
}
