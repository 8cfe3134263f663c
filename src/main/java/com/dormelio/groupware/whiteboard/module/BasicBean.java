package com.dormelio.groupware.whiteboard.module;

import com.dormelio.framework.feature.ComponentProvider;
import com.dormelio.groupware.module.JinxTerminal;
import com.dormelio.gui.swing.DialogParentProvider;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.jinx.ChannelDataListener;
import com.dormelio.jinx.ChannelListener;
import com.dormelio.jinx.Client;
import com.dormelio.jinx.ClientEvent;
import com.dormelio.jinx.ClientList;
import com.dormelio.jinx.ClientListener;
import com.dormelio.jinx.JinxProtocol;
import com.dormelio.jinx.provider.ClientProvider;
import com.google.inject.Inject;

import java.awt.Frame;
import java.beans.PropertyChangeListener;

/**
 * Basic implementation of communication client bean needs.
 */
public abstract class BasicBean
   implements ClientListener, ComponentProvider
{
   /**
    * The bean's client listener is attached and detached in changeClient, so at most one client
    * list notifies it at a time.
    */
   private static final long serialVersionUID = 1L;

   protected ClientProvider clientProvider;
   protected JinxTerminal terminal;

   private DialogParentProvider parentProv;
   
   protected Client client;
   protected ClientList clients;
   
   
   @Inject protected void initClientProvider(ClientProvider clientProvider)
   {
      this.clientProvider = clientProvider;
   }
   
   @Inject protected void initJinxTerminal(JinxTerminal terminal)
   {
      this.terminal = terminal;
   }   
   
   @Inject protected void initParentProvider(DialogParentProvider dpp)
   {
      parentProv = dpp;
   }
   
   /**
    * Gets the Frame used as the parent for dialogs.
    * 
    * @return the dialog parent Frame.
    */
   protected final Frame getAppFrame()
   {
      // Requires the dialog parent provider to have been injected.
      return parentProv.getDialogParent();
   }
   
   /**
    * Sets a Client object as the one to use to obtain a communication channel and add
    * listeners.
    * 
    * @param theClient the Client with which to communicate.
    */   
   protected void setClient(Client theClient, JinxProtocol proto, 
         ChannelListener cLst, ChannelDataListener dLst, PropertyChangeListener pLst)
   {
      // The client is switched before the protocol and listeners are installed on the terminal.
      changeClient(theClient);
      terminal.setProtocolAndListeners(proto, cLst, dLst, pLst);
   }   
   
   /**
    * Tells the module's communication channel to use the given client as its source of
    * communication.
    * 
    * @param theClient the new client to communicate with.
    */
   private void changeClient(Client theClient) 
   {
      // Identity check: setting the same client again must not register this bean twice or reset
      // the terminal.
      if (client == theClient) {
         return;
      }

      // Detach from the old list first, so it stops notifying this bean once the client is
      // replaced.
      if (clients != null) {
         clients.removeClientListener(this);
      }

      client = theClient;

      // A null client clears the list, and the terminal is still told about the null client.
      clients = (client == null) ? null : client.getClientList();

      terminal.setClient(theClient);

      if (clients != null) {
         // Register only after the terminal points at the new client.
         clients.addClientListener(this);
      }
   }
   
   public void onAddClient(ClientEvent event)
   {
      // no-op
   }

   public void onRemoveClient(ClientEvent event)
   {
      // no-op
   }   
   
   /**
    * Fires the given channel data on the default channel.
    * 
    * @param anEvent - the data event to fire.
    */
   public void fireChannelData(ChannelDataEvent anEvent)
   {
      // All overloads end in the four-argument form; the defaults are channel 0, listener
      // exceptions caught, and urgency 0.
      fireChannelData(0, anEvent, true, (byte) 0);
   }   
   
   /**
    * Fires the given channel data on the specified channel.
    * 
    * @param which - the channel to fire the event on.
    * @param anEvent - the ChannelDataEvent to fire.
    */
   public void fireChannelData(int which, ChannelDataEvent anEvent)
   {
      fireChannelData(which, anEvent, true, (byte) 0);
   }   
   
   /**
    * Fires the given channel data on the default channel.
    * 
    * @param e - the data to fire.
    * @param catchExceptions - whether to ignore exceptions from listeners.
    */
   public void fireChannelData(ChannelDataEvent e, boolean catchExceptions)
   {
      fireChannelData(0, e, catchExceptions, (byte) 0);
   }   
   
   /**
    * Fires the given channel data on the specified channel.
    * 
    * @param which - the channel to fire the event on.
    * @param e - the data to fire.
    * @param catchExceptions - whether to ignore exceptions from listeners.
    */
   public void fireChannelData(int which, ChannelDataEvent e, 
         boolean catchExceptions)
   {
      fireChannelData(which, e, catchExceptions, (byte) 0);
   }   
   
   /**
    * Fires the given channel data on the specified channel.
    * 
    * @param which - the channel to fire the event on.
    * @param e - the data to fire.
    * @param catchExceptions - whether to ignore exceptions from listeners.
    * @param aUrgency - which urgency flag to fire with
    */
   public void fireChannelData(int which, ChannelDataEvent e, 
         boolean catchExceptions, byte aUrgency)
   {
      terminal.fireChannelData(which, e, catchExceptions, aUrgency);
   }   
}
