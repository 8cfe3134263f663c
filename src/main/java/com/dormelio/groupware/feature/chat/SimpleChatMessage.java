/*
 * Carries one chat message: the constructor sets the sender, a short address, the recipient list,
 * the text, the timestamp and two flags, and no method changes a field afterwards, so the getters
 * only read back what was passed in.
 */
package com.dormelio.groupware.feature.chat;

import java.util.Date;
import java.util.List;

public class SimpleChatMessage {

	private String sender;
	private short jinxAddress;
	private List<String>recipients;
	private String text;
	private Date timestamp;
	private boolean announcement = false;
	private boolean moderatorsMessage = false;

	public SimpleChatMessage(String sender, short address, List<String>recipients, String text, Date timestamp, boolean isAnnouncement, boolean isModeratorsMessage){
		this.sender = sender;
		this.jinxAddress = address;
		// The list reference is kept as given, so later changes the caller makes to that list show
		// up through getRecipients.
		this.recipients = recipients;
		this.text = text;
		this.timestamp = timestamp;
		this.announcement = isAnnouncement;
		this.moderatorsMessage = isModeratorsMessage;
	}

	public String getSender(){
		return sender;
	}

	public List<String> getRecipients(){
		return recipients;
	}

	public String getText(){
		return text;
	}

	public Date getTimestamp(){
		return timestamp;
	}

	public boolean isAnnouncement(){
		return announcement;
	}

	public boolean isModeratorsMessage(){
		return moderatorsMessage;
	}

	public short getJinxAddress(){
		return jinxAddress;
	}

	/**
	 * Prints every field except the short address.
	 */
	public String toString(){
		return "SimpleChatMessage [sender=" + sender + ", recipients=" + recipients + ", text=" + text + ", timestamp=" + timestamp + ", announcement=" + announcement + ", moderatorsMessage=" + moderatorsMessage + "]";
	}

}
