/*
 * Adds a window-wide Alt+F8 shortcut to a tool bar that switches whether its buttons can take
 * keyboard focus. Every constructor ends in the two-argument one, which installs the binding, so
 * the shortcut works from creation. disableDefaultKeyBinding removes the input-map and action-map
 * entries, and enableDefaultKeyBinding puts them back.
 */
package com.dormelio.gui.component;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * Customized JToolBar to support accessibility
 */
public class AccessibleToolBar extends JToolBar {
    KeyStroke toggleFocusKeystroke = KeyStroke.getKeyStroke(KeyEvent.VK_F8, KeyEvent.ALT_DOWN_MASK);
    static final String TOGGLE_FOCUS_ACTION_KEY = "toggle.focus.action";

    public AccessibleToolBar() {
        this(null, HORIZONTAL);
    }

    public AccessibleToolBar(int orientation) {
        this(null, orientation);
    }

    public AccessibleToolBar(String name) {
        this(name, HORIZONTAL);
    }

    public AccessibleToolBar(String name, int orientation) throws IllegalArgumentException {
        super(name,orientation);
        enableDefaultKeyBinding();
    }

    /**
     * Method to toggle focus of buttons
     */
    public void toggleButtonFocus() {
        Component [] componentList = getComponents();
        for (Component component : componentList) {
            // Only direct child buttons are affected, and each button's own flag is inverted, so
            // buttons that start with mixed focusability stay mixed after a toggle.
            if (component instanceof AbstractButton) {
                AbstractButton btn = (AbstractButton) component;
                btn.setFocusable(!btn.isFocusable());
            }
        }
    }

    /**
     * Clears the default key binding of the tool bar
     */
    public void disableDefaultKeyBinding(){
        InputMap imap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
        if (imap.get(toggleFocusKeystroke) != null) {
            imap.remove(toggleFocusKeystroke);
        }
        ActionMap amap = this.getActionMap();
        if (amap.get(TOGGLE_FOCUS_ACTION_KEY) != null) {
            amap.remove(TOGGLE_FOCUS_ACTION_KEY);
        }
    }

    /**
     * Method to bind the default keystroke of Alt+F8 to the toggleButtonFocus method
     */
    public void enableDefaultKeyBinding() {
        // WHEN_IN_FOCUSED_WINDOW makes the keystroke fire while any component in the tool bar's
        // window has focus, not only the tool bar itself.
        InputMap imap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
        imap.put(toggleFocusKeystroke, TOGGLE_FOCUS_ACTION_KEY);
        ActionMap amap = getActionMap();
        amap.put(TOGGLE_FOCUS_ACTION_KEY, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                toggleButtonFocus();
            }
        });
    }
}
