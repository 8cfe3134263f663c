package com.dormelio.groupware.whiteboard.responder;

import com.dormelio.framework.imps.Imps;
import com.dormelio.groupware.ChairProtocol;
import com.dormelio.groupware.whiteboard.InitializeWhiteboard;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.WhiteboardProtocol;
import com.dormelio.groupware.whiteboard.conference.ClientIdentification;
import com.dormelio.groupware.whiteboard.conference.ClientSendsScreenSynch;
import com.dormelio.groupware.whiteboard.conference.WhiteboardDataProcessor;
import com.dormelio.groupware.whiteboard.dataModel.Validator;
import com.dormelio.jinx.Channel;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.jinx.ChannelDataListener;
import com.dormelio.jinx.ChannelEvent;
import com.dormelio.jinx.ChannelListener;
import com.dormelio.jinx.ClientEvent;
import com.dormelio.jinx.ClientList;
import com.dormelio.jinx.ClientListener;
import com.dormelio.jinx.Connection;
import com.dormelio.jinx.DefaultProtocolResponder;
import com.dormelio.util.ShortList;
import com.google.inject.Inject;
import java.beans.PropertyChangeListener;

/**
 * Records a whiteboard session by joining the channel as a participant. It announces itself under
 * RESPONDER_NAME, answers screen synch requests and hands all other channel data to a
 * WhiteboardDataProcessor.
 */
public class WhiteboardResponder
    extends DefaultProtocolResponder
    implements ChannelDataListener, ChannelListener, ClientListener
{
  /** 
   * The user login name for the recorder module 
   */
  static final String RESPONDER_NAME = " Recorder ";

  /**
   * Stays null if the WhiteboardContext constructor throws, because the constructor swallows every
   * exception.
   */
  WhiteboardContext context = null;
  /**
   * The client list this responder currently listens to. setClientList compares it by identity.
   */
  ClientList prevClients = null;
  /**
   * Updates the chairs from the chair property of the client list this responder listens to.
   */
  private final PropertyChangeListener chairListener =
      e -> context.getChairManager().setChairs(e.getNewValue());


  /*=====================================================================*/
  /* Construction Section                                                */
  /*=====================================================================*/

  /**
   * Construct a new responder for whiteboard session recording.
   * 
   * @param protocol  Recorded protocol
   * @param imps The injector
   */

  @Inject
  public WhiteboardResponder(WhiteboardProtocol protocol, Imps imps)
  {    
    super(protocol);
    setChannelListener(this);
    setChannelDataListener(this);

    // Create a context for session data.  If anything goes wrong here, just
    // do nothing.

    try {
      context = new WhiteboardContext(true, true);
      context.setImps(imps);
      context.setRegistryOnline(true);

      WhiteboardDataProcessor dataProcessor = new WhiteboardDataProcessor(context);
      // There is no channel yet. channelStateChanged supplies one when the channel comes up and
      // clears it when the channel goes down.
      dataProcessor.setChannel(null);
      context.setDataProcessor(dataProcessor);
      // This zero is the conference UID that the screen synch reply in onChannelData sends.
      context.setConferenceUID(0L);
    }
    catch (Exception ex) {
      // oh well, do nothing
    }
  }


  /*=====================================================================*/
  /* Public Section                                                      */
  /*=====================================================================*/

  /**
   * Associate a client list with this responder for informing the 
   * whiteboard context about client login during the recording session.
   * 
   * @param clients  ClientList for current or previous connection
   */

  public void setClientList(ClientList clients)
  {
    // Return early for the same list, including null twice. This keeps the listener from being
    // added a second time and the recorder from being registered twice.
    if (prevClients == clients)
      return;

    // remove from previous client list (if any)

    if (prevClients != null) {
      prevClients.removeClientListener(this);
      prevClients.removePropertyChangeListener(ChairProtocol.CHAIR_PROPERTY, chairListener);
    }
    prevClients = clients;

    // Passing null only detaches the listener; the context keeps its last client list.
    if (clients != null) {
      context.setClientList(clients);
      InitializeWhiteboard.registerIntrinsicObjects(context);

      // hook to receive callbacks when clients are added or removed

      clients.addClientListener(this);

      // the chair checks read the session's chair property, as on the clients

      clients.addPropertyChangeListener(ChairProtocol.CHAIR_PROPERTY, chairListener);
      context.getChairManager().setChairs(clients.getProperty(ChairProtocol.CHAIR_PROPERTY));

      // Register the recorder's own identity with the ID processor using
      // our client list address.

      context.getIDProcessor().addClient(ShortList.get(clients.getMyAddress()),
          ClientIdentification.RECORDER_ID, RESPONDER_NAME);
    }
  }

  /**
   * Returns the context of the session data, for the server that hosts this responder.
   *
   * @return the whiteboard context, or null if it could not be made
   */

  public WhiteboardContext getContext()
  {
    return context;
  }

  /*=====================================================================*/
  /* ProtocolResponder Method Section                                    */
  /*=====================================================================*/

  /**
   * Prompts the responder to begin responding to messages over the given
   * connection on the given channel.
   *
   * @param connection   the Connection to use.
   * @param channel      the name of the channel to join.
   */

  @Override
  public void join(Connection connection, String channel) 
  {
    // The client list, listener and recorder identity are set up before super.join.
    setClientList(connection.getClientList());
    super.join(connection, channel);

    // flag the context as online

    context.setClientOnline(true);
  }

  /**
   * Prompts the responder to stop responding to messages on the given
   * channel and tears down the session data.
   *
   * @param channel  the name of the channel to leave.
   */

  @Override
  public void leave(String channel) 
  {
    // Order: leave the channel, detach from client events, then stop the context service. svcStop
    // runs only after both callback sources are removed.
    super.leave(channel);
    setClientList(null);

    // teardown the session data

    context.setClientOnline(false);
    context.svcStop();
  }


  /*=====================================================================*/
  /* ClientListener Method Section                                       */
  /*=====================================================================*/

  /**
   * Part of the ClientListener API.  When the added client is us, our
   * address is passed to the ID processor.  Note that this is not called
   * unless the set client list method was called in the first place.
   * 
   * @see  com.dormelio.jinx.ClientListener#onAddClient(com.dormelio.jinx.ClientEvent)
   */

  public void onAddClient(final ClientEvent e)
  {
    // Only our own add event matters; additions of other clients are ignored.
    if (e.isMe())
      context.getIDProcessor().setMyAddress(e.getAddress());
  }

  /**
   * Part of the ClientListener API.  Used to inform the data exporter
   * that a participant is no longer with us.
   * 
   * @see  com.dormelio.jinx.ClientListener#onRemoveClient(com.dormelio.jinx.ClientEvent)
   */

  public void onRemoveClient(final ClientEvent e)
  {
    // This fires for every removal, including our own address.
    context.getDataExporter().offLineParticipant(ShortList.get(e.getAddress()));
  }


  /*=====================================================================*/
  /* ChannelDataListener Method Section                                  */
  /*=====================================================================*/

  /**
   * Part of the ChannelDataListener API.  Called when we get a channel
   * message.  Two commands are handled here; everything else is passed
   * on to the data processor.
   * 
   * @see  com.dormelio.jinx.ChannelDataListener#onChannelData(com.dormelio.jinx.ChannelDataEvent)
   */

  public void onChannelData(final ChannelDataEvent e)
  {
    // Commands 3 and 8 are consumed here and never reach the data processor.
    switch (e.getCommand())
    {
      // Answer with our own online notice so participants learn about the
      // recorder.

      case 3:
        // The reply carries our ID, the conference UID set at construction (0) and RESPONDER_NAME.
        // It is the same name that setClientList registered with the ID processor.
        ClientSendsScreenSynch synchCommand = new ClientSendsScreenSynch(context);
        synchCommand.setOnline(context.getIDProcessor().getMyId(),
            context.getConferenceUID(), RESPONDER_NAME);

        context.getDataProcessor().sendDirective((byte) 6,
            synchCommand);
        break;

      // Run the online validation

      case 8:
        Validator.validate("WhiteboardResponder.onlineValidation", context);
        break;

      // Let the whiteboard data processor handle other whiteboard
      // application related events
      default:
        context.getDataProcessor().onChannelData(e);
        break;
    }
  }

  /*=====================================================================*/
  /* ChannelListener Method Section                                      */
  /*=====================================================================*/

  /**
   * Part of the ChannelListener API.  Watches for the channel to come up,
   * at which time the session data processor is activated and we tell it
   * it is OK to begin sending protocol messages.
   * 
   * @see  com.dormelio.jinx.ChannelListener#channelStateChanged(com.dormelio.jinx.ChannelEvent)
   */

  public void channelStateChanged(final ChannelEvent e)
  {
    switch (e.getState())
    {
      case ChannelEvent.UP:
        // The channel is set only when the event source is a Channel. Other sources still go on to
        // the readiness check.
        if (e.getSource() instanceof Channel)
          context.getDataProcessor().setChannel((Channel)e.getSource());

        // Directive 2 goes out only once the processor reports its channels up. A state 1 event
        // before that sends nothing.
        if (context.getDataProcessor().areChannelsUp()) {
          context.setRegistryOnline(true);
          context.getDataProcessor().sendDirective((byte) 2,
              null);
        }
        break;

      case ChannelEvent.DOWN:
        // The registry goes offline before the channel is cleared. States other than 1 and 2 are
        // ignored.
        context.setRegistryOnline(false);

        if (e.getSource() instanceof Channel)
          context.getDataProcessor().setChannel(null);

        break;
    }
  }
}
