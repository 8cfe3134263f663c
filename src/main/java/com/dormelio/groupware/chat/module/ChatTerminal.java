package com.dormelio.groupware.chat.module;

import com.dormelio.groupware.Chair;
import com.dormelio.groupware.ChairProtocol;
import com.dormelio.groupware.chat.Address;
import com.dormelio.groupware.chat.Chat;
import com.dormelio.groupware.chat.ChatProtocol;
import com.dormelio.groupware.module.JinxTerminal;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.jinx.ChannelDataListener;
import com.dormelio.jinx.ChannelEvent;
import com.dormelio.jinx.ChannelListener;
import com.dormelio.jinx.ClientInfo;
import com.dormelio.jinx.JinxWire;
import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;

/**
 * The Terminal for the Chat Module.
 * <p>
 * The Terminal tracks the connection status, encodes outgoing Chat objects into
 * ChannelDataEvents using ChatProtocol and fires them to the client, and decodes
 * incoming ChannelDataEvents back into Chat objects for the listener.
 */
public class ChatTerminal extends JinxTerminal implements ChannelListener, ChannelDataListener
{
    /**
     * Reference to the Guice injected {@link ChatTerminalListener} so 'command' responses
     * from the server can be fired to the observer (the ChatModule).
     */
    private ChatTerminalListener terminalListener;

    /**
     * Chat messages are generated as needed, so make them dynamic.
     */
    private Provider<Chat> chatProvider;

    /**
     * Maintain a reference to the injected I18n so message can be properly translated.
     */
    private I18n i18n;

    /**
     * Reference to the guice injected ChairProtocol that can send and receive {@code Chair} data.
     */
    private ChairProtocol chairProtocol;

    /**
     * Reference to a channel data event factory.
     */
    private ChannelDataEventFactory channelDataEventFactory;

    /**
     * Reference to the guice injected ChatProtocol that can write and read {@code Chat} data.
     */
    private ChatProtocol msgProtocol;

    /**
     * The maximum size of a Chat message text.  If a string is longer than this
     * limit, then the text will be truncated before sending.
     */
    private int maxMsgLen;

    /**
     * The local time in milliseconds minus the connected millis, updated whenever
     * channel data arrives.
     */
    private long localTimebase;

    /**
     * The server time in milliseconds minus the connected millis, learned from
     * the WELCOME message.
     */
    private long timebase;

    /**
     * Boolean status of whether channel is connected.
     */
    private boolean connected;

    /**
     * Simple injection ctor used to initialize i18n field.
     */
    @Inject
    public ChatTerminal(I18n i18n)
    {
        // The remaining dependencies arrive through the @Inject methods below after construction.
        // The terminal cannot send or receive until they have run.
        this.i18n = i18n;
    }

    @Inject
    public void initChatProvider(Provider<Chat> cp)
    {
        chatProvider = cp;
    }

    @Inject
    public void initChairProtocol(ChairProtocol cp)
    {
        chairProtocol = cp;
    }

    @Inject
    public void initChannelDataEventFactory(ChannelDataEventFactory cdeFactory)
    {
        channelDataEventFactory = cdeFactory;
    }

    @Inject
    public void initChatProtocol(ChatProtocol msgProtocol)
    {
        this.msgProtocol = msgProtocol;
        // The protocol is kept here for encoding and decoding, and is also handed to the
        // JinxTerminal base.
        super.setProtocol(msgProtocol);
    }

    /**
     * Reference to the Guice injected listener for Chat responses.
     */
    @Inject
    public void initChatTerminalListener(ChatTerminalListener listener)
    {
        terminalListener = listener;
    }

    /**
     * Set the maximum length of a string that will be sent as a Chat message.
     * Longer strings will be truncated before sending.
     *
     * @param max the maximum size of a message
     */
    public void setMaxMsgLength(int max)
    {
        // The value is not checked. A limit of 0 or less, the default, cuts nothing.
        this.maxMsgLen = max;
    }

    public void createChannels()
    {
        super.createChannels(this, this);
    }

    /**
     * Takes the message indicated by the "text" string, creates a Chat
     * object, addresses it using the given selection and sends it.
     *
     * @param toSelection the selection values that the user has selected from the UI
     * @param text the text of the message
     * @param announce whether the message should be broadcast as an announcement
     * @param errorHandler delegate to report back to the GUI any error messages.
     * @return <code>true</code> if the message was sent
     */
    public boolean send(ToSelection toSelection, String text, boolean announce, ErrorHandler errorHandler)
    {
        // The error goes through errorHandler. With the default ErrorHandlerThrowExceptionImpl
        // this throws ChatModuleException instead of returning false.
        if (toSelection == null)
        {
            errorHandler.reportError(
                        i18n.getString(StringsProperties.CHATBEAN_NOSELECTION),
                        i18n.getString(StringsProperties.CHATBEAN_CANTSENDTITLE));
            return false;
        }

        // Null text, or text that is only whitespace, returns false without reporting an error.
        if (text == null)
        {
            return false;
        }

        // Trim, if the resulting text is empty, do nothing
        text = text.trim();
        if (text.equals(""))
        {
            return false;
        }

        // Truncate the length if too long
        if (maxMsgLen > 0 && text.length() > maxMsgLen)
        {
            // Text is cut after trimming. With a limit of 5, "  hello world " becomes "hello
            // world" and then "hello".
            text = text.substring(0, maxMsgLen);
        }

        ClientInfo me = clients.getMyClient();
        // With no local client yet, nothing is sent.
        if (me == null)
        {
            return false;
        }

        Chat msg = chatProvider.get();
        msg.setFrom(me);
        msg.setText(text);
        msg.setAnnouncement(announce);
        toSelection.address(msg);

        // Add potential monitors to the recipients
        monitor(msg);

        // Let everybody know about it.
        fireChannelDataEvent(msg);
        return true;
    }

    /**
     * Adds the "monitoring" clients to the recipient list of the <code>Chat</code>
     * object.
     *
     * @param msg the object to modify by adding the monitoring clients.
     */
    private void monitor(Chat msg)
    {
        // Monitoring is off when the property is absent.
        boolean monitored = clients.getProperty("directMessagingMonitored", false);
        if (!monitored) return;

        // Add each other client in the chair as a BCC recipient
        ClientInfo me = clients.getMyClient();
        Chair chair = getChair();
        for (Iterator iterator = chair.iterator(); iterator.hasNext();)
        {
            ClientInfo ci = (ClientInfo) iterator.next();
            // Identity comparison skips the local client. Null entries in the chair are also
            // skipped.
            if (ci != me)
            {
                if (ci != null)
                {
                    msg.addBCC(ci);
                }
            }
        }
    }

    /**
     * Convenience method to get the current Chair.
     *
     * @return the current Chair.
     */
    private Chair getChair()
    {
        return chairProtocol.fetchChair(clients);
    }

    /*
     * Sends the message to each of its recipients, delivers a copy locally and,
     * if transcripts are on and it hasn't gone there already, sends it to the server.
     */
    private void fireChannelDataEvent(Chat msg)
    {
        // The recipients of the message
        Iterator iterator = msg.getRecipients().iterator();

        // Assume self copy, unless the receipient specifies otherwise
        boolean copySelf = true;

        // set once the message has already been sent to the server
        boolean sentToServer = false;

        // Each recipient gets its own freshly encoded event. Broadcasts are marked as already sent
        // to the server so that no transcript copy follows. A group broadcast counts as sent only
        // when the local group ID is 0.
        while (iterator.hasNext())
        {
            Address addr = (Address) iterator.next();
            ChannelDataEvent event = null;

            // Manage the special cases of Everybody and Group addressing
            if (addr.getType() == Address.EVERYBODY)
            {
                event = channelDataEventFactory.getInstance(this, JinxWire.TO_OTHERS, (byte) 1);
                sentToServer = true;
            }
            else if (addr.getType() == Address.GROUP)
            {
                event = channelDataEventFactory.getInstance(this, JinxWire.TO_GROUP, (byte) 1);
                // groupcasts count as sent to the server only in the main room
                if (clients.getMyGroupID() == 0)
                {
                    sentToServer = true;
                }
            }
            else if (addr.getType() == Address.CHAIR)
            {
                // if I'm sending and I'm not in the chair, send the copy to myself
                // through the network
                if (msg.isFromMe() && !chairProtocol.fetchChair(clients).contains(clients.getMyAddress()))
                {
                    // A type 7 address produces an event only when the local user is sending from
                    // outside the chair. In that case the self copy goes over the network and the
                    // local copy below is skipped.
                    event = channelDataEventFactory.getInstance(this, clients.getMyAddress(), (byte) 1);
                    copySelf = false;    // don't do it again of course...
                }
            }
            else
            {
                // Not a class-wide send, so see if the indicated client is in the session
                ClientInfo ci = clients.getVisible(addr.getName());
                if (ci != null)
                {
                    event = channelDataEventFactory.getInstance(this, ci.getAddress(), (byte) 1);

                    // Make sure that the sender isn't going to get their message copied
                    // back to them
                    if (ci == clients.getMyClient())
                        copySelf = false;
                }
            }
            // If we couldn't find this client or otherwise identify them, we skip them.
            if (event == null) continue;

            try
            {
                // encode the message into the ChannelDataEvent
                DataOutputStream stream = event.write();
                msgProtocol.encode(stream, clients, msg);
                stream.close();
            }
            catch (IOException ex)
            {
                // On an encoding failure the event is released and the remaining work is
                // abandoned.
                event.dispose();
                LogSupport.exception(this, "fireChannelDataEvent", ex, true); //$NON-NLS-1$
                return;
            }

            // fire the ChannelDataEvent to our observers
            fireChannelData(event);
        }

        // Copy right back to myself *locally*
        if (copySelf)
        {
            // The local copy never touches the network. It is decoded by onChannelData directly
            // and then disposed.
            ChannelDataEvent event = ChannelDataEvent.getInstance(this, clients.getMyAddress(), (byte) 1);
            try
            {
                // encode the message into the ChannelDataEvent
                DataOutputStream stream = event.write();
                msgProtocol.encode(stream, clients, msg);
                stream.close();

                // deliver the ChannelDataEvent locally
                onChannelData(event);

                // Clean up
                event.dispose();
            }
            catch (IOException ex)
            {
                LogSupport.exception(this, "fireChannelDataEvent", ex, true); //$NON-NLS-1$
            }
        }
        // if a DataEvent was not already sent to the server & transcript option is on...
        if (!sentToServer && clients.getProperty("directMessagingTranscript", false))
        {
            // create a channel data event that goes to the server
            ChannelDataEvent event = ChannelDataEvent.getInstance(this, (short) 0, (byte) 1);
            try
            {
                // ...same as above
                DataOutputStream stream = event.write();
                msgProtocol.encode(stream, clients, msg);
                stream.close();

                fireChannelData(event);
            }
            catch (IOException ex)
            {
                LogSupport.exception(this, "fireChannelDataEvent", ex, true); //$NON-NLS-1$
            }
        }
    }

    // ChannelDataListener interface
    /*
     * Decodes incoming ChannelDataEvents: chat messages are passed on to the
     * listener, and the WELCOME message sets the server timebase.
     */
    public void onChannelData(ChannelDataEvent event)
    {
        // As always, get an InputStream to do the reading...
        DataInputStream stream = event.read();

        // Set the timebase to the current time minus the connect time.
        localTimebase = System.currentTimeMillis() - client.getConnectedMillis();

        try
        {
            MsgInfo mi = null;

            // Unknown commands are ignored, but the stream is still closed. Until WELCOME arrives,
            // timebase is 0, so stamps are just the connected millis.
            switch (event.getCommand())
            {
                // A message arrived, decode the Chat object
                case 1:
                    // Stamp = timebase + connected millis. Say WELCOME reports 1,000,000 at
                    // connected 200, so timebase is 999,800. A message arriving at connected 5,200
                    // is then stamped 1,005,000.
                    Chat msg = msgProtocol.decode(stream, clients);

                    // Stamp the message with the server time.
                    msg.setTimestamp(new Date(timebase + client.getConnectedMillis()));

                    terminalListener.messageRecieved(msg);
                    break;

                // The WELCOME message identifies the server's current time so we
                // can offset the clock...
                case 2:
                    // Then all subsequent msgs are stamped with (client.getConnectedMillis())
                    // plus the timebase.
                    long msgTime = stream.readLong();
                    // The server time is stored as an offset from the connected millis, so later
                    // stamps need no local clock.
                    timebase = msgTime - client.getConnectedMillis();
                    terminalListener.welcome(new Date(msgTime));
                    break;
            }

            // Don't forget to be good and close the stream
            stream.close();
        }
        catch (IOException ex)
        {
            LogSupport.exception(this, "onChannelData", ex, true); //$NON-NLS-1$
        }
    }

    /**
     * The channel state change handler.
     */
    public void channelStateChanged(ChannelEvent event)
    {
        // Only states 1 and 2 change the flag. Every state, including others, reports the current
        // flag to the listener afterwards.
        switch (event.getState())
        {
            case ChannelEvent.UP:
                connected = true;

                // Mark this client as able to chat.
                ClientInfo me = clients.getMyClient();

                if (me != null)
                    me.setProperty("directMessagingChatActive", true); //$NON-NLS-1$
                break;

            case ChannelEvent.DOWN:
                // This estimates server time without a new server reading. Take timebase 999,800
                // and localTimebase 45,000, set at local 50,000 and connected 5,000. A goodbye at
                // local 52,000 gives 999,800 + 7,000 = 1,006,800.
                Date date = new Date(timebase + (System.currentTimeMillis() - localTimebase));

                connected = false;

                // Exceptions from goodbye are logged so that connectionChanged still runs.
                try
                {
                    // Inform the observer of this "Goodbye" event.
                    terminalListener.goodbye(date);
                }
                catch (Exception ex)
                {
                    LogSupport.exception(this, "channelStateChanged(ChannelEvent e)", ex, true); //$NON-NLS-1$
                }
                break;
        }

        // In all cases, notify the listener of the connection state.
        terminalListener.connectionChanged(connected);
    }

    public boolean isConnected()
    {
        return connected;
    }
}
