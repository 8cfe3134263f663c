/*
 * Returns a new Chat from its no-argument constructor on each call.
 */
package com.dormelio.groupware.chat.module;

import com.dormelio.groupware.chat.Chat;

/**
 * Produces chat messages.
 */
public class ChatFactory
{
    public Chat makeChat()
    {
        return new Chat();
    }
}
