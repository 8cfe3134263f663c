package com.dormelio.groupware.chat.module;

import com.dormelio.classroom.client.messaging.ExtraInfo;
import com.dormelio.classroom.client.messaging.MessagePublisher;
import com.dormelio.classroom.client.messaging.MessagePublisherMetadata;
import com.dormelio.classroom.client.messaging.MessageRouter;
import com.dormelio.classroom.client.messaging.MessageType;
import com.dormelio.classroom.client.messaging.ModulePublisherInfo;
import com.dormelio.framework.imps.Imps;
import com.dormelio.groupware.chat.Chat;
import com.dormelio.groupware.imps.SessionTimeAPI;
import com.dormelio.util.I18n;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

/**
 * Message router publisher for the Chat module.
 * <p>
 * Publishes sent and received chat messages, announcements and changes of the
 * chat enabled state through the message router.
 */
@Singleton
public class ChatPublisher
{
    /**
     * The tag that identifies a message type concerned with a private message being
     * received i.e. one sent by another user.
     */
    public static final String PRIVATE_MSG_RECEIVED = "private-msg-recd"; //$NON-NLS-1$

    /**
     * The tag that identifies a message type concerned with a public message being
     * received. i.e. one sent by another user.
     */
    public static final String PUBLIC_MSG_RECEIVED = "public-msg-recd"; //$NON-NLS-1$

    /**
     * The tag that identifies a message type concerned with a private message being
     * sent.  i.e. one sent by the local user.
     */
    public static final String PRIVATE_MSG_SENT = "private-msg-sent"; //$NON-NLS-1$

    /**
     * The tag that identifies a message type concerned with a public message being
     * sent. i.e. one sent by the local user.
     */
    public static final String PUBLIC_MSG_SENT = "public-msg-sent"; //$NON-NLS-1$

    /**
     * The tag that identifies a message type concerned with an announcement being
     * sent. i.e. one sent by the local user.
     */
    public static final String ANNOUNCEMENT_SENT = "announcement-sent"; //$NON-NLS-1$

    /**
     * The tag that identifies a message type concerned with an announcement being
     * received.
     */
    public static final String ANNOUNCEMENT_RECEIVED = "announcement-received"; //$NON-NLS-1$

    /**
     * The tag that identifies a message type concerned with the chat module
     * being enabled.
     */
    public static final String CHAT_ENABLED = "chat-enabled"; //$NON-NLS-1$

    /**
     * The tag that identifies a message type concerned with the chat module
     * being disabled.
     */
    public static final String CHAT_DISABLED = "chat-disabled"; //$NON-NLS-1$

    /**
     * The unique name of this publisher.
     */
    private final String UNIQUE_NAME = "ChatPublisher"; //$NON-NLS-1$

    /**
     * The localized "user-friendly" name of this publisher.
     */
    private final String DISPLAY_NAME;

    /**
     * The icon that represents this publisher.
     */
    private final Icon icon;

    /**
     * The Publisher object that is set up to initiate sending messages to the router.
     */
    private final MessagePublisher publisher;

    /**
     * The MessagePublisherMetadata object that contains and manages
     * publisher metadata.
     */
    private final MessagePublisherMetadata metadata;

    /**
     * An I18n instance that is used to localize messages and icons etc.
     */
    private final I18n i18n;

    /**
     * The string uniquely identifying the module this publisher is associated with.
     */
    private String modName;

    /**
     * The display name of the module this publisher is associated with.
     */
    private String modDisplayName;

    /**
     * Proxy for the Router service that will handle any messages being
     * sent out through this publisher.
     */
    private final MessageRouter router;

    /**
     * Session time interface, looked up when the first message is sent.
     */
    private SessionTimeAPI sessionTime;

    /**
     * Interface used to find best instances of proprietary interfaces.
     */
    private Imps imps;

    /**
     * A map keyed on one of the defined message type tags (See tag fields above)
     * holding message type objects that identify each type of message that this
     * publisher is capable of sending through the router.
     */
    private Map<String, MessageType> msgTypes = new HashMap<String, MessageType>();

    /**
     * Creates the publisher, defines its message types and metadata and registers
     * it with the router.
     *
     * @param pub an instance of the MessagePublisher interface.
     * @param meta an instance of the MessagePublisherMetadata interface that maintains
     *             meta data about a publisher.
     * @param localization an instance of the module's I18n instance for localizing content.
     * @param msgRouter the router that will be receiving the publisher's content.
     * @param mod an instance of the module publisher information containing data about the module.
     */
    @Inject
    public ChatPublisher(MessagePublisher pub, MessagePublisherMetadata meta, I18n localization, MessageRouter msgRouter, ModulePublisherInfo mod)
    {
        // Every field is assigned before initializePublisher runs, because it reads i18n,
        // metadata, the icon and the module names, and it registers with the router.
        i18n = localization;

        // the publisher mechanism
        publisher = pub;

        // and a place to store metadata about this publisher
        metadata = meta;

        // a proxy for the Router
        router = msgRouter;

        // the "pretty" name of this publisher
        DISPLAY_NAME = i18n.getString(StringsProperties.CHATPUBLISHER_DISPLAY_NAME);

        // get the icon identifying this module from the ModulePublisherInfo object
        icon = mod.getModuleIcon();

        // get the module identification from the ModulePublisherInfo object
        modName = mod.getNameOfModule();
        modDisplayName = mod.getDisplayNameOfModule();

        // set up the publisher and register it with the router
        initializePublisher();
    }

    /**
     * Imps arrives by method injection after the constructor has run. It must be set before the
     * first sendRouterMessage, which uses it to look up SessionTimeAPI.
     */
    @Inject
    public void initImpls(Imps imps)
    {
        this.imps = imps;
    }

    /**
     * Sends the message through the router, with a header naming the sender and
     * the scope of the message.
     *
     * @param dmsg - the direct message object to be sent
     */
    public void sendRouterMessage(Chat dmsg)
    {
        // A null message is ignored silently.
        if (dmsg == null)
        {
            return;
        }

        // SessionTimeAPI is looked up on the first send and then kept.
        if (sessionTime == null)
        {
            sessionTime = imps.findBest(SessionTimeAPI.class);
        }

        // The local user's own messages carry the localized "me" label rather than their name.
        String sender = dmsg.isFromMe() ? i18n.getString(StringsProperties.CHATBEAN_ME)
                : dmsg.getOriginator() == null ? "" : dmsg.getOriginator().getName();
        String contents = dmsg.getText();
        long timestamp = sessionTime.getSessionTime();
        MessageType type = determineType(dmsg);

        // This is null only if a tag is missing from msgTypes. initMessageTypes adds all six chat
        // tags, so this can only happen if a tag is removed there.
        if (type == null)
        {
            // indicates a programming error
            throw new IllegalArgumentException("message type for this publisher could not be determined"); //$NON-NLS-1$
        }

        /**
         * Build the extra info
         */
        ExtraInfo xtra = new ExtraInfo();
        // The localized template takes the sender as its first argument and the audience
        // description as its second.
        xtra.setHeader(i18n.getString(StringsProperties.CHATPUBLISHER_WHO_SAYS, sender, determineScope(type)));

        // Send the message.
        publisher.sendMessageWithExtraInfo(contents, xtra, type, timestamp, dmsg.isFromMe());
    }

    /**
     * Find the message type of the input Chat object.
     *
     * @param dmsg the Chat object whose message type will be returned.
     *
     * @return a <code>MessageType</code> object for the message, or null if
     *         no matching message type is defined.
     */
    private MessageType determineType(Chat dmsg)
    {
        // required to set the message type of the message
        String sType = PUBLIC_MSG_RECEIVED;

        // pick the tag of the message type to look up in the msgTypes map
        if (dmsg.isFromMe())
        {
            // Announcements are checked before privacy, so a private announcement is typed as an
            // announcement. The same order applies on the received branch.
            if (dmsg.isAnnouncement())
            {
                sType = ANNOUNCEMENT_SENT;
            }
            else
            {
                sType = dmsg.isPrivate() ? PRIVATE_MSG_SENT : PUBLIC_MSG_SENT;
            }
        }
        // the message was not sent by me, so it must be received
        else
        {
            if (dmsg.isAnnouncement())
            {
                sType = ANNOUNCEMENT_RECEIVED;
            }
            else
            {
                sType = dmsg.isPrivate() ? PRIVATE_MSG_RECEIVED : PUBLIC_MSG_RECEIVED;
            }
        }

        // Every branch above picks a tag that is always put in msgTypes.
        return msgTypes.get(sType);
    }

    /**
     * Given the type of the message, returns a string based on the message type that
     * can be used to describe the intended audience.
     *
     * @param type a <code>MessageType</code> value
     *
     * @return the localized announcement, private message or public message description
     */
    private String determineScope(MessageType type)
    {
        // Comparing by identity works because each tag maps to exactly one MessageType, created
        // once in initMessageTypes. Any other type, including the enabled and disabled types, is
        // described as public.
        if (type == msgTypes.get(ANNOUNCEMENT_RECEIVED) || type == msgTypes.get(ANNOUNCEMENT_SENT))
        {
            return i18n.getString(StringsProperties.CHATPUBLISHER_ANNOUNCEMENTMESSAGE);
        }
        else if (type == msgTypes.get(PRIVATE_MSG_RECEIVED) || type == msgTypes.get(PRIVATE_MSG_SENT))
        {
            return i18n.getString(StringsProperties.CHATPUBLISHER_PRIVATEMESSAGE);
        }
        else
        {
            return i18n.getString(StringsProperties.CHATPUBLISHER_PUBLICMESSAGE);
        }
    }

    /**
     * Sends a message that the module has been programmatically enabled or disabled.
     * @param enabled <code>true</code>if module has been enabled, <code>false</code>if
     * the module has been disabled.
     */
    public void sendEnabledStatusChangeMessage(boolean enabled)
    {
        // The enabled and disabled messages are sent as plain text with no ExtraInfo header. The
        // false flag marks them as not from the local user.
        String message = "";
        MessageType type;
        if (enabled)
        {
            message = i18n.getString(StringsProperties.CHATPUBLISHER_CHAT_ENABLED_MESSAGE);
            type = msgTypes.get(CHAT_ENABLED);
        }
        else
        {
            message = i18n.getString(StringsProperties.CHATPUBLISHER_CHAT_DISABLED_MESSAGE);
            type = msgTypes.get(CHAT_DISABLED);
        }

        // Both types are always present in msgTypes, so type is never null here.
        publisher.sendTextMessage(message, type, false);
    }

    /**
     * Handles the details of getting the publisher ready to send messages through
     * the Router.  Sets metadata into the Publisher, then registers the Publisher
     * with the Router.
     */
    private void initializePublisher()
    {
        // Define the message types understood by this publisher.
        initMessageTypes();

        // set the metadata into the Metadata object
        setMetadata();

        // plug the metadata information into the publisher
        publisher.setPublisherMetadata(metadata);

        // register the publisher so that the MessageRouter knows about it
        router.registerPublisher(publisher);
    }

    /**
     * Sets the metadata of the publisher into the MessagePublisherMetadata object. Invoked
     * from initializePublisher.
     */
    private void setMetadata()
    {
        // This is the "pretty" name of this publisher.
        metadata.setPublisherDisplayName(DISPLAY_NAME);

        // This is the unique name of this publisher.
        metadata.setPublisherUniqueName(UNIQUE_NAME);

        // The icon to be displayed for this publisher.
        metadata.setPublisherIcon(icon);

        // This the module identifier for the module that is associated with this
        // publisher.
        metadata.setModuleName(modName);

        // This is a human-readable name of the module.
        metadata.setModuleDisplayName(modDisplayName);

        // Make available all the MessageTypes we defined.
        metadata.setPublisherSupportedMessageTypes(new ArrayList<MessageType>(msgTypes.values()));
    }

    /**
     * Creates each of the message types understood by this publisher and adds them
     * to the message type map, keyed by their tag. Invoked from initializePublisher.
     * <p>
     * Each message type gets its tag, a localized name and a formatting specifier.
     */
    private void initMessageTypes()
    {
        // ----------------------------------------------------------------------------
        // private-msg-recd -- used when an *incoming* private message is received
        // ----------------------------------------------------------------------------
        msgTypes.put(
                PRIVATE_MSG_RECEIVED,
                new MessageType(PRIVATE_MSG_RECEIVED, i18n.getString(StringsProperties.DMPUB_PRIVATE_MSG_RECEIVED), 5)
                );

        // ----------------------------------------------------------------------------
        // public-msg-recd -- used when an *incoming* public message is received
        // ----------------------------------------------------------------------------
        msgTypes.put(
                PUBLIC_MSG_RECEIVED,
                new MessageType(PUBLIC_MSG_RECEIVED, i18n.getString(StringsProperties.DMPUB_PUBLIC_MSG_RECEIVED), 5)
                );

        // ----------------------------------------------------------------------------
        // private-msg-sent -- used when an *outgoing* private message is sent
        // ----------------------------------------------------------------------------
        msgTypes.put(
                PRIVATE_MSG_SENT,
                new MessageType(PRIVATE_MSG_SENT, i18n.getString(StringsProperties.DMPUB_PRIVATE_MSG_SENT), 5)
                );

        // ----------------------------------------------------------------------------
        // public-msg-sent -- used when an *outgoing* public message is sent
        // ----------------------------------------------------------------------------
        msgTypes.put(
                PUBLIC_MSG_SENT,
                new MessageType(PUBLIC_MSG_SENT, i18n.getString(StringsProperties.DMPUB_PUBLIC_MSG_SENT), 5)
                );

        // ----------------------------------------------------------------------------
        // announcement-received -- used when an *incoming* announcement is received
        // ----------------------------------------------------------------------------
        msgTypes.put(
                ANNOUNCEMENT_RECEIVED,
                new MessageType(ANNOUNCEMENT_RECEIVED, i18n.getString(StringsProperties.DMPUB_ANNOUNCEMENT_RECEIVED), 11));

        // ----------------------------------------------------------------------------
        // announcement-sent -- used when an *outgoing* announcement is sent
        // ----------------------------------------------------------------------------
        msgTypes.put(
                ANNOUNCEMENT_SENT,
                new MessageType(ANNOUNCEMENT_SENT, i18n.getString(StringsProperties.DMPUB_ANNOUNCEMENT_SENT), 11)
                );

        // ----------------------------------------------------------------------------
        // chat-enabled -- used when this module is enabled programmatically.
        // ----------------------------------------------------------------------------
        msgTypes.put(
                CHAT_ENABLED,
                new MessageType(CHAT_ENABLED, i18n.getString(StringsProperties.CHATPUBLISHER_TYPE_ENABLED), 6)
                );

        // ----------------------------------------------------------------------------
        // chat-disabled -- used when this module is disabled programmatically.
        // ----------------------------------------------------------------------------
        msgTypes.put(
                CHAT_DISABLED,
                new MessageType(CHAT_DISABLED, i18n.getString(StringsProperties.CHATPUBLISHER_TYPE_DISABLED), 6)
                );
    }
}
