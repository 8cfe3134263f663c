/*
 * Validates one chat message from the session's local participant and hands it to the chat module
 * for a list of recipient names. Callers set the message, recipients and announce flag, then
 * execution checks permission and text, decides whether private chat is restricted, sends each
 * special name on its own, and gathers participant names into one ToParticipants send. The chat
 * module and session are static, so the last value set through any instance is used by every
 * instance. Both must be set before execution or recipient listing.
 */
package com.dormelio.groupware.chat.module;

import com.dormelio.engine.CommandExecutionException;
import com.dormelio.engine.CommandNoPermissionException;
import com.dormelio.engine.CommandParameterException;
import com.dormelio.engine.command.AbstractCommand;
import com.dormelio.engine.command.SendChatMessageCommand;
import com.dormelio.engine.model.ChatRecipient;
import com.dormelio.framework.session.CRParticipant;
import com.dormelio.framework.session.CRSession;
import com.dormelio.util.I18n;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This is an implementation of a SendChatMessageCommand.
 * The name parameter in ChatRecpientImpl references either the name of a participant, or special
 * string values: this_room, all_rooms, announcement, moderators.
 * These values are used in the generation of the ToSelection values that are passed down to the
 * ChatModule. The recipients are traversed, and the participants among them are gathered up
 * into one ToParticipants and passed to chatModule once.
 * The 'to selected participants' is further complicated in that the participants list for the
 * ToParticipants object is passed in empty, and the user's selected participants are checked
 * for validity and added to the list.
 */
public class SendChatMessageCmd extends AbstractCommand implements
    SendChatMessageCommand
{

    /**
     * Names in the order given to addRecipient. Duplicates are kept, so a repeated special name is
     * sent to twice and a repeated participant is added to the list twice.
     */
    private ArrayList<String> recipients = new ArrayList<String>();
    private String messageToBeSent = "";
    private boolean announce;
    private I18n i18n = I18n.create(SendChatMessageCmd.class);
    private static ChatModule chatModule;
    private static CRSession session;

    public void setChatModule(ChatModule chatModuleIn) {
    	chatModule = chatModuleIn;
    }
    
    public void setSession(CRSession sessionIn) {
    	session = sessionIn;
    }
    

    public SendChatMessageCmd() {
        super();
    }

    public void setMessage(String message) {
        this.messageToBeSent = message;
    }

    public ChatRecipient[] getAvailableRecipients() {
        List<ChatRecipient> list = getAvailableRecipientsList();
        return list.toArray(new ChatRecipient[0]);
    }
    
    public void addRecipient(String recipient) {
        recipients.add(recipient);
    }

    public void setAnnouncing(boolean announcing) {
    	this.announce = announcing;
    }
    
	/**
	 * Builds the offered recipients: the four special names first, each used as its own display
	 * name, then one entry per session participant in iterator order.
	 */
	private List<ChatRecipient> getAvailableRecipientsList() {

		ArrayList<ChatRecipient> list = new ArrayList<ChatRecipient>();
		ChatRecipientImpl cr = new ChatRecipientImpl(); 
		cr.name = "this_room"; 
		cr.displayName = "this_room";
		list.add(cr);
		cr = new ChatRecipientImpl(); 
		cr.name = "all_rooms"; 
		cr.displayName = "all_rooms";
		list.add(cr);
		cr = new ChatRecipientImpl(); 
		cr.name = "announcement"; 
		cr.displayName = "announcement";
		list.add(cr);
		cr = new ChatRecipientImpl(); 
		cr.name = "moderators";
		cr.displayName = "moderators";
		list.add(cr);

		Iterator<CRParticipant> itr = session.getParticipantIterator();
		while (itr.hasNext()) {
			CRParticipant p = itr.next();
			cr = new ChatRecipientImpl();
			cr.name = p.getName();
			cr.displayName = p.getDisplayName();
			list.add(cr);

		}
		return list;
	}

	/**
	 * Built fresh on each call, so the ToParticipants list under "selected_participants" starts
	 * empty for every execution; "announcement" maps to a ToAllRooms just as "all_rooms" does.
	 */
	private Map<String,ToSelection> getAvailableToSelectionList() {
		Map<String,ToSelection> toSelectionMap= new HashMap<String,ToSelection>();
		toSelectionMap.put("this_room", new ToAll());
		toSelectionMap.put("all_rooms",new ToAllRooms());
		toSelectionMap.put("announcement",new ToAllRooms());
		toSelectionMap.put("moderators",new ToChairs(null, null,null, null));
		toSelectionMap.put("selected_participants",new ToParticipants(new ArrayList<CRParticipant>()));
		
		return toSelectionMap;
	}

	private static class ChatRecipientImpl implements ChatRecipient {

        public String name;
        public String displayName;
        public String getName() {
            return this.name;
        }

        public String getDisplayName() {
            return this.displayName;
        }

    }

	public void doexecute() throws CommandExecutionException {

		CRParticipant me = session.getMe();
		if (me != null) {

			if (!session.getPermissionValue("ChatPermission", me.getID())) {
				throw new CommandNoPermissionException("You have no Chat permission.");
			}

			if (this.announce)
				validateIsChair();
			
			// Trimming only serves to reject blank text; the untrimmed message is what gets sent,
			// so "  hi " passes and keeps its spaces.
			String msg = this.messageToBeSent;
			if (msg != null) {
				msg = msg.trim();
			}
			if (msg == null || msg.length() == 0) {
				throw new CommandParameterException( "No message to be sent.",
													 i18n.getString(StringsProperties.SENDCHATMESSAGECMD_BADPARAMMESSAGENOTSET));
			}

			boolean privateChatRestricted = chatModule.isPrivateChatRestricted();
			boolean hasPrivateChatRestricted = false;
			CRParticipant participant;
			// The flag is recomputed for each recipient found as a participant, and the loop stops
			// at the first true. It is true when private chat is restricted, the target is not a
			// chair and the local user is not a chair. Names that are not participants leave it
			// unchanged.
			for (String recipient : recipients) {

				// Ensure messages are allowed to be sent
				participant = session.getParticipantByName(recipient);
				if (participant != null) {
					hasPrivateChatRestricted = !participant.isChair()
							&& privateChatRestricted && !session.getMe().isChair();
				}

				if (hasPrivateChatRestricted) {
					break;
				}
			}

			Map<String,ToSelection> toSelectionMap = getAvailableToSelectionList();
			ToSelection to;
			ToParticipants toParticipants = null;
			String messageType = null;

			// Special names are sent at once, in list order, and any other name is collected. For
			// ["this_room","alice","bob"] this sends to this_room, then makes one send to
			// "selected_participants" with alice and bob. A throw partway leaves earlier sends
			// already made.
			for (String recipient : recipients) {
				to = toSelectionMap.get(recipient);

				if (to != null) {
					try {
						chatModule.sendChat(recipient, to, messageToBeSent, this.announce);
					} catch (Exception e) {
						handleSendChatException(recipient, null);
					}
				} else {
					if (toParticipants == null) {
						toParticipants = (ToParticipants) toSelectionMap.get("selected_participants");
					}
					messageType = "selected_participants";

					CRParticipant p = session.getParticipantByName(recipient);
					// Once the restriction is set, every participant name is refused, chairs
					// included.
					if (p == null	|| hasPrivateChatRestricted) {
						throw new CommandExecutionException(
								"Cannot find or send a message to the specified recipient: " + recipient,
								i18n.getString(StringsProperties.SENDCHATMESSAGECMD_BADRESULTERROROCCURRED,
											   new Object[] { recipient }));
					}

					toParticipants.getToList().add(p);
				}
			}

			// The participant send happens only when at least one name was collected.
			if (toParticipants != null && toParticipants.getToList().size() > 0) {
				try {
					chatModule.sendChat(messageType, toParticipants, messageToBeSent, this.announce);
				} catch (Exception e) {
					handleSendChatException("selected_participants", toParticipants);
				}
			}
		}
		else {
			throw new CommandNoPermissionException("No Me Participant.");
		}
	}

	/**
	 * Always throws. The text names the recipient, or for a participant send the label with its
	 * names in brackets, e.g. selected_participants[alice,bob].
	 */
	private void handleSendChatException(String recipient,
			ToParticipants toParticipants) throws CommandExecutionException {

		StringBuilder sb = new StringBuilder();
		if (toParticipants != null) {
			for (CRParticipant p : toParticipants.getToList()) {
				if (sb.length() > 0)
					sb.append(",");
				sb.append(p.getName());
			}

			if (sb.length() > 0) {
				sb.insert(0, recipient + "[").append("]");
			}

		} else
			sb.append(recipient);

		throw new CommandExecutionException(
				"Cannot send chat message to recipients: " + sb, i18n
						.getString(
								StringsProperties.SENDCHATMESSAGECMD_BADRESULTERROROCCURRED,
								new Object[] { sb }));

	}

}
