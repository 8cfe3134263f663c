package com.dormelio.groupware.chat.module;

import com.dormelio.groupware.chat.Chat;

import java.util.Date;

/*
 * Lets a listener know about messages and other events that the terminal
 * receives.
 */
public interface ChatTerminalListener
{
    /** Inform the listener that the "Welcome" message has been received. */
    public void welcome(Date date);

    /** Inform the listener that the "Goodbye" event has been received. */
    public void goodbye(Date date);

    /** Inform the listener that a new message has been recieved. */
    public void messageRecieved(Chat msg);

    /** Inform the listener that the connection status has been changed. */
    public void connectionChanged(boolean connected);
}
