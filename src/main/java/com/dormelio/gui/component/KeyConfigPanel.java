package com.dormelio.gui.component;

import com.dormelio.gui.GUIDebug;
import com.dormelio.gui.GuiUtils;
import com.dormelio.gui.swing.CMenu;
import com.dormelio.gui.swing.CPopupMenu;
import com.dormelio.platform.Platform;
import com.dormelio.util.I18n;
import com.dormelio.util.SwingRunnerSupport;
import com.dormelio.util.log.LogSupport;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;

import javax.swing.BoxLayout;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/**
 * An interactive panel for specifying an AWT KeyEvent key code and its modifiers. <br>
 * This panel presents a text field which will display the specified key code as a human-readable
 * name string. To set the key, the user focuses the text field and presses the key to configure,
 * or selects a key from the popup menu of the dropdown button. The modifiers are set with
 * checkboxes.
 */
public class KeyConfigPanel extends JPanel
{
    /** Standard key codes available for editing */
    private static final int[] KEY_CODES =
    {
            findKeyCode("VK_ACCEPT"),
            findKeyCode("VK_AGAIN"),
            KeyEvent.VK_BACK_SPACE,
            KeyEvent.VK_CANCEL,
            KeyEvent.VK_CLEAR,
            findKeyCode("VK_COPY"),
            findKeyCode("VK_CUT"),
            KeyEvent.VK_DELETE,
            KeyEvent.VK_END,
            KeyEvent.VK_ENTER,
            KeyEvent.VK_ESCAPE,
            KeyEvent.VK_FINAL,
            KeyEvent.VK_HELP,
            KeyEvent.VK_HOME,
            KeyEvent.VK_INSERT,
            KeyEvent.VK_PAGE_DOWN,
            KeyEvent.VK_PAGE_UP,
            findKeyCode("VK_PASTE"),
            KeyEvent.VK_PAUSE,
            KeyEvent.VK_PRINTSCREEN,
            KeyEvent.VK_SCROLL_LOCK,
            KeyEvent.VK_TAB,
            findKeyCode("VK_UNDO"),
            KeyEvent.VK_UP,
            KeyEvent.VK_DOWN,
            KeyEvent.VK_LEFT,
            KeyEvent.VK_RIGHT
    };

    /**
     * Function keys available for editing
     */
    private static final int[] PF_KEY_CODES =
    {
            KeyEvent.VK_F1,
            KeyEvent.VK_F2,
            KeyEvent.VK_F3,
            KeyEvent.VK_F4,
            KeyEvent.VK_F5,
            KeyEvent.VK_F6,
            KeyEvent.VK_F7,
            KeyEvent.VK_F8,
            KeyEvent.VK_F9,
            KeyEvent.VK_F10,
            KeyEvent.VK_F11,
            KeyEvent.VK_F12,
            findKeyCode("VK_F13"),
            findKeyCode("VK_F14"),
            findKeyCode("VK_F15"),
            findKeyCode("VK_F16"),
            findKeyCode("VK_F17"),
            findKeyCode("VK_F18"),
            findKeyCode("VK_F19"),
            findKeyCode("VK_F20"),
            findKeyCode("VK_F21"),
            findKeyCode("VK_F22"),
            findKeyCode("VK_F23"),
            findKeyCode("VK_F24")
    };

    /** NumPad keys available for editing */
    private static final int[] NUMPAD_KEY_CODES =
    {
            KeyEvent.VK_NUMPAD0,
            KeyEvent.VK_NUMPAD1,
            KeyEvent.VK_NUMPAD2,
            KeyEvent.VK_NUMPAD3,
            KeyEvent.VK_NUMPAD4,
            KeyEvent.VK_NUMPAD5,
            KeyEvent.VK_NUMPAD6,
            KeyEvent.VK_NUMPAD7,
            KeyEvent.VK_NUMPAD8,
            KeyEvent.VK_NUMPAD9,
            KeyEvent.VK_ADD,
            KeyEvent.VK_SUBTRACT,
            KeyEvent.VK_MULTIPLY,
            KeyEvent.VK_DIVIDE,
            KeyEvent.VK_DECIMAL,
            findKeyCode("VK_SEPARATOR"),
            findKeyCode("VK_KP_DOWN"),
            findKeyCode("VK_KP_LEFT"),
            findKeyCode("VK_KP_RIGHT"),
            findKeyCode("VK_KP_UP"),
            KeyEvent.VK_NUM_LOCK
    };

    /**
     * Offered only when the panel is built with useModifiers. Unlike isModifierKey, this list
     * includes VK_ALT_GRAPH.
     */
    private static final int[] MODIFIER_KEY_CODES =
    {
            KeyEvent.VK_ALT,
            KeyEvent.VK_ALT_GRAPH,
            KeyEvent.VK_CONTROL,
            KeyEvent.VK_META,
            KeyEvent.VK_SHIFT,
    };

    /**
     * Reads a KeyEvent constant by name, so the table still loads when the running JRE lacks that
     * field. Any failure yields 0, which equals KeyEvent.VK_UNDEFINED, and the menu builders skip
     * such entries.
     */
    private static final int findKeyCode(String fieldName)
    {
        try
        {
            Field f = KeyEvent.class.getField(fieldName);
            return f.getInt(null);
        }
        catch (Throwable e)
        {
            return 0;
        }
    }

    /**
     * Determine if the given key is a modifier key
     *
     * @param keyCode the key in question
     * @return true if this is a modifier key
     */
    public static boolean isModifierKey(int keyCode)
    {
        // Only Shift, Control, Alt and Meta count. Alt Graph and every other key return false, so
        // pressing Alt Graph in the field sets it as the key itself.
        if (keyCode == KeyEvent.VK_SHIFT)
        {
            return true;
        }
        else if (keyCode == KeyEvent.VK_CONTROL)
        {
            return true;
        }
        else if (keyCode == KeyEvent.VK_ALT)
        {
            return true;
        }
        else if (keyCode == KeyEvent.VK_META)
        {
            return true;
        }
        return false;
    }

    protected static I18n i18n = I18n.create(new Object()
        {
        });

    protected JTextField keyField = new JTextField();

    protected JButton keyMenuBtn = new JButton(i18n.getIcon("KeyConfigPanel.keyMenuIcon"));
    protected JPopupMenu keyPopupMenu =
        new CPopupMenu(i18n.getString(StringsProperties.KEYCONFIGPANEL_KEYMENU));

    protected JCheckBox metaKey = null;
    protected JCheckBox shiftKey = null;
    protected JCheckBox controlKey = null;
    protected JCheckBox altKey = null;

    protected int keyCode = 0;

    /**
     * Construct the panel
     *
     * @param keyCode the code of the configured AWT key
     * @param keyMods the bitmask of KeyEvent flags indicating the modifiers that accompany this key
     *                for keyboard accelerators
     * @param useModifiers the flag indicating whether the popup menu offers a submenu of
     *                modifier keys
     */
    public KeyConfigPanel(int keyCode, int keyMods, boolean useModifiers)
    {
        super.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // The checkboxes are created here, so this must run before setKeyMods, which dereferences
        // them.
        initKeyConfigPanel(useModifiers);
        setKeyCode(keyCode);
        setKeyMods(keyMods);
    }

    /**
     * Construct the panel without the modifier key submenu.
     *
     * @param keyCode the code of the configured AWT key
     * @param keyMods the bitmask of KeyEvent flags indicating the modifiers that accompany this key
     */
    public KeyConfigPanel(int keyCode, int keyMods)
    {
        this(keyCode, keyMods, false);
    }

    /**
     * Construct the panel with no key code.
     *
     * @param useModifiers the flag indicating whether the popup menu offers a submenu of
     *                modifier keys
     */
    public KeyConfigPanel(boolean useModifiers)
    {
        this(KeyEvent.VK_UNDEFINED, 0, useModifiers);
    }

    /**
     * Construct the panel with no key code or modifier flags.
     */
    public KeyConfigPanel()
    {
        this(KeyEvent.VK_UNDEFINED, 0, false);
    }

    /**
     * Get the primary (focusable) component.
     *
     * @return the primary component
     */
    public Component getPrimaryComponent()
    {
        return keyField;
    }

    /**
     * Get the most recently set key code. Default is KeyEvent.VK_UNDEFINED.
     *
     * @return the key code
     */
    public int getKeyCode()
    {
        return keyCode;
    }

    /**
     * Get the most recently set keyboard modifiers. Default is 0.
     *
     * @return the mask of KeyEvent flags indicating the modifiers
     */
    public int getKeyModifiers()
    {
        // Builds the old-style masks that setKeyMods reads, so the two round-trip. For example,
        // Shift and Control checked give SHIFT_MASK | CTRL_MASK = 1 | 2 = 3.
        int mods = 0;
        if (metaKey.isSelected())
        {
            mods |= KeyEvent.META_MASK;
        }
        if (shiftKey.isSelected())
        {
            mods |= KeyEvent.SHIFT_MASK;
        }
        if (controlKey.isSelected())
        {
            mods |= KeyEvent.CTRL_MASK;
        }
        if (altKey.isSelected())
        {
            mods |= KeyEvent.ALT_MASK;
        }
        return mods;
    }

    /**
     * Set the key code of the configured AWT key.
     *
     * @param keyCode the AWT key code
     */
    public void setKeyCode(int keyCode)
    {
        // Any code is stored, including ones with no menu entry; only the displayed text depends
        // on the name lookup.
        this.keyCode = keyCode;
        String keyName = null;
        if (keyCode == KeyEvent.VK_UNDEFINED)
        {
            keyName = i18n.getString(StringsProperties.KEYCONFIGPANEL_NOKEYNAME);
        }
        else
        {
            keyName = GuiUtils.getKeyName(keyCode);
        }
        keyField.setText(keyName);
        // Keeps the caret after the last character, so the end of a long key name stays in view in
        // the 12-column field.
        keyField.setCaretPosition(keyName.length());
    }

    /**
     * Set the bitmask of KeyEvent flags indicating the modifiers that accompany this key.
     *
     * @param mods the mask of modifiers
     */
    public void setKeyMods(int mods)
    {
        // Each checkbox follows one bit, and other bits in mods are ignored. For example, mods = 9
        // (ALT_MASK 8 | SHIFT_MASK 1) checks Alt and Shift and clears Meta and Control.
        metaKey.setSelected((mods & KeyEvent.META_MASK) != 0);
        shiftKey.setSelected((mods & KeyEvent.SHIFT_MASK) != 0);
        controlKey.setSelected((mods & KeyEvent.CTRL_MASK) != 0);
        altKey.setSelected((mods & KeyEvent.ALT_MASK) != 0);
    }

    // ----------------------------------------------------------- private methods

    /**
     * Initialize the interactive panel for configuring keyboard accelerators.
     *
     * @param useModKeys the flag indicating whether the popup menu offers a submenu of
     *                modifier keys
     */
    private void initKeyConfigPanel(boolean useModKeys)
    {
        // Setup the UI's used for configuring keystrokes.
        shiftKey = new JCheckBox(i18n.getString(StringsProperties.KEYCONFIGPANEL_SHIFTKEYCHECKBOX));
        shiftKey.setToolTipText(i18n.getString(StringsProperties.KEYCONFIGPANEL_SHIFTKEYCHECKBOXTIP));

        controlKey = new JCheckBox(i18n.getString(StringsProperties.KEYCONFIGPANEL_CONTROLKEYCHECKBOX));
        controlKey.setToolTipText(i18n.getString(StringsProperties.KEYCONFIGPANEL_CONTROLKEYCHECKBOXTIP));

        // The Meta/Alt key labels depend on the platform.
        if (Platform.getPlatform() == 2)
        {
            // Only label and tooltip text vary by platform value. In every branch metaKey stands
            // for META_MASK and altKey for ALT_MASK.
            metaKey = new JCheckBox(i18n.getString(StringsProperties.KEYCONFIGPANEL_MAC_METAKEYCHECKBOX));
            metaKey.setToolTipText(i18n.getString(StringsProperties.KEYCONFIGPANEL_MAC_METAKEYCHECKBOXTIP));
            altKey = new JCheckBox(i18n.getString(StringsProperties.KEYCONFIGPANEL_MAC_ALTKEYCHECKBOX));
            altKey.setToolTipText(i18n.getString(StringsProperties.KEYCONFIGPANEL_MAC_ALTKEYCHECKBOXTIP));
        }
        else if (Platform.getPlatform() == 1)
        {
            metaKey = new JCheckBox(i18n.getString(StringsProperties.KEYCONFIGPANEL_WIN_METAKEYCHECKBOX));
            metaKey.setToolTipText(i18n.getString(StringsProperties.KEYCONFIGPANEL_WIN_METAKEYCHECKBOXTIP));
            // Platform 1 keeps the generic Alt strings and swaps only the meta label; any other
            // value gets the generic labels for both.
            altKey = new JCheckBox(i18n.getString(StringsProperties.KEYCONFIGPANEL_ALTKEYCHECKBOX));
            altKey.setToolTipText(i18n.getString(StringsProperties.KEYCONFIGPANEL_ALTKEYCHECKBOXTIP));
        }
        else
        {
            metaKey = new JCheckBox(i18n.getString(StringsProperties.KEYCONFIGPANEL_METAKEYCHECKBOX));
            metaKey.setToolTipText(i18n.getString(StringsProperties.KEYCONFIGPANEL_METAKEYCHECKBOXTIP));
            altKey = new JCheckBox(i18n.getString(StringsProperties.KEYCONFIGPANEL_ALTKEYCHECKBOX));
            altKey.setToolTipText(i18n.getString(StringsProperties.KEYCONFIGPANEL_ALTKEYCHECKBOXTIP));
        }
        
        // create button for popup menu
        if (Platform.getLAF() == 502)
        {
            // this look and feel gets a larger margin
            keyMenuBtn.setMargin(new Insets(7,6,7,6));
        }
        else
        {
            keyMenuBtn.setMargin(new Insets(1,1,1,1));           
        }
        keyMenuBtn.setFocusPainted(true);
        keyMenuBtn.setToolTipText(i18n.getString(StringsProperties.KEYCONFIGPANEL_KEYMENUTIP));
        keyMenuBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                // Opens only while the button model is armed and the menu is not already showing,
                // so a repeat activation does not post it again.
                ButtonModel mod = keyMenuBtn.getModel();
                if (mod.isArmed() && !keyPopupMenu.isVisible())
                {
                    // Anchors the menu 2 pixels inside the button's right edge, halfway down. For
                    // a 24 x 20 button that is (22, 10).
                    int x = keyMenuBtn.getWidth() - 2;
                    int y = keyMenuBtn.getHeight() / 2;
                    keyPopupMenu.show(keyMenuBtn, x, y);
                }
            }
        });

        // The key listener that manages setting the key codes
        final KeyListener keyHandler = new KeyAdapter()
        {
            // Uses keyPressed rather than keyTyped because function, arrow and numpad keys produce
            // no typed character.
            public void keyPressed(final KeyEvent e)
            {
                if (GUIDebug.KEY_CFG_EVENT.show())
                {
                    LogSupport.message(this, "keyPressed", e.paramString());
                }

                // This local shadows the keyCode field; the deferred update below uses the local.
                final int keyCode = e.getKeyCode();
                final int mods = e.getModifiers();

                // A press with no known code resets both the key and all modifier checkboxes.
                // Enter and Escape without modifiers return before e.consume(), so they keep
                // propagating. With any modifier they are accepted as the key.
                if (keyCode == KeyEvent.VK_UNDEFINED)
                {
                    // clear any key settings
                    setKeyCode(KeyEvent.VK_UNDEFINED);
                    setKeyMods(0);
                }
                else if (keyCode == KeyEvent.VK_ENTER && mods == 0)
                {
                    // a plain Enter key is left unconsumed
                    return;
                }
                else if (keyCode == KeyEvent.VK_ESCAPE && mods == 0)
                {
                    // a plain Escape key is left unconsumed
                    return;
                }
                else if (!isModifierKey(keyCode))
                {
                    // Modifier keys pressed alone fall past this branch and change nothing, so
                    // holding Shift first does not replace the current key. The modifiers are
                    // taken from the main key's own event. The update is queued rather than
                    // applied during this dispatch, so its values are copied into final locals
                    // first.
                    SwingRunnerSupport.invokeLater(new Runnable() {
                        public void run()
                        {
                            setKeyCode(keyCode);
                            setKeyMods(mods);
                        }
                    });
                }
                // The keystroke has been consumed, either by changing the key configuration, or
                // deciding not to change anything.
                e.consume();
            }
        };

        // With no keymap, keystrokes do not edit the text; the field changes only through
        // setKeyCode.
        keyField.setKeymap(null); // disable key editor keymaps
        keyField.setColumns(12);
        keyField.setToolTipText(i18n.getString(StringsProperties.KEYCONFIGPANEL_KEYFIELDTIP));
        keyField.addKeyListener(keyHandler);

        // handle popup menu posting over keyField
        keyField.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent ev)
            {
                // Both press and release are checked because platforms differ in which of the two
                // is the popup trigger.
                checkPopup(ev);
            }

            public void mouseReleased(MouseEvent ev)
            {
                checkPopup(ev);
            }

            private void checkPopup(MouseEvent ev)
            {
                if (ev.isPopupTrigger() && !keyPopupMenu.isVisible())
                {
                    // Even when triggered over the text field, the menu is posted at the dropdown
                    // button, in the same spot the button itself uses.
                    int x = keyMenuBtn.getWidth() - 2;
                    int y = keyMenuBtn.getHeight() / 2;
                    keyPopupMenu.show(keyMenuBtn, x, y);
                }
            }
        });

        // The first entry is the no-key item; choosing it sets VK_UNDEFINED.
        addMenuKey(keyPopupMenu, KeyEvent.VK_UNDEFINED);
        for (int ix = 0; ix < KEY_CODES.length; ix++)
        {
            int keyCode = KEY_CODES[ix];
            // Entries of 0 come from a failed findKeyCode. Adding them would repeat the no-key
            // item.
            if (keyCode != KeyEvent.VK_UNDEFINED)
            {
                addMenuKey(keyPopupMenu, keyCode);
            }
        }

        // One separator is shared. It goes before whichever submenu is added first, and never
        // appears when every submenu ends up empty. Submenus whose keys all lack names are left
        // out.
        boolean hasSep = false;
        boolean hasPFs = false;
        JMenu pfKeyMenu = new CMenu(i18n.getString(StringsProperties.KEYCONFIGPANEL_FUNCTIONKEYMENU));
        for (int ix = 0; ix < PF_KEY_CODES.length; ix++)
        {
            int keyCode = PF_KEY_CODES[ix];
            if (keyCode != KeyEvent.VK_UNDEFINED)
            {
                if (addMenuKey(pfKeyMenu, keyCode))
                {
                    hasPFs = true;
                }
            }
        }
        if (hasPFs)
        {
            if (!hasSep)
            {
                keyPopupMenu.addSeparator();
                hasSep = true;
            }
            keyPopupMenu.add(pfKeyMenu);
        }

        boolean hasPadKeys = false;
        JMenu padKeyMenu = new CMenu(i18n.getString(StringsProperties.KEYCONFIGPANEL_NUMPADKEYMENU));
        for (int ix = 0; ix < NUMPAD_KEY_CODES.length; ix++)
        {
            int keyCode = NUMPAD_KEY_CODES[ix];
            if (keyCode != KeyEvent.VK_UNDEFINED)
            {
                if (addMenuKey(padKeyMenu, keyCode))
                {
                    hasPadKeys = true;
                }
            }
        }
        if (hasPadKeys)
        {
            if (!hasSep)
            {
                keyPopupMenu.addSeparator();
                hasSep = true;
            }
            keyPopupMenu.add(padKeyMenu);
        }

        // Built only on request. Its items set the modifier key as the key code itself, not a
        // checkbox.
        if (useModKeys)
        {
            boolean hasModKeys = false;
            JMenu modKeyMenu = new CMenu(i18n.getString(StringsProperties.KEYCONFIGPANEL_MODKEYMENU));
            for (int ix = 0; ix < MODIFIER_KEY_CODES.length; ix++)
            {
                int keyCode = MODIFIER_KEY_CODES[ix];
                if (keyCode != KeyEvent.VK_UNDEFINED)
                {
                    if (addMenuKey(modKeyMenu, keyCode))
                    {
                        hasModKeys = true;
                    }
                }
            }
            if (hasModKeys)
            {
                if (!hasSep)
                {
                    keyPopupMenu.addSeparator();
                    hasSep = true;
                }
                keyPopupMenu.add(modKeyMenu);
            }
        }

        JPanel keyPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.fill = GridBagConstraints.HORIZONTAL;
        // 8 pixels above and 12 below set the key row apart from the checkbox rows, which use no
        // vertical inset.
        gbc.insets = new Insets(8, 3, 12, 3);

        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0.0;
        keyPanel.add(keyMenuBtn, gbc);
        // REMAINDER stays in effect for later adds, so each checkbox gets a row of its own. Weight
        // 1 gives the field all extra width, while the button at weight 0 keeps its preferred
        // width.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;
        keyPanel.add(keyField, gbc);

        gbc.insets = new Insets(0, 3, 0, 3);
        keyPanel.add(metaKey, gbc);
        keyPanel.add(shiftKey, gbc);
        keyPanel.add(controlKey, gbc);
        keyPanel.add(altKey, gbc);

        add(keyPanel);
    }

    /**
     * JPopupMenu and JMenu share no add(String) type, hence the two overloads. Returns false,
     * adding nothing, when the key has no name.
     */
    private boolean addMenuKey(JPopupMenu menu, int keyCode)
    {
        String nm = getKeyName(keyCode);
        if (nm == null)
        {
            return false;
        }
        addListener(menu.add(nm), keyCode);
        return true;
    }

    private boolean addMenuKey(JMenu menu, int keyCode)
    {
        String nm = getKeyName(keyCode);
        if (nm == null)
        {
            return false;
        }
        addListener(menu.add(nm), keyCode);
        return true;
    }

    /**
     * Any Throwable from the lookup is swallowed and yields null, so an unnamed key is left out of
     * the menus instead of failing construction. Names are rendered without modifiers.
     */
    private static String getKeyName(int keyCode)
    {
        String nm = null;
        try
        {
            if (keyCode == KeyEvent.VK_UNDEFINED)
            {
                nm = i18n.getString(StringsProperties.KEYCONFIGPANEL_NOKEYNAME);
            }
            else
            {
                nm = GuiUtils.getKeystrokeText(keyCode, 0);
            }
        }
        catch (Throwable t)
        {
        }
        return nm;
    }

    /**
     * A menu selection changes only the key code; the modifier checkboxes keep their state.
     */
    private void addListener(JMenuItem item, final int keyCode)
    {
        item.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                setKeyCode(keyCode);
            }
        });
    }
}
