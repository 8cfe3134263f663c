package com.dormelio.groupware.chat;

import com.dormelio.jinx.ClientInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A chat message: its sender, text, recipients and the time it arrived; an announcement is shown
 * to its recipients in a popup.
 */
public class Chat
{
	private ClientInfo from;
	private String text;
	private boolean announcement;
	private final List<Address> recipients = new ArrayList<Address>();
	private Date timestamp;

	/**
	 * Sets the sender.
	 */
	public void setFrom(ClientInfo from)
	{
		this.from = from;
	}

	/**
	 * Returns the sender, or null if the sender has left.
	 */
	public ClientInfo getOriginator()
	{
		return from;
	}

	/**
	 * Tells whether the local client sent the message.
	 */
	public boolean isFromMe()
	{
		return from != null && from.isMe();
	}

	/**
	 * Sets the text.
	 */
	public void setText(String text)
	{
		this.text = text;
	}

	/**
	 * Returns the text.
	 */
	public String getText()
	{
		return text;
	}

	/**
	 * Sets whether the message is an announcement.
	 */
	public void setAnnouncement(boolean announcement)
	{
		this.announcement = announcement;
	}

	/**
	 * Tells whether the message is an announcement.
	 */
	public boolean isAnnouncement()
	{
		return announcement;
	}

	/**
	 * Adds a recipient.
	 */
	public void addRecipient(Address to)
	{
		recipients.add(to);
	}

	/**
	 * Adds a client who gets a blind copy.
	 */
	public void addBCC(ClientInfo ci)
	{
		recipients.add(new Address(Address.BCC, ci.getName()));
	}

	/**
	 * Returns the recipients (the list itself).
	 */
	public List<Address> getRecipients()
	{
		return recipients;
	}

	/**
	 * Tells whether the message goes to chosen participants only, not to a whole room.
	 */
	public boolean isPrivate()
	{
		for (Address a : recipients)
		{
			if (a.getType() == Address.GROUP || a.getType() == Address.EVERYBODY)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Sets the time of the message.
	 */
	public void setTimestamp(Date timestamp)
	{
		this.timestamp = timestamp;
	}

	/**
	 * Returns the time of the message, or null.
	 */
	public Date getTimestamp()
	{
		return timestamp;
	}
}
