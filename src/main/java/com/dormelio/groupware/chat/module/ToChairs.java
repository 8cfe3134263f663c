package com.dormelio.groupware.chat.module;

import com.dormelio.groupware.Chair;
import com.dormelio.groupware.ChairProtocol;
import com.dormelio.groupware.LabelProps;
import com.dormelio.groupware.chat.Address;
import com.dormelio.groupware.chat.Chat;
import com.dormelio.jinx.ClientInfo;
import com.dormelio.jinx.ClientList;

import java.util.Iterator;

/**
 * The moderators (the chair): the message is addressed to the chair, then to each of its members.
 * Every argument may be null and is then taken from the message's sender when it is addressed.
 */
public class ToChairs implements ToSelection
{
	private final ClientList clients;
	private final ChairProtocol chairProtocol;
	private final Chair chair;
	private final String label;

	/**
	 * @param clients the client list, or null for the sender's
	 * @param chairProtocol reads the chair, or null
	 * @param chair the chair to address, or null for the chair at the time of sending
	 * @param label the name of the moderators, or null for the session's label
	 */
	public ToChairs(ClientList clients, ChairProtocol chairProtocol, Chair chair, String label)
	{
		this.clients = clients;
		this.chairProtocol = chairProtocol;
		this.chair = chair;
		this.label = label;
	}

	@Override
	public void address(Chat msg)
	{
		ClientList list = clients != null ? clients : msg.getOriginator().getClientList();
		Chair c = chair != null ? chair
				: chairProtocol != null ? chairProtocol.fetchChair(list) : ChairProtocol.getChair(list);
		msg.addRecipient(new Address(Address.CHAIR, label != null ? label : LabelProps.get(list, "Label.Moderators")));
		for (Iterator<ClientInfo> i = c.iterator(); i.hasNext();)
		{
			ClientInfo ci = i.next();
			if (ci != null)
			{
				msg.addRecipient(new Address(Address.PARTICIPANT, ci.getName()));
			}
		}
	}
}
