package com.dormelio.groupware.whiteboard.conference;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.acl.ACLEntry;
import com.dormelio.groupware.whiteboard.attributes.WBImage;
import com.dormelio.groupware.whiteboard.comm.AbstractCommContainer;
import com.dormelio.groupware.whiteboard.dataModel.DataModelData;
import com.dormelio.groupware.whiteboard.dataModel.ObjectIDs;
import com.dormelio.groupware.whiteboard.dataModel.ObjectUID;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.interfaces.ControllerPaneInterface;
import com.dormelio.groupware.whiteboard.tools.ImageToolModel;
import com.dormelio.util.ShortList;
import com.dormelio.util.log.LogSupport;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>ServerSendsScreenSynch is the sub-directive sent by the server to the client
 * as part of the join process.  It carries the server's conference UID,
 * the data model as the server sees it, the viewed screens,
 * the media currently known to the server, the group information
 * and the screen UID of the screen the client should start with.</p>
 * <p>Whenever a deleted node still holds screens or tools, ServerSendsScreenSynch
 * causes a recursive ClientSendsScreenSynch operation to occur to resolve
 * the difference between the client and server.</p>
 * <p>Both directions also queue requests for any image media that has not
 * been sent yet.</p>
 */
public class ServerSendsScreenSynch
        extends AbstractCommContainer
{
    /**
     * Compile-time constant; when false, the compiler drops any code guarded by it.
     */
    public static final boolean DEBUG = false;
    private static final boolean DEBUG_MEDIA = false;
    private DataModelData clientObjects;

    private Short clientAddress;
    private Short clientId;
    private HashMap clientMedia;

    /**
     * Create an object that will initiate a synch operation.
     *
     * @param context WhiteboardContext for the current group/conference
     */
    public ServerSendsScreenSynch(WhiteboardContext context)
    {
        // An empty map, not null, so initializeMedia in objectToStream always gets a map even when
        // the client sent no media cache.
        this(context, new HashMap());
    }

    /**
     * Create an object that will initiate a synch operation.
     *
     * @param context     WhiteboardContext for the current group/conference
     * @param clientMedia cache of media from the client - may be
     *                    an empty list if the client has cleared or hasn't already
     *                    been served
     */
    public ServerSendsScreenSynch(WhiteboardContext context, HashMap clientMedia)
    {
        super(context, "_ServerSendsScreenSynch");
        // The caller's map is kept by reference and read when objectToStream runs, so later
        // changes to it are seen by the synch.
        this.clientMedia = clientMedia;
    }

    /**
     * Notes the identification of the client being served.
     *
     * @param clientObjects the client data model returned when read from the
     *                      client stream.
     * @param clientAddress the address of the client so served
     * @param clientId      the ID the client passed
     */
    public void noteClientServedScreens(DataModelData clientObjects, short clientAddress, Short clientId)
    {
        // Must be called before objectToStream, which reads clientObjects and clientAddress
        // without a null check.
        this.clientObjects = clientObjects;
        // Stored boxed because objectToStream looks the client id up with this Short through the
        // IDProcessor.
        this.clientAddress = ShortList.get(clientAddress); // address key of client
        this.clientId = clientId;
    }

    /**
     * Outbound setup.
     *
     * @param ostr the stream to which the current class representation is to be output
     */
    @Override
    public void objectToStream(WBOutputStream ostr)
            throws Exception
    {
        // Codecs stay blocked from here until the unblockCodecs at the end, across participant
        // registration, the whole write and the queuing of media requests.
        context.getDataExporter().blockCodecs();
        try
        {
        super.objectToStream(ostr);
        // start quiet
        // translate the client's address into its client id

        Short clientId = context.getIDProcessor().getClientId(clientAddress);

        // Wire order: conference UID, client id, full data model, viewed screens, defined media,
        // groups, target screen UID. streamToObject and streamToString read in exactly this order,
        // so all three must change together.
        ostr.writeLong(context.getConferenceUID());
        // The address must already be mapped to a client id; a null id fails here at shortValue().
        ostr.writeShort(clientId.shortValue());

        // server's viewpoint of the data model prior to restricting
        DataModelData serverObjects = new DataModelData(
                context, // current context
                true, // yes, caputure the screens and tools
                true, // remove unassigned screens and tools
                null, // no circumstancal partner
                clientId.shortValue() // loading the client so served
        );
        //out to the stream for the synch
        serverObjects.emitDataModel(ostr, true, true, true);
        //generate the restricted view of the data model that the
        // client may see.
        DataModelData serverSends = new DataModelData(context, true, true, clientObjects, clientId.shortValue());
        // This second model uses clientObjects as its partner, so these collections are the
        // restricted view registered for the client, not the full model written above.
        Collection serverScreens = serverSends.getScreenCollection();
        Collection serverTools = serverSends.getToolCollection();
        Collection proxySet = serverSends.getProxyCollection();
        // The participant is added before getParticipantData, whose result is used by the image
        // loop at the end.
        context.getDataExporter().addParticipant(clientId,
                                                 serverScreens,
                                                 serverTools,
                                                 proxySet);
        ParticipantData data = context.getDataExporter().getParticipantData(clientId);
        context.getDataExporter().emitViewedScreens(ostr, null, clientId); //all screens
        // tell the client what we think we have
        context.getDataExporter().initializeMedia(clientMedia, clientId);
        // The client's own media cache is applied before the server's defined media is written.
        context.getMediaCache().emitDefinedMedia(ostr);
        // send group information back to the client
        context.getGroupManager().groupsToStream(ostr);

        // Only the main group's follow-instructor setting can change where the client starts.
        GroupManager.GroupInfo groupInfo = context.getGroupManager().getGroupInfo(GroupManager.MAIN_GROUP_ID);
        // The public screens are the target unless a followed instructor screen is found below.
        Long targetScreen = context.getDataModel().getPublicScreens().getObjectID(); // default target
        // if the instructor is applying sync everyone, then we will send
        //    that as the current instructor screen...
        if (groupInfo != null
            && groupInfo.isFollowInstructor())
            {
                Object screenNode =
                        context.getObjectManager().getObjectFromMap(groupInfo.getScreenUID());
                // instanceof is false for null, so an unknown screen UID is logged and the public
                // screens stay the target.
                if (screenNode instanceof ScreenModel)
                {
                    ScreenModel newTargetScreen = (ScreenModel) screenNode;
                    // A screen with no parent is not used; the public screens stay the target.
                    if (newTargetScreen != null
                        && newTargetScreen.getParent() != null)
                        targetScreen = groupInfo.getScreenUID();
                }
                else
                {
                    LogSupport.message(this, "objectToStream",
                                       "groupInfo.getScreenUID() did not return a screen: " + screenNode);
                }
            }
        // Written last; the reader takes it right after the group block.
        ObjectUID.objectUIDToStream(targetScreen, ostr);
        // request the images the client has not been sent yet
        Iterator iter = clientObjects.toolEntryIterator();
        while (iter.hasNext())
        {
            Map.Entry entry = (Map.Entry) iter.next();
            ObjectIDs uid = (ObjectIDs) entry.getKey();
            // Entries with a null key are skipped.
            if (uid != null)
            {
                WBNode node = (WBNode) context.getObjectManager().getObjectFromMap(new Long(uid.getUID()));
                if (node instanceof ImageToolModel)
                {
                    ImageToolModel imageTool = (ImageToolModel) node;
                    WBImage image = imageTool.getImage();
                    // An image is requested only once per participant: a media ID already marked
                    // sent for this client is not queued again.
                    if (image != null
                        && image.hasImage()
                        && !data.isMediaSent(image.getMediaData().getMediaID()))
                        imageTool.addMediaRequest(clientId); // add only if needed
                }
            }
        }
        }
        finally
        {
            // Pairs with the blockCodecs at the start of this method.
            context.getDataExporter().unblockCodecs();
        }
    }

    /**
     * Inbound processing
     *
     * @param istr the stream from which the current class representation is to be read
     *
     * @return null
     */
    @Override
    public RegisteredTemplate streamToObject(
            WBInputStream istr)
            throws Exception
    {
        // Set when a deleted node still held tools or screens; a ClientSendsScreenSynch is then
        // sent after the codecs are unblocked.
        boolean recurseTheResynch = false;
        boolean clientRejoins = true;
        try
        {
            // Paired with the unblockCodecs in the finally, which runs however the try block
            // ends.
            context.getDataExporter().blockCodecs();
            // Reads mirror the write order in objectToStream.
            super.streamToObject(istr);
            long serverConferenceId = WBUtils.readLong(istr,
                                                       "ServerSendsScreenSynch reads serverConferenceId");
            // This is this client's own id as assigned by the server; it is mapped to this
            // client's address next.
            Short clientId = ShortList.get(
                    WBUtils.readShort(istr, "ServerSendsScreenSych reads clientId"));
            // create the mapping of the id to the current address
            context.getIDProcessor().
                    addClient(ShortList.get(context.getClientList().getMyAddress()),
                              clientId, context.getClientList().getMyDisplayName());
            // reset the originator as the server for data model loading purposes
            istr.setOriginatorId(ClientIdentification.SERVER_ID);
            // get serverObjects from the dataModelData
            DataModelData serverObjects =
                    new DataModelData(context, istr);
            // a different conference: drop the server's objects
            if (context.getConferenceUID() != serverConferenceId)
            {
                // Runs before the conference UID is overwritten below; the comparison needs the
                // old value.
                serverObjects.clear();
                clientRejoins = true;
            }
            // establish the conference ID as received from the server
            context.setConferenceUID(serverConferenceId);
            // nuke the differences between server and client
            List deleteList = serverObjects.getDeleteList(true, false);
            // remove subtractions and remove nested 'delete' settings
            Iterator iter = deleteList.iterator();
            // Nodes are detached from their parent before delete() clears their delete attributes.
            while (iter.hasNext())
            {
                WBNode node = (WBNode) iter.next();
                WBNode nodeParent = node.getParent();
                // Any deleted node that still owns tools or screens makes this client resend its
                // model once this synch is done.
                if (node.getToolCount() > 0
                    || node.getScreenCount() > 0)
                    recurseTheResynch = true;
                nodeParent.remove(node);
                node.delete(); // remove 'delete' attributes
            }

            // set up the screens this client will send to the server
            DataModelData clientObjects = new DataModelData(
                    context, // current context
                    true, // yes, caputure the screens and tools
                    true, // remove unassigned screens and tools
                    serverObjects, // the server's data model as partner
                    clientId.shortValue() // loading the client so served
            );

            // Built from the local model with the server's model as partner, after the deletions
            // above.
            Collection clientServedScreens = clientObjects.getScreenCollection();
            Collection clientServedTools = clientObjects.getToolCollection();
            Collection clientProxySet = clientObjects.getProxyCollection();
            // The originator was set to SERVER_ID above, so the participant registered here is the
            // server.
            context.getDataExporter().addParticipant(istr.getOriginatorId(), clientServedScreens, clientServedTools,
                                                     clientProxySet);
            // now decompose the DataExporter.emitViewedScreens call
            context.getDataExporter().receiveViewedScreens(istr);
            // get the server's media - including missing or nonexistent
            HashMap serverMedia =
                    context.getMediaCache().readDefinedMedia(istr);
            // tell the client what it has to send out
            context.getDataExporter().initializeMedia(serverMedia,
                                                      ClientIdentification.SERVER_ID);
            // Read after addParticipant above, which registered the server as a participant.
            ParticipantData data = context.getDataExporter().getParticipantData(ClientIdentification.SERVER_ID);
            // Groups come before the target UID, matching the write order.
            context.getGroupManager().streamToGroups(istr);
            Long targetUID = ObjectUID.objectUIDFromStream(istr);
            // Queues a request to the server for each image tool whose media is present locally
            // and not yet marked sent.
            iter = serverObjects.toolEntryIterator();
            while (iter.hasNext())
            {
                Map.Entry entry = (Map.Entry) iter.next();
                ObjectIDs uid = (ObjectIDs) entry.getKey();
                if (uid != null)
                {
                    WBNode node = (WBNode) context.getObjectManager().getObjectFromMap(new Long(uid.getUID()));
                    if (node instanceof ImageToolModel)
                    {
                        ImageToolModel imageTool = (ImageToolModel) node;
                        WBImage image = imageTool.getImage();
                        if (image != null
                            && image.getMediaData() != null
                            && image.getMediaData().getMedia() != null
                            && !data.isMediaSent(image.getMediaData().getMediaID()))
                            imageTool.addMediaRequest(ClientIdentification.SERVER_ID); // add only if needed
                    }
                }
            }
            // get the resulting data to the server socket - according to what
            // the server's collection indicated needed servicing
            if (data != null)
            {
                // Pushes whatever the server's participant codec has queued, including the media
                // requests above.
                data.getDataCodec().doWork();
            }
            if (context.getController() != null)
            {
                context.getController().changeGroup(context.getIDProcessor().
                        getMyId(), ACLEntry.NULL_GROUP, ACLEntry.NULL_GROUP);
                context.getGroupManager().getGroupInfo();
            }
            // The model moves to the target screen before the controller UI does.
            context.gotoScreen(targetUID, false);
            if (context.getController() != null)
            {
                // This client is dropped as a viewer and added back below only when the UI was
                // already on the target screen.
                context.getDataExporter().getViewedScreens().removeViewer(clientId);
                // now that separate screens can be independently adjusted, a
                // non-server client must behave as if the server has adjused it's
                // view to the current screen
                ControllerPaneInterface controller = context.getController();
                if (targetUID != null) // otherwise, no public screens?
                {
                    // Read before gotoUIScreen, so the comparison is against the screen shown
                    // before the jump.
                    Long currentScreen = controller.getScreen().getObjectID();
                    controller.gotoUIScreen(targetUID, false);
                    if (currentScreen != null // the current screen isn't null
                        && currentScreen.equals(targetUID)) // and the same as the receiving screen
                    {
                        context.getDataExporter().addViewedScreen(targetUID);
                    }
                }
            }
            // Sent only after a complete read; an IOException skips it.
            context.getDataProcessor().sendDirective((byte) 4);
        }
        catch (IOException ioe)
        {
            // An IOException is logged and not rethrown; the codecs are still unblocked and any
            // pending resynch still goes out.
            LogSupport.exception(this, "streamToObject",
                                 ioe, true);
        }
        finally
        {
            context.getDataExporter().unblockCodecs();
        }
        // Sent after unblockCodecs, so the follow-up synch is not held behind blocked codecs.
        if (recurseTheResynch)
        {
            ClientSendsScreenSynch synch = new ClientSendsScreenSynch(context);
            synch.setOnline(context.getIDProcessor().getMyId(),
                            context.getConferenceUID(),
                            context.getClientList().getMyDisplayName());
            // resend the client's resolved object collection
            context.getDataProcessor().sendDirective((byte) 6, synch);

        }
        // Always null; this directive builds no registered template.
        return null;
    }

    @Override
    public String streamToString(WBInputStream istr)
    {
        // Reads the stream in the same order objectToStream writes it and consumes it, so it must
        // be kept in step with that method.
        StringBuffer buf = new StringBuffer(
                "\n" + super.streamToString(istr));
        try
        {

//output: serverConferenceId, clientId
            long serverConferenceId = WBUtils.readLong(istr,
                                                       "serverSendsScreenSynch tests previous serverConferenceId");
            buf.append(", serverConferenceId: " + serverConferenceId);
            Short clientID = ShortList.get(
                    WBUtils.readShort(istr,
                                      "serverSendsScreenSynch reads clientID (test)"));
            buf.append(", clientID: " + clientID + "\n");

//output: serverObjects
            buf.append(DataModelData.streamToString(istr));

//output: viewedScreens
            Long screenUID = null;
            // Viewed screens end at a null UID; each UID is followed by a short client id.
            while ((screenUID = ObjectUID.objectUIDFromStream(istr)) != null)
            {
                // output local elements
                short clientId = WBUtils.readShort(istr,
                                                   " DataExporter.receiveViewedScreen: read clientId");
                buf.append(" DataExporter.receiveViewedScreen: read screenUID+ " + screenUID);
                buf.append(": read clientId + " + clientId);
                buf.append("\n");
            }

//output: serverMedia
            HashMap serverMedia =
                    context.getMediaCache().readDefinedMedia(istr);
            buf.append("media cache count = " + serverMedia.keySet().size() + "\n");
            Set mediaSet = serverMedia.keySet();
            Iterator iter = mediaSet.iterator();
            while (iter.hasNext())
            {
                Object next = iter.next();
                buf.append(next + ": " + serverMedia.get(next));
            }

//output: groups
            short groupCount = WBUtils.readShort(istr,
                                                 "GroupManager.streamToGroups reads group count");
            buf.append("\ngroup count = " + groupCount);
            for (int i = 0; i < groupCount; i++)
            {
                Short groupId = ShortList.get(WBUtils.readShort(istr,
                                                                "GroupInfo reads groupId"));
                boolean followInstructor =
                        WBUtils.readBoolean(istr, "GroupInfo reads followInstructor");
                screenUID = ObjectUID.objectUIDFromStream(istr);
                buf.append("\nGroup ID: " + groupId);
                buf.append(", Follow Instructor: " + followInstructor);
                buf.append(", Screen UID: " + screenUID);
            }

//output: targetUID
            Long targetUID = ObjectUID.objectUIDFromStream(istr);
            buf.append("  sent to screen: " + WBUtils.uniqueIDAsHex(targetUID));
        }
        catch (Exception e)
        {
            // Any read failure ends the dump; the text gathered so far is kept with the message.
            buf.append("\n  Exception: " + e.getMessage());
        }
        buf.append("\n*****************************************************************");
        return buf.toString();
    }
}
