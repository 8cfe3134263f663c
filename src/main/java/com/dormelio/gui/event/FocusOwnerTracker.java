package com.dormelio.gui.event;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Focus listener that tracks the most recent permanent focus owner among the components it is
 * registered with. Temporary focus changes are ignored.
 */
public class FocusOwnerTracker implements FocusListener
{
   /**
    * Get the current focus owner. Returns null if the focus owner has not been tracked.
    * 
    * @return most recent focus owner or null
    */
   public Component getFocusOwner()
   {
      return focusOwner;
   }

   //-------------------------------------------------  FocusListener

   public void focusGained(FocusEvent fev)
   {
      // Temporary changes are ignored, so the last permanent owner is remembered across them.
      if (fev.isTemporary())
         return;
      focusOwner = fev.getComponent();
   }

   public void focusLost(FocusEvent fev)
   {
      if (fev.isTemporary())
         return;
      Component c = fev.getComponent();
      // Cleared only when the tracked component itself loses focus, so a late event from another
      // component cannot wipe a newer owner.
      if (c == focusOwner)
         focusOwner = null;
   }

   //-----------------------------------------------  implementation

   private Component  focusOwner = null;

   @SuppressWarnings("unused")
   private static final Class []  NO_ARGS = new Class[0];
}
