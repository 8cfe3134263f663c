package com.dormelio.classroom.client;

import com.dormelio.classroom.client.messaging.ExtraInfo;
import com.dormelio.classroom.client.messaging.MessagePublisher;
import com.dormelio.classroom.client.messaging.MessageRouter;
import com.dormelio.classroom.client.messaging.MessageType;
import com.dormelio.util.SwingRunnerSupport;

import java.awt.Color;
import java.awt.Font;
import java.text.DateFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * The main window's status line: it shows the last message the program's router passed on, as its
 * type's format says.
 */
public class MessageStatusLine extends JLabel implements MessageRouter.Listener
{
	/**
	 * Creates the line, empty.
	 */
	public MessageStatusLine()
	{
		super(" ");
		setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
	}

	/**
	 * Shows a message: with the time and header first, in bold, in the colour of important
	 * messages, as its type's format says.
	 */
	@Override
	public void messageRouted(MessagePublisher from, String text, ExtraInfo extra, MessageType type, long timestamp,
			boolean fromMe)
	{
		int format = type.getFormat();
		StringBuilder line = new StringBuilder();
		if ((format & MessageType.HEADER) != 0)
		{
			if (timestamp != 0)
			{
				line.append('[').append(DateFormat.getTimeInstance(DateFormat.SHORT).format(timestamp)).append("] ");
			}
			if (extra != null && extra.getHeader() != null)
			{
				line.append(extra.getHeader()).append(": ");
			}
		}
		line.append(text);
		SwingRunnerSupport.invokeLater(() ->
		{
			setText(line.toString());
			setFont(getFont().deriveFont((format & MessageType.BOLD) != 0 ? Font.BOLD : Font.PLAIN));
			setForeground((format & MessageType.IMPORTANT) != 0 ? Color.RED.darker() : UIManager.getColor("Label.foreground"));
		});
	}
}
