package com.dormelio.groupware.appshare;

import com.dormelio.jinx.Channel;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.jinx.ChannelDataListener;
import com.dormelio.jinx.DefaultProtocolResponder;
import com.dormelio.jinx.VCRFile;
import com.dormelio.util.Debug;
import com.dormelio.util.I18n;
import com.dormelio.util.I18nMessage;
import com.dormelio.util.log.LogSupport;

/**
 * The Responder implementation for the AppShare protocol. This is a two-way protocol.
 */
public final class AppShareResponder
        extends DefaultProtocolResponder
        implements ChannelDataListener, AppShareMessageHandler {
    private ProtocolWindow recvWindow = new ProtocolWindow();
    private boolean online = false;
    /**
     * Set after a decode failure. Screen data is dropped until the host acknowledges the flush.
     */
    private boolean flushing = false;
    /**
     * The decoder and scratch tile exist only between Start and Stop. Null means offline.
     */
    private AppShareTileDecoder decoder = null;
    private AppShareTile decoderTile = null;

    // Indexing
    private I18n i18n = I18n.create( this );
    /**
     * The index messages are loaded lazily, the first time an index entry is recorded.
     */
    private I18nMessage modIcon = null;
    private I18nMessage startIdxType = null;
    private I18nMessage stopIdxType = null;
    /**
     * Kept from Start so the Stop index entry carries the same detail.
     */
    private I18nMessage currentDetail = null;

    /**
     * Creates an application sharing responder
     */
    public AppShareResponder() {
        super( new AppShareProtocol() );
        setChannelDataListener( this );
    }

    /**
     * Called when data is received on the related channel. Builds the message and dispatches
     * it to the matching handler.
     *
     * @param e the data event
     */
    public void onChannelData(ChannelDataEvent e) {
        // Passing this as the handler makes dispatch call back into the matching handle method
        // below.
        AppShareMessage msg = AppShareMessage.construct( e, this );
        // The receive window is given every message before dispatch, including ones that the
        // handlers then ignore.
        recvWindow.receive( msg );
        msg.dispatch();
    }

    /**
     * Called when a data start command has been received, resetting the window and initializing
     * the application sharing decoder.
     *
     * @param msg the start message received
     */
    public void handleStart(AppShareMessage.Start msg) {
        // Only valid from host
        if ( msg.getSender() != 0 )
            return;

        // Coming online again, reset window and re-init decoder
        recvWindow.reset( msg.getWindowSize() );

        // Acknowledge the start to the sender
        AppShareMessage reply = new AppShareMessage.StartAck( msg.getCacheSize(), msg.getWindowSize() );
        // The ack echoes the cache and window sizes taken from the Start.
        reply.send( msg.getSender(), this );

        // Mark as the online and not flushing
        online = true;
        // Clearing flushing abandons any pending flush, because the decoder is replaced below.
        flushing = false;

        // Decoders and graphics allocation
        decoder = new AppShareTileDecoder( -1, msg.getCacheSize(), msg.getBaseColour() );
        // A scratch tile of PIXEL_CNT (256) pixels is reused for every tile that is decoded.
        decoderTile = new AppShareTile( 0, 0, new int[AppShareTile.PIXEL_CNT] );

        // Record an index entry for the start of sharing
        if ( modIcon == null ) {modIcon = i18n.getMessage( StringsProperties.APPSHARERESPONDER_INDEXICON );}
        if ( startIdxType == null ) {startIdxType = i18n.getMessage( StringsProperties.APPSHARERESPONDER_INDEXSTARTTYPE );}
        currentDetail = msg.getDetail();
        VCRFile.IndexEntry indexEntry = new VCRFile.IndexEntry( modIcon, startIdxType, currentDetail );
        fireNotableEventListeners( "recording.index", indexEntry );
    }

    /**
     * Asks the host to stop sharing.
     */
    public void handleStartAck(AppShareMessage.StartAck msg) {
        // Ask host to stop
        AppShareMessage stop = new AppShareMessage.Stop();
        // Address 0 is the host, the only sender that handleStart and handleWindowChange accept.
        stop.send( (short) 0, this );
    }

    /**
     * Goes offline and drops the decoder.
     *
     * @param msg the stop message received
     */
    public void handleStop(AppShareMessage.Stop msg) {
        // Coming offline, remove decoder
        online = false;
        flushing = false;
        decoderTile = null;
        if ( decoder != null ) {
            // History is purged before the decoder reference is dropped.
            decoder.purgeHistory();
            decoder = null;
        }

        // Record an index entry for the end of sharing
        if ( modIcon == null ) {modIcon = i18n.getMessage( StringsProperties.APPSHARERESPONDER_INDEXICON );}
        if ( stopIdxType == null ) {stopIdxType = i18n.getMessage( StringsProperties.APPSHARERESPONDER_INDEXSTOPTYPE );}
        VCRFile.IndexEntry indexEntry = new VCRFile.IndexEntry( modIcon, stopIdxType, currentDetail );
        // Cleared only after building the stop entry, so each detail is used once.
        currentDetail = null;
        fireNotableEventListeners( "recording.index", indexEntry );
    }

    public void handleFront(AppShareMessage.Front msg) {
    }

    public void handleRefresh(AppShareMessage.Refresh msg) {
    }

    public void handleFlush(AppShareMessage.Flush msg) {
        // Acknowledge the flush request
        AppShareMessage reply = new AppShareMessage.FlushAck();
        reply.send( msg.getSender(), this );
    }

    public void handleFlushAck(AppShareMessage.FlushAck msg) {
        // If not flushing then forget about it, we haven't requested a flush
        if ( !flushing )
            return;

        // Accept the flush ack from host and purge the decoder history
        if ( decoder != null ) {
            decoder.purgeHistory();
        }

        // Decoding resumes only after the host has answered the flush.
        flushing = false;
    }

    public void handleAOIAdd(AppShareMessage.AOIAdd msg) {
    }

    public void handleAOIRemove(AppShareMessage.AOIRemove msg) {
    }

    public void handleAOIMove(AppShareMessage.AOIMove msg) {
    }

    /**
     * Handles the receiving of tile data (i.e. the drawing commands)
     *
     * @param msg the screen data message received
     */
    public void handleScreenData(AppShareMessage.ScreenData msg) {
        // Ignore data while offline or waiting for a flush acknowledgement
        if ( !online || flushing )
            return;
        // Start processing
        byte[] data = msg.getTileData();
        // A message may arrive before Start or after Stop, when the decoder or tile is null.
        if ( data == null )
            return;
        if ( decoder == null )
            return;
        if ( decoderTile == null )
            return;
        try {
            int start = 0;
            while ( true ) {
                // decodeTileDefn returns the number of bytes it consumed, and start moves past
                // each tile definition. For example, with definitions of 40 and 25 bytes, start
                // goes 0, 40, 65, and the next call returns 0 or less, which ends the loop.
                int nBytes = decoder.decodeTileDefn( data, start, data.length, null, decoderTile );
                if ( nBytes <= 0 )
                    break;
                start += nBytes;
            }
        } catch (Throwable t) {
            // Any Throwable, Errors included, is caught. After a failure partway through a
            // message, the decoder state cannot be relied on.
            LogSupport.error( this, "handleScreenData", "Exception processing message " + msg + "\n" +
                                                        Debug.getStackTrace( t ) + "\nResetting decoder and resynchronizing." );

            // Ask the host to flush so the decoder can resynchronize
            AppShareMessage whine = new AppShareMessage.Flush();
            whine.send( (short) 0, this );
            // While flushing is true, handleScreenData drops all screen data. It is cleared only
            // by a FlushAck, a Start or a Stop.
            flushing = true;
        }
    }

    public void handleScreenDataAck(AppShareMessage.ScreenDataAck msg) {
    }

    public void handleRelease(AppShareMessage.Release msg) {
    }

    public void handleRevoke(AppShareMessage.Revoke msg) {
    }

    public void handleControl(AppShareMessage.Control msg) {
        // Only respond if we were granted control
        if ( msg.getUser() != connection.getAddress() )
            return;
        // Release control both to the sender and to the host
        AppShareMessage reply = new AppShareMessage.Release();
        // Only the user named in the Control message releases. The Release goes to the sender and
        // also to the host.
        reply.send( msg.getSender(), this );
        // Skipped when the host is the sender, so the host is not told twice.
        if ( msg.getSender() != 0 ) {
            reply.send( (short) 0, this );
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Remote interaction is not handled by the responder.
    ///////////////////////////////////////////////////////////////////////////
    public void handleCursor(AppShareMessage.Cursor msg) {
    }

    public void handleMouseMove(AppShareMessage.MouseMove msg) {
    }

    public void handleMouseDown(AppShareMessage.Mouse msg) {
    }

    public void handleMouseUp(AppShareMessage.Mouse msg) {
    }

    public void handleMouseDrag(AppShareMessage.Mouse msg) {
    }

    public void handleMouseClick(AppShareMessage.Mouse msg) {
    }

    public void handleScrollWheel(AppShareMessage.ScrollWheel msg) {
    }

    public void handleKey(AppShareMessage.Key msg) {
    }

    public void handleSubscribe(AppShareMessage.Subscribe msg) {
    }

    public void handleStatus(AppShareMessage.Status msg) {
    }

    /**
     * Method called when the host changes the window size. Syncs the receive window to the
     * new size and acknowledges it.
     *
     * @param msg the window size change message received
     */
    public void handleWindowChange(AppShareMessage.WindowChange msg) {
        // Only the host may change the window size.
        if ( msg.getSender() != 0 )
            return;
        // Change our receive window size
        int newSize = msg.getWindowSize();
        recvWindow.sync( msg.getSender(), this, newSize );
        // Acknowledge the new size to the sender
        AppShareMessage reply = new AppShareMessage.ChangeAck( msg.getCommand(), newSize );
        reply.send( msg.getSender(), this );
    }

    public void handleCacheChange(AppShareMessage.CacheChange msg) {
        // Resize the decoder's history cache and acknowledge the new size to the host.
        int newSize = msg.getCacheSize();
        if ( decoder != null )
            decoder.setCacheSize( newSize );
        AppShareMessage reply = new AppShareMessage.ChangeAck( msg.getCommand(), newSize );
        reply.send( (short) 0, this );
    }

    public void handleChangeAck(AppShareMessage.ChangeAck msg) {
    }

    public void handleRemoteStart(AppShareMessage.RemoteStart msg) {
    }

    public void handleRemoteReply(AppShareMessage.RemoteReply msg) {
    }

    /**
     * Sends the application sharing data message out onto the application sharing channel.
     *
     * @param msg     the message to send
     * @param urgency the message urgency
     */
    public void sendMessage(ChannelDataEvent msg, byte urgency) {
        String cName = AppShareProtocol.CHANNEL;
        Channel chnl = getChannel( cName );
        // Throws rather than silently dropping the message when the AppSharing channel cannot be
        // found.
        if ( chnl == null )
            throw new IllegalArgumentException( "Channel not found: " + cName );
        chnl.onChannelData( msg, urgency );
    }
}
