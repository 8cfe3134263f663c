/*
 * Carries a client's join or rejoin handshake in a whiteboard conference. On the sending side,
 * objectToStream writes the client's id, the conference UID it last belonged to, its name, its
 * whole data model and its defined media. On the receiving side, streamToObject reads the same
 * fields back, registers the sender by its network source address and announces it to the other
 * participants. It then replies to the sender with a ServerSendsScreenSynch. Content from a
 * different conference UID is read but discarded, and codecs stay blocked while either direction
 * runs.
 */
package com.dormelio.groupware.whiteboard.conference;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.comm.AbstractCommContainer;
import com.dormelio.groupware.whiteboard.dataModel.DataModelData;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.util.ShortList;
import com.dormelio.util.log.LogSupport;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class ClientSendsScreenSynch extends AbstractCommContainer
{
    /**
     * Key under which setOnline stores this instance in the comm state data, except during
     * playback.
     */
    static final String DATA_NAME = "clientSynch";
    static final String MEDIA_LIST = "mediaList";
    Short clientId;
    /**
     * Conference UID the client last belonged to; the receiver compares it with its own UID to
     * tell a rejoin from a fresh join.
     */
    long clientConferenceId;
    String clientName;
    LinkedList clientServedScreens = null;
    LinkedList clientServedTools = null;

    public ClientSendsScreenSynch(WhiteboardContext context)
    {
        super(context, "_ClientSendsScreenSynch");
    }

    /**
     * Must run before objectToStream, which unboxes clientId and would throw NullPointerException
     * if it were still null.
     */
    public void setOnline(Short clientId, long clientConferenceId,
        String clientName)
    {
        this.clientId = clientId;
        this.clientConferenceId = clientConferenceId;
        this.clientName = clientName;

        if (!context.isPlayback())
        {
            context.getCommStateData().put(DATA_NAME, this);
        }
    }

    public LinkedList getClientServedScreens()
    {
        return clientServedScreens;
    }

    public LinkedList getClientServedTools()
    {
        return clientServedTools;
    }

    public void objectToStream(WBOutputStream ostr)
        throws Exception
    {
        // Codecs stay blocked for the whole write; the finally block unblocks them even if a write
        // throws, so each block has a matching unblock.
        context.getDataExporter().blockCodecs();

        try
        {
        // The order written here (short id, long conference UID, UTF name, data model, media) must
        // match the read order in streamToObject and streamToString.
        super.objectToStream(ostr);

        // write id
        ostr.writeShort(clientId.shortValue());
        ostr.writeLong(clientConferenceId);
        ostr.writeUTF(clientName);

        DataModelData objectSet = new DataModelData(context, true, true,
            null, (short)1);

        objectSet.emitDataModel(ostr, true, true, true);
        
        // The controller may be null, and then this step is skipped; otherwise viewed screens are
        // initialized after the model has been emitted.
        if (context.getController() != null)
            context.getController().initializeViewedScreens();

        context.getMediaCache().emitDefinedMedia(ostr);
        }
        finally
        {
       
            context.getDataExporter().unblockCodecs();
        }
    }

    public RegisteredTemplate streamToObject(WBInputStream istr)
        throws Exception
    {
        // Stays true unless the conference UID check below fails.
        boolean clientRejoins = true;

        try
        {
            context.getDataExporter().blockCodecs();

            super.streamToObject(istr);
				
            // The sender is identified by the source address of the incoming element, not by the
            // id it claims; every registration and reply below is keyed by this address.
            Short clientAddress = ShortList.get(istr.getCde().getSourceAddress());

            // read id
            Short clientId = ShortList.get(WBUtils.readShort(istr, "ClientSendsScreenSynch reads clientId"));
            long clientConferenceId = WBUtils.readLong(istr, "ClientSendsScreenSynch reads previous clientConferenceId");
            String clientName = WBUtils.readUTF(istr, "ClientSendsScreenSynch reads clientName");

            // Example: if this side's UID is 7 and the client sends 5, clientId becomes null and
            // the client is registered without its old id, as a new participant.
            if (context.getConferenceUID() != clientConferenceId)
            {
                clientId = null;
                clientRejoins = false;
            }
				
            // addClient
            context.getIDProcessor().addClient(clientAddress, clientId, clientName);
            
            // tell all other clients that client is joining
            RecognizeClient recognize = new RecognizeClient(context);
            // Binds the id that the ID processor now holds for the address, which may differ from
            // the id the client sent.
            recognize.bindID(clientAddress, context.getIDProcessor().getClientId(clientAddress), clientName);
            // Directive 5 goes to every participant except the joining one.
            context.getDataProcessor().sendDirective((byte)5, recognize, context.participantsExcept(clientAddress.shortValue()));
            
            // send identifiers to joining participant
            context.getIDProcessor().sendParticipantData(new short[] { clientAddress.shortValue() });
            
            // The model is read even when it will be discarded, because the stream must be
            // advanced past it to reach the media list.
            DataModelData clientObjects = new DataModelData(context, istr);

            if (!clientRejoins)
                clientObjects.clear(); // ignore content from a previous conference

            context.getDataExporter().removeViewer(
                context.getIDProcessor().getClientId(clientAddress));

            // Reassigned so the reply carries the id the ID processor assigned, not the one read
            // from the stream.
            clientId = context.getIDProcessor().getClientId(clientAddress);

            HashMap clientMedia = context.getMediaCache()
                .readDefinedMedia(istr);
             
            if (!clientRejoins)
                clientMedia.clear();

            // answer the joining client with the server's synch data
            ServerSendsScreenSynch serverSendsSynch = 
                new ServerSendsScreenSynch(context, clientMedia);
            serverSendsSynch.noteClientServedScreens(clientObjects,
                clientAddress, clientId);
            context.getDataProcessor().sendDirective((byte)5,
                serverSendsSynch, clientAddress.shortValue());
        }
        catch (IOException ioe)
        {
            // Only IOException is logged here; other exceptions propagate after the finally block
            // unblocks codecs.
            LogSupport.exception(this, "streamToObject", ioe, true);
        }
        finally
        {
            context.getDataExporter().unblockCodecs();
        }

        // Always returns null; the work is done by the side effects above.
        return null;
    }

    /**
     * Reads the same fields in the same order as streamToObject but only renders them as text; any
     * exception is logged and appended instead of thrown.
     */
    public String streamToString(WBInputStream istr)
    {
        StringBuffer buf = new StringBuffer(super.streamToString(istr));

        try
        {
            Short clientId = ShortList.get(WBUtils.readShort(istr, "ClientSendsScreenSynch reads clientId"));
            long clientConferenceId = WBUtils.readLong(istr, "ClientSendsScreenSynch reads previous clientConferenceId");
            String clientName = WBUtils.readUTF(istr, "ClientSendsScreenSynch reads clientName");
            
            buf.append(", clientId=" + clientId);
            buf.append(", clientConferenceId=" + clientConferenceId);
            buf.append(", clientName='" + clientName + "'");
            
            buf.append(DataModelData.streamToString(istr));
            
            boolean clientRejoins = (context.getConferenceUID() != clientConferenceId);
            
            if (clientRejoins)
                buf.append("\n"+"   CLIENT JOINS FRESH CONFERENCE\n");
            else
                buf.append("\n"+"   CLIENT REJOINS CONFERENCE\n");
                
            // Media are read after the model dump because they follow it in the stream.
            HashMap clientMedia = context.getMediaCache().readDefinedMedia(istr);
            	
            Iterator iter =  clientMedia.keySet().iterator();
            
            while (iter.hasNext())
            {
            	Object id = iter.next();
            	buf.append(" \n"+" Client has media: "+id+" data: "+clientMedia.get(id));
            }
        }
        catch (Exception e)
        {
            LogSupport.exception(this, "streamToString", e, true);
            buf.append("\n "+" Exception: "+e.getMessage());
        }

        return buf.toString();
    }
}
