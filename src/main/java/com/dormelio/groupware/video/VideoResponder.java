/*
 * Tracks, on the server side, which client's video is the main view and which clients are filming,
 * mirroring the client's own logic. Floor grants and revokes add and remove filmer entries in a
 * slot array. Speaker changes, or moderator MAIN_FILMER messages when following the moderator,
 * move an entry into slot 0, and each change that is announced is sent out as a MAIN_FILMER
 * message. join supplies the client list and connection, which are used for display names, for the
 * recorder check and for the transmit speed behind QUERY_STATE replies.
 */
package com.dormelio.groupware.video;

import com.dormelio.framework.imps.Imps;
import com.dormelio.framework.imps.ImpsAvailableListener;
import com.dormelio.groupware.imps.FollowTheSpeakerAPI;
import com.dormelio.groupware.imps.FollowTheSpeakerListener;
import com.dormelio.jinx.Channel;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.jinx.ChannelDataListener;
import com.dormelio.jinx.ClientInfo;
import com.dormelio.jinx.ClientList;
import com.dormelio.jinx.Connection;
import com.dormelio.jinx.ConnectionClass;
import com.dormelio.jinx.DefaultProtocolResponder;
import com.dormelio.util.log.Logger;
import com.google.inject.Inject;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Server-side responder for video protocol.
 */
public class VideoResponder extends DefaultProtocolResponder implements
        ChannelDataListener, FollowTheSpeakerListener,
        ImpsAvailableListener<FollowTheSpeakerAPI>
{
    /**
     * Hard coded maximum number of video filmers or speakers.
     */
    private static final int MAX_FILMERS_LIMIT = VideoConstants.MAX_FILMERS_LIMIT;
    
    /**
     * Selects whether the main view follows the current speaker or the moderator's MAIN_FILMER
     * choice; FOLLOW_MODERATOR_FOCUS switches it.
     */
    enum Following
    {
        SPEAKER, MODERATOR
    }
    
    /**
     * View of a single filmer. Filmer index zero is the main view.
     */
    class View
    {
        /**
         * Before join, clients is the empty placeholder list, so the name falls back, e.g. address
         * 5 becomes "UNKNOWN(5)".
         */
        public View(short addr, boolean isFilmer, boolean isTalker)
        {
            this.addr = addr;
            this.isFilmer = isFilmer;
            this.isTalker = isTalker;
            ClientInfo ci = null;
            if (clients != null)
            {
                ci = clients.get(addr);
            }
            name = ci == null ? "UNKNOWN" : ci.getDisplayName();
            name = name + "(" + addr + ")";
        }
        
        public short addr;
        
        public String name;
        
        public boolean isFilmer;
        
        public boolean isTalker;
        
        /**
         * Mirrors the entry's position in views and is set by whoever places it there; -1 means
         * not yet placed.
         */
        public int index = -1;
    }
    
    /*
     * We create a fake, empty client list since the actual one is not available in the
     * base class. We provide this to mirror the state in the client.
     */
    private ClientList clients = new ClientList(null);
    
    /**
     * Occupied slots are always kept contiguous from slot 0, which findView relies on when it
     * stops at the first null; this gives 11 slots in all.
     */
    private View[] views = new View[VideoConstants.MAX_FILMERS_LIMIT + 2];
    
    /**
     * Stays true until join shows otherwise, and is set back to true if join fails.
     */
    private boolean isRecorder = true;
    
    private boolean isConnected; 
    
    private Following following = Following.SPEAKER;
    
    private FollowTheSpeakerAPI followApi;
    
    private Logger logger;
    
    /**
     * Create a new VideoResponder.
     */
    public VideoResponder() 
    {
        super(new VideoProtocol());
        isConnected = false;
        setChannelDataListener(this);        
    }
    
    @Inject
    public void initImps(Imps imps)
    {
        imps.addImpsAvailableListener(this, FollowTheSpeakerAPI.class);
        followApi = imps.findBest(FollowTheSpeakerAPI.class);
    }
    
    @Inject
    public void initLogger(Logger l)
    {
        logger = l;
    }
    
    /**
     * Called by the follow-the-speaker service; ignored while following the moderator.
     */
    public void speakerChanged(short newSpeaker)
    {
        if (following != Following.SPEAKER)
        {
            return;
        }
        
        // no one is speaking any more
        if (newSpeaker == -32767)
        {
            View view = views[0];
            
            if (view != null)
            {
                view.isTalker = false;
            }
            
            return;
        }
        
        // An unknown speaker is placed in the first empty slot first, so that setMainView can move
        // it from there into slot 0.
        View view = findView(newSpeaker);
        
        if (view == null)
        {
            view = new View(newSpeaker, false, true);
            
            for (int i = 0; i < views.length; i++)
            {
                if (views[i] == null)
                {
                    views[i] = view;
                    view.index = i;
                    break;
                }
            }
            
            if (view.index == -1)
            {
                return; // all slots full
            }
        }
        else if (view.index == 0)
        {
            return; // already the main view
        }
        
        view.isTalker = true;
        setMainView(view, true);
    }
    
    /**
     * Stops at the first null, which holds because occupied slots are contiguous.
     */
    private View findView(short addr)
    {
        for (int i = 0; i < views.length; i++)
        {
            if (views[i] == null)
            {
                return null;
            }
            else if (views[i].addr == addr)
            {
                return views[i];
            }
        }
        
        return null;
    }
    
    /**
     * A non-filmer main view is dropped, e.g. [A, B, C, D] with A not filming and C chosen becomes
     * [C, B, D]; if A is filming it swaps into C's slot to give [C, B, A, D].
     */
    private void setMainView(View view, boolean announce)
    {
        if (view.index == 0)
        {
            return;
        }
        
        // if the old main view is a filmer, move it to the slot of the new main view
        if (views[0].isFilmer)
        {
            views[view.index] = views[0];
            views[view.index].index = view.index;
            views[view.index].isTalker = false;
        }
        
        // close gap and shift view up
        else
        {
            // Closes the gap left by the new main view and renumbers each moved entry.
            for (int i = view.index + 1; i < views.length; i++)
            {
                views[i - 1] = views[i];
                
                if (views[i - 1] != null)
                {
                    views[i - 1].index = i - 1;
                }
            }
            
            // add an empty slot at the end
            views[views.length - 1] = null;
        }
        
        // set the new main view and announce it to the filmers
        views[0] = view;
        view.index = 0;
        
        if (announce)
        {
            announceMainView();
        }
    }
    
    /**
     * A new filmer goes into the first empty slot, and a filmer landing in slot 0 becomes the main
     * view at once.
     */
    private void addFilmer(short addr)
    {
        View view = findView(addr);
        
        if (view == null)
        {
            // find the first empty slot
            for (int i = 0; i < views.length; i++)
            {
                if (views[i] == null)
                {
                    view = new View(addr, true, false);
                    view.index = i;
                    
                    if (VideoDebug.RESPONDER.show())
                    {
                        logger.message(this, "addFilmer", "Adding " + view.name
                                + " in slot " + view.index);
                    }
                    
                    views[i] = view; // add the new view to the list
                    
                    if (i == 0)
                    {
                        announceMainView(); // the first slot is zero, so it is the main
                                            // view, announce it
                    }
                    
                    return;
                }
            }
            
            if (VideoDebug.RESPONDER.show())
            {
                logger.message(this, "addFilmer", "No slots available for " + addr);
            }
            
            // drop this request because the slots are all full
        }
        else
        {
            if (VideoDebug.RESPONDER.show())
            {
                logger.message(this, "addFilmer", view.name + " is already filming.");
            }
            
            // A talker-only entry becomes a filmer in place, and it is re-announced if it is
            // already the main view.
            view.isFilmer = true;
            
            if (view.index == 0)
            {
                announceMainView();
            }
        }
    }
    
    /**
     * A filmer that is still the talker keeps its slot; otherwise its entry is removed and later
     * entries shift down by one.
     */
    private void removeFilmer(short addr)
    {
        View view = findView(addr);
        
        if (view != null)
        {
            view.isFilmer = false;
            
            if (view.isTalker)
            {
                return; // still talking, so leave it as is
            }
            
            if (VideoDebug.RESPONDER.show())
            {
                logger.message(this, "removeFilmer", "Removing " + view.name
                        + " in slot " + view.index);
            }
            
            // close gap and shift views up
            for (int i = view.index + 1; i < views.length; i++)
            {
                views[i - 1] = views[i];
                
                if (views[i - 1] != null)
                {
                    views[i - 1].index = i - 1;
                }
            }
            
            // add an empty slot at the end
            views[views.length - 1] = null;
            
            // view.index still holds the removed entry's old slot, so this detects that the main
            // view was removed and announces whichever entry shifted into slot 0.
            if (view.index == 0 && views[0] != null)
            {
                announceMainView();
            }
        }
    }
    
    private void announceMainView()
    {
        View view = views[0];
        
        if (view == null)
        {
            return; // everything has gotten switched off
        }
        
        if (VideoDebug.RESPONDER.show())
        {
            logger.message(this, "announceMainView", "Switching main view to "
                    + view.name);
        }
        
        // Big-endian address, e.g. 0x0102 becomes {0x01, 0x02}, matching the readShort used to
        // decode MAIN_FILMER.
        byte mainFilmer[] = new byte[] { (byte)(view.addr >> 8), (byte)view.addr };
        
        ChannelDataEvent cde = ChannelDataEvent.getInstance(this,
                (short)0, VideoProtocol.MAIN_FILMER, mainFilmer);
        
        // Sends on the first joined channel, so this needs join to have run.
        Channel chnl = (Channel)channels.get(0);
        
        chnl.onChannelData(cde, (byte)1); // tell everyone who the main filmer is
    }
    
    /**
     * Returns 0 when there is no connection, which leads to the lowest quality in QUERY_STATE; a
     * negative reported speed is replaced by 10000000.
     */
    private int getMaxXmitSpeed()
    {
        Connection connection = clients == null ? null : clients.getConnection();
        int xmitSpeed = 0;
        
        if (connection != null)
        {
            xmitSpeed = connection.getMaxXmitSpeed();
            
            if (xmitSpeed < 0)
            {
                xmitSpeed = 10000000;
            }
        }
        
        return xmitSpeed;
    }

    public void join(Connection newConnection, String newChannel)
    {
        super.join(newConnection, newChannel);
        try
        {
            // Replaces the placeholder list, so later View names and getMaxXmitSpeed use the real
            // connection.
            clients = newConnection.getClientList();
            isConnected = true;
            if (followApi != null)
            {
                followApi.addFollowTheSpeakerListener(this);
            }
            ClientInfo ci = clients.get((short)1);
            // Recorder mode holds only when the client at address 1 is this local client.
            isRecorder = ci != null && ci.isMe();
        }
        catch (Exception ex)
        {
            System.out.println("VideoResponder.join: Connection: " + newConnection
                    + ", channel: " + newChannel + ", clients: " + clients);
            System.err.println("VideoResponder.join, cannot instantiate test responder");
            isRecorder = true;
        }
    }
    
    /**
     * Removes the speaker listener and marks the responder as disconnected, so that available does
     * not register it again.
     */
    public void leave(String oldChannel)
    {
        super.leave(oldChannel);
        if (followApi != null)
        {
            followApi.removeFollowTheSpeakerListener(this);
        }
        isConnected = false;
    }
     
    @Override
    public void onChannelData(ChannelDataEvent cde)
    {
        // Every reply in this method goes out on the first joined channel.
        Channel chnl = (Channel)channels.get(0);
        int cmd = cde.getCommand() & 0xFF;
        
        DataInputStream istr = null;
        
        try
        {
            istr = cde.read();
            
            // Commands at or above VIDEO_DATA (0x20) are video packets with flag bits; the byte is
            // masked with 0xFF first so high mode values are not negative.
            if (cmd < VideoProtocol.VIDEO_DATA)
            {
                if (cmd == VideoProtocol.FLOOR_GRANT)
                {
                    short who = istr.readShort();
                    
                    if (VideoDebug.RESPONDER.show())
                    {
                        logger.message(this, "onChanelData", "Grant floor to " + who);
                    }
                    
                    addFilmer(who);
                }
                else if (cmd == VideoProtocol.FLOOR_REVOKE)
                {
                    short who = istr.readShort();
                    
                    if (VideoDebug.RESPONDER.show())
                    {
                        logger
                                .message(this, "onChanelData", "Revoke floor from "
                                        + who);
                    }
                    
                    removeFilmer(who);
                }
                else if (cmd == VideoProtocol.MAIN_FILMER)
                {
                    if (following == Following.MODERATOR)
                    {
                        short mainFilmerAddr = istr.readShort();
                        View view = findView(mainFilmerAddr);
                        
                        if (view != null)
                        {
                            // Not announced, because the MAIN_FILMER message it answers already
                            // carries the choice.
                            setMainView(view, false);
                        }
                    }
                }
                else if (cmd == VideoProtocol.FOLLOW_MODERATOR_FOCUS)
                {
                    following = (istr.readBoolean() ? Following.MODERATOR
                            : Following.SPEAKER);
                    
                    if (VideoDebug.RESPONDER.show())
                    {
                        logger.message(this, "onChannelData",
                                "switching follow mode to " + following);
                    }
                }
                else if (cmd == VideoProtocol.QUERY_STATE)
                {
                    byte quality;
                    
                    /*
                     * Clients for recording machines always get the highest quality
                     * option.
                     */
                    if (isRecorder)
                    {
                        quality = VideoProtocol.QUALITY_FC;
                    }
                    else
                    {
                        // E.g. a speed between the broadband and LAN bandwidths gets QUALITY_MC.
                        int xmitSpeed = getMaxXmitSpeed();
                        
                        /*
                         * Clients on LAN connections are given the highest quality
                         * option.
                         */
                        if (xmitSpeed >= ConnectionClass.LAN.getXmitBandwidth())
                        {
                            quality = VideoProtocol.QUALITY_FC;
                        }
                        /*
                         * Clients on broadband connections are given the medium quality
                         * option.
                         */
                        else if (xmitSpeed >= ConnectionClass.BROADBAND
                                .getXmitBandwidth())
                        {
                            quality = VideoProtocol.QUALITY_MC;
                        }
                        /*
                         * Clients on less than broadband connections are given the
                         * lowest quality option.
                         */
                        else
                        {
                            quality = VideoProtocol.QUALITY_CC;
                        }
                    }
                    
                    // The quality reply always goes out before the frame rate message.
                    ChannelDataEvent cde2 = ChannelDataEvent.getInstance(this,
                            (short)0, quality);
                    
                    chnl.onChannelData(cde2, (byte)1);
                    
                    /* Tell filmers to transmit at a max of 30 frames per second. */
                    byte[] frameRate = { (byte)VideoConstants.MAX_FRAME_RATE_LIMIT };
                    
                    cde2 = ChannelDataEvent.getInstance(this,
                            (short)0, VideoProtocol.FRAME_RATE,
                            frameRate);
                    
                    chnl.onChannelData(cde2, (byte)1);
                }
            }
            else
            {
                /* Reply with a video data ack message if one was requested. */
                if ((cmd & VideoProtocol.NEED_ACK_FLAG) != 0)
                {
                    // E.g. cmd 0x2B has the 0x08 bit set and gets an ack, while 0x23 does not.
                    ChannelDataEvent cde2 = ChannelDataEvent.getInstance(this,
                            (short)0, VideoProtocol.VIDEO_DATA_ACK);
                    
                    chnl.onChannelData(cde2, (byte)1);
                }
            }
        }
        catch (IOException iox)
        {
            logger.exception(this, "onChannelData", iox, true);
        }
        finally
        {
            try
            {
                // Catching Throwable also covers istr still being null when cde.read() has thrown.
                istr.close();
            }
            catch (Throwable t)
            {
                /* ...ignore error */
            }
        }
    }
    
    /**
     * Registers only while connected; otherwise join does it.
     */
    public void available(FollowTheSpeakerAPI instance)
    {
        followApi = instance;

        if(isConnected)
            followApi.addFollowTheSpeakerListener(this);
    }
    
    /**
     * Unregisters from the instance being removed and clears followApi, so a later leave skips it.
     */
    public void removed(FollowTheSpeakerAPI instance)
    {
        instance.removeFollowTheSpeakerListener(this);
        followApi = null;
    }
}
