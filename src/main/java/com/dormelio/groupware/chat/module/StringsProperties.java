/*
 * Lists the keys of the chat module's strings in its bundle; the part of each key before the dot
 * names the class or feature that the string belongs to. Code passes a constant to I18n, and
 * propName supplies the key for the lookup.
 */
package com.dormelio.groupware.chat.module;

import com.dormelio.util.PropertiesEnum;

/**
 * Keys of the chat module's strings.
 */
public enum StringsProperties implements PropertiesEnum
{
	ANNOUNCEMENT_DISPLAY_TITLE("AnnouncementDisplayDialog.title"),
	ANNOUNCEMENT_DISPLAY_DISMISS_BUTTON("AnnouncementDisplayDialog.dismissButton"),
	CHATBEAN_ALL("ChatBean.all"),
	CHATBEAN_ALLSELECTED("ChatBean.allSelected"),
	CHATBEAN_ANYSELECTED("ChatBean.anySelected"),
	CHATBEAN_PUBLIC("ChatBean.public"),
	CHATBEAN_PRIVATE("ChatBean.private"),
	/**
	 * Shown as the sender in the transcript for the local client's own messages.
	 */
	CHATBEAN_ME("ChatBean.me"),
	CHATBEAN_NOSELECTION("ChatBean.noSelection"),
	CHATBEAN_CANTSENDTITLE("ChatBean.cantSendTitle"),
	/**
	 * The module's name as shown to the user; its fixed internal name is chat.
	 */
	CHATMODULE_NAME("ChatModule.name"),
	/**
	 * Holds an icon, not text: ChatModule passes propName() to getIcon instead of getString.
	 */
	CHATMODULE_ICON("ChatModule.icon"),
	CHATMODULE_SEND_BUTTON("ChatModule.sendButton"),
	CHATMODULE_ANNOUNCE_BUTTON("ChatModule.announceButton"),
	CHATMODULE_WATERMARK("ChatModule.watermark"),
	/**
	 * ChatModule passes four arguments to this string: the short time (empty when the message has
	 * none), the sender, the private or public tag, and the text.
	 */
	CHATMODULE_TRANSCRIPT_LINE("ChatModule.transcriptLine"),
	CHATPUBLISHER_DISPLAY_NAME("ChatPublisher.displayName"),
	CHATPUBLISHER_WHO_SAYS("ChatPublisher.whoSays"),
	CHATPUBLISHER_ANNOUNCEMENTMESSAGE("ChatPublisher.announcementMessage"),
	CHATPUBLISHER_PRIVATEMESSAGE("ChatPublisher.privateMessage"),
	CHATPUBLISHER_PUBLICMESSAGE("ChatPublisher.publicMessage"),
	CHATPUBLISHER_CHAT_ENABLED_MESSAGE("ChatPublisher.chatEnabledMessage"),
	CHATPUBLISHER_CHAT_DISABLED_MESSAGE("ChatPublisher.chatDisabledMessage"),
	CHATPUBLISHER_TYPE_ENABLED("ChatPublisher.typeEnabled"),
	CHATPUBLISHER_TYPE_DISABLED("ChatPublisher.typeDisabled"),
	DMPUB_PRIVATE_MSG_RECEIVED("DMPublisher.privateMsgReceived"),
	DMPUB_PUBLIC_MSG_RECEIVED("DMPublisher.publicMsgReceived"),
	DMPUB_PRIVATE_MSG_SENT("DMPublisher.privateMsgSent"),
	DMPUB_PUBLIC_MSG_SENT("DMPublisher.publicMsgSent"),
	DMPUB_ANNOUNCEMENT_RECEIVED("DMPublisher.announcementReceived"),
	DMPUB_ANNOUNCEMENT_SENT("DMPublisher.announcementSent"),
	ROOM_ANNOUNCE_DIALOG_TITLE("RoomAnnounce.dialogTitle"),
	ROOM_ANNOUNCE_SEND_BUTTON("RoomAnnounce.sendButton"),
	ROOM_ANNOUNCE_ALL_ROOMS_CHECKBOX("RoomAnnounce.allRoomsCheckbox"),
	ROOM_ANNOUNCE_MESSAGE_LABEL("RoomAnnounce.messageLabel"),
	SENDCHATMESSAGECMD_BADPARAMMESSAGENOTSET("SendChatMessageCmd.badParamMessageNotSet"),
	SENDCHATMESSAGECMD_BADRESULTERROROCCURRED("SendChatMessageCmd.badResultErrorOccurred"),
	SENDTOMODEL_ALL("SendToModel.all"),
	SENDTOMODEL_ALLROOMS("SendToModel.allRooms"),
	SENDTOMODEL_SELECTED("SendToModel.selected");

	private final String propertyName;

	StringsProperties(String propName)
	{
		this.propertyName = propName;
	}

	/**
	 * Returns the key in the bundle.
	 */
	public String propName()
	{
		return propertyName;
	}
}
