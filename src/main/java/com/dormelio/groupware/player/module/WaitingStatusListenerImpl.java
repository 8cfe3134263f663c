/*
 * Relays resuming and waiting changes to a WaitingStatus, logging each one when PlayerDebug WAIT
 * is enabled and deferring every status update through SwingRunnerSupport.invokeLater.
 */
package com.dormelio.groupware.player.module;

import com.dormelio.contentcapture.ContentCaptureProvider;
import com.dormelio.groupware.player.PlayerDebug;
import com.dormelio.util.SwingRunnerSupport;
import com.dormelio.util.log.LogSupport;

public class WaitingStatusListenerImpl
   implements WaitingStatusListener
{
   private WaitingStatus waitingStatus;
   private ContentCaptureProvider contentCaptureProvider;

   public WaitingStatusListenerImpl(WaitingStatus waitingStatus, ContentCaptureProvider contentCaptureProvider)
   {
      this.waitingStatus = waitingStatus;
      this.contentCaptureProvider = contentCaptureProvider;
   }

   /*
    * @see com.dormelio.groupware.player.module.WaitingStatusListener#resumingChanged(boolean)
    */
   public void resumingChanged(final boolean resuming)
   {
      // The log line is written on the caller's thread at notification time, before the deferred
      // update is queued.
      if(PlayerDebug.WAIT.show())
         LogSupport.message(this, "resumingChanged", resuming + "");
      SwingRunnerSupport.invokeLater(new Runnable(){
         public void run() { waitingStatus.setResuming(resuming); }
      });
   }

   /*
    * @see com.dormelio.groupware.player.module.WaitingStatusListener#waitingChanged(boolean)
    */
   public void waitingChanged(final boolean waiting)
   {
      if(PlayerDebug.WAIT.show())
         LogSupport.message(this, "waitingChanged", waiting + "");
      SwingRunnerSupport.invokeLater(new Runnable(){
         // The echo state is read when the Runnable runs, not at notification; waiting=false hides
         // the status without calling get() because && short-circuits.
         public void run() { waitingStatus.setVisible(waiting && contentCaptureProvider.get().isEchoingData()); }
      });
   }
}
