package com.dormelio.gui.component;

import com.dormelio.gui.ModalDialog;
import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * A keyboard configuration panel for HotKeyPane.
 **/

public class
       HotKeyPane
  extends
    JPanel 
  {

  I18n i18n = I18n.create (this);
  BorderLayout  layout      = new BorderLayout ();
  KeyConfigPanel  keySequence  = new KeyConfigPanel ();
  JLabel        title       = new JLabel ();

/**
 * Creates a new <code>HotKeyPane</code> instance.
 **/

   HotKeyPane ()
    {
    // If construction fails, the failure is logged and the panel is left partly built instead of
    // throwing.
    try { jbInit (); } catch (Exception ex) { LogSupport.exception (this, "HotKeyPane", ex, true); }
    }

public KeyStroke
  getKeyStroke ()
  {
  int		code = keySequence.getKeyCode ();
  int		mods = keySequence.getKeyModifiers ();

   // A key code of 0 means no hotkey, which mirrors setKeyStroke(null) storing 0 and 0.
   if (code == 0)
    return (null);
   else
    return (KeyStroke.getKeyStroke (code, mods));
  }

public void
  setKeyStroke (KeyStroke stroke)
  {
   if (stroke == null)
    {
    keySequence.setKeyCode (0);
    keySequence.setKeyMods (0);
    }
   else
    {
    keySequence.setKeyCode (stroke.getKeyCode ());
    keySequence.setKeyMods (stroke.getModifiers ());
    }
  }

private void
    jbInit () throws Exception
  {
  title.setText(i18n.getString(StringsProperties.HOTKEYPANE_PROMPT));
  setLayout (layout);
  keySequence.setBorder (BorderFactory.createEmptyBorder (12, 12, 12, 12));
  add (title, BorderLayout.NORTH);
  add (keySequence, BorderLayout.CENTER);
  }

/**
 * Prompt the user for a hot key and return the selection.
 *
 * @param	parent		The parent component to use for hot key dialog.
 * @param	title		The hot key pane's title.
 * @param	current		The current hotkey.
 *
 * @return	The selected keystroke. If canceled, the current stroke is returned.
 **/

public static KeyStroke
    getHotKey (Component parent, String title, KeyStroke current)
  {
  HotKeyPane		input = new HotKeyPane ();
  int			option;
  Object		selectedValue;

  Object[]		message = { input };

  input.setKeyStroke (current);

  JOptionPane   pane = new JOptionPane(
                            message,
                            JOptionPane.QUESTION_MESSAGE,
                            JOptionPane.OK_CANCEL_OPTION);

  ModalDialog.showCustomDialog(parent, pane, title,
                  input.keySequence.getPrimaryComponent());

  // A dialog closed without pressing a button has a value that is not an Integer, so it counts as
  // cancel.
  option = -1;
  selectedValue = pane.getValue();
  if (selectedValue instanceof Integer)
  {
     option = ((Integer)selectedValue).intValue();
     }
   // Cancel returns the original stroke, so callers cannot tell cancel apart from OK with no
   // change.
   if (option == JOptionPane.OK_OPTION)
    return (input.getKeyStroke ());
   else
    return (current);
  }

}
