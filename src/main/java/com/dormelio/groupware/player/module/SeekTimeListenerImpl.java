/*
 * Relays seek-time changes to a SeekTimeLabel, deferring each label update through
 * SwingRunnerSupport.invokeLater instead of applying it on the calling thread.
 */
package com.dormelio.groupware.player.module;

import com.dormelio.util.SwingRunnerSupport;

public class SeekTimeListenerImpl
   implements SeekTimeListener
{
   private SeekTimeLabel seekTimeMsg;

   public SeekTimeListenerImpl(SeekTimeLabel seekTimeMsg)
   {
      this.seekTimeMsg = seekTimeMsg;
   }

   /*
    * @see com.dormelio.groupware.player.module.SeekTimeListener#seekTimeChanged(long)
    */
   public void seekTimeChanged(final long newTime)
   {
      // newTime must be final so the anonymous Runnable can capture it.
      SwingRunnerSupport.invokeLater(new Runnable(){
         public void run() { seekTimeMsg.setSecondsRemaining(newTime); }
      });
   }
}
