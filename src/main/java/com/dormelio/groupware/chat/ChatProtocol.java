package com.dormelio.groupware.chat;

import com.dormelio.jinx.ClientList;
import com.dormelio.jinx.JinxProtocolAdapter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The chat protocol: one channel, on which command 1 carries a {@link Chat} and command 2 (from
 * the server) the server's time in milliseconds. A chat is written as the sender's address, the
 * announcement flag, the text and the recipients (type and name each).
 */
public class ChatProtocol extends JinxProtocolAdapter
{
	/**
	 * Creates the protocol.
	 */
	public ChatProtocol()
	{
		defineChannel("directMessaging", (byte) 2);
	}

	/**
	 * Writes a chat.
	 */
	public void encode(DataOutputStream out, ClientList clients, Chat chat) throws IOException
	{
		out.writeShort(chat.getOriginator().getAddress());
		out.writeBoolean(chat.isAnnouncement());
		out.writeUTF(chat.getText());
		out.writeShort(chat.getRecipients().size());
		for (Address a : chat.getRecipients())
		{
			out.writeByte(a.getType());
			out.writeUTF(a.getName());
		}
	}

	/**
	 * Reads a chat; its sender is looked up in the client list.
	 */
	public Chat decode(DataInputStream in, ClientList clients) throws IOException
	{
		Chat chat = new Chat();
		chat.setFrom(clients.get(in.readShort()));
		chat.setAnnouncement(in.readBoolean());
		chat.setText(in.readUTF());
		for (int n = in.readShort(); n > 0; n--)
		{
			chat.addRecipient(new Address(in.readByte(), in.readUTF()));
		}
		return chat;
	}
}
