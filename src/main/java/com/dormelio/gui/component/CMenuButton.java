/*
 * Provides a toggle tool bar button that opens a popup menu below itself when activated. Items
 * passed to add, addSeparator and remove go into the popup, not the button. The populateMenu and
 * clearMenu hooks run each time the popup is about to show and after it closes or is cancelled, so
 * subclasses can build items on demand.
 */
package com.dormelio.gui.component;

import com.dormelio.gui.swing.CPopupMenu;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A very simple menu button helper.
 */
public class CMenuButton extends CToolBarToggleButton {
    /** The menu instance used to populate popups with */
    private CPopupMenu menu;

    public CMenuButton() {
        init();
    }

    public CMenuButton(Icon icon) {
        super(icon);
        init();
    }

    public CMenuButton(String text) {
        setText(text);
        init();
    }

    public CMenuButton(String text, Icon icon) {
        super(icon);
        setText(text);
        init();
    }

    private void init() {
        menu = new CPopupMenu();
        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A y offset equal to the button's height puts the popup's top-left corner at the
                // button's bottom-left corner.
                menu.show(CMenuButton.this, 0, getSize().height);
            }
        });

        menu.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                populateMenu();
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                // Deselecting returns the toggle to its unpressed state once the popup is
                // dismissed, and clearMenu lets a subclass drop items it built in populateMenu
                // before the next show.
                setSelected(false);
                clearMenu();
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
                setSelected(false);
                clearMenu();
            }
        });
    }

    public void add(JMenuItem menuItem) {
        menu.add(menuItem);
    }

    public void add(JMenuItem menuItem, int index) {
        menu.add(menuItem, index);
    }

    public void addSeparator() {
        menu.addSeparator();
    }

    public void remove(JMenuItem menuItem) {
        menu.remove(menuItem);
    }

    @Override
    public void removeAll() {
        // Clears the popup's items instead of the button's own child components.
        menu.removeAll();
    }

    public Component[] getMenuComponents() {
        if (menu != null) {
            return menu.getComponents();
        }
        return new Component[] { };
    }

    /**
     * Override to populate the menu button on the fly
     */
    public void populateMenu() { }

    /**
     * Override to clear the menu items on the fly
     */
    public void clearMenu() { }
}
