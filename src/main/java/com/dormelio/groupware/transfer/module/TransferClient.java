package com.dormelio.groupware.transfer.module;

import com.dormelio.groupware.transfer.AbstractTransferClient;
import com.dormelio.groupware.transfer.TransferProtocol;
import com.dormelio.jinx.Channel;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.jinx.ChannelDataListener;
import com.dormelio.jinx.ChannelEvent;
import com.dormelio.jinx.ChannelListener;
import com.dormelio.jinx.Client;
import com.dormelio.jinx.JinxChannelException;
import com.dormelio.util.log.LogSupport;

/**
 * <p>Title: TransferClient</p>
 * <p>Description: Client representation of the Transfer service</p>
 *
 */
public class TransferClient extends AbstractTransferClient
{
   /** Name of this sharing instance */
   private String instanceName = null;

   /** ClientAPIImpl that owns this instance */
   private ClientAPIImpl ftcImpl = null;

   /**Local change counter */
   private int refCount = 0;

   /** Channel used for the share */
   private Channel chnl = null;

   /** File distribution client */
   private FIDClient fidClient = null;

   /**
    * Create the transfer client for the named instance
    *
    * @param client the main client
    * @param impl the ClientAPIImpl for this client
    * @param name the instance name
    * @param transferProtocol the protocol set on the channel
    */
   public TransferClient(Client client, 
           ClientAPIImpl impl,
           String name,
           TransferProtocol transferProtocol)
   {
      instanceName = name;

      ftcImpl = impl;

      // Create a channel data listener that will be informed, as the
      // channel exchanges data with the server.
      ChannelDataListener dataListener = null;

      // Both listeners must exist before the channel is acquired, since acquireChannel takes them.
      dataListener = new ChannelDataListener()
         {
            public void onChannelData(ChannelDataEvent e)
            {
               processChannelData(e);
            }
         };

      // Create a channel listener that will be notified about changes
      // to the state of the channel itself.
      ChannelListener chnlListener = null;

      chnlListener = new ChannelListener()
         {
            public void channelStateChanged(ChannelEvent e)
            {
               processChannelState(e);
            }
         };

      // The channel name is "transfer." plus the instance name, so name "abc" uses "transfer.abc".
      try
      {
         // Acquire the channel for this instance (priority 2).
         chnl = client.acquireChannel("transfer." + name,
               (byte) 2, chnlListener, dataListener);
      }
      catch (JinxChannelException cx)
      {
         // Any JinxChannelException is reported as a duplicate channel, and the original exception
         // is not attached.
         throw new RuntimeException("Duplicate transfer channel.");
      }
      
      // Set the protocol as the last thing before we start doing stuff
      chnl.setProtocol(transferProtocol);

      // Initialize the file distribution client for this instance.
      fidClient = new FIDClient(chnl);

      // Transfer library handling the transfer commands on the channel.
      lib = new ClientTransferLibrary(chnl, fidClient);

      // Is the channel already up?
      if (chnl.isUp())
      {
         // We missed the channel going up, so add the server proxy
         // (context 0) now.
         lib.addProxy((short) 0);
      }
   }
   

   /** Our associated Instance name */
   public String getInstanceName()
   {              
      return instanceName;
   }

   // ***********************
   // AbstractTransferClient
   // ***********************

   /** Disposes this client. */
   public void dispose()
   {
      // Each field is nulled after release, so a second dispose does nothing.
      if (chnl != null)
      {
         chnl.getConnection().releaseChannel(chnl);
         chnl = null;
      }

      if (lib != null)
      {
         lib.dispose();
         lib = null;
      }
   }

   /**
    * Dispatches received channel data to the appropriate subpacket client
    * using the subpacket ID (bits 0x60 of the command).
    *
    * @param e the channel data received
    */
   private void processChannelData(ChannelDataEvent e)
   {
      // Bits 0x60 pick the handler: 0 for transfer, 32 (0x20) for file index distribution. Command
      // 0x25 goes to fidClient; 0x45 masks to 0x40 and is only logged.
      switch (e.getCommand() & 0x60)
      {
         case 0:              // transfer commands
            if (lib != null) lib.onChannelData(e);
            break;

         case 32:             // file index distribution commands
            if (fidClient != null) fidClient.onChannelData(e);
            break;

         default:
            // Unexpected protocol.
            LogSupport.error(this, "processChannelData", "Unexpected command " + e.getCommand() + " received from " + e.getSourceAddress());
            break;
      }
   }

   /**
    * Adds the server proxy when the channel comes up and removes it
    * when the channel goes down.
    *
    * @param e the channel state event
    */
   private void processChannelState(ChannelEvent e)
   {
      // State 1 adds and state 2 removes the server proxy, context 0; other states are ignored.
      // lib is null until the constructor assigns it and after dispose, and events then are
      // skipped.
      switch (e.getState())
      {
       case ChannelEvent.UP:                // channel up
          if (this.lib != null) this.lib.addProxy((short) 0);
          break;
       case ChannelEvent.DOWN:                // channel down
          if (this.lib != null) this.lib.removeProxy((short) 0);
          break;
           default:
               break;
      }
   }
}
