/*
 * Wraps the static ChannelDataEvent.getInstance in an instance method, letting ChatTerminal
 * receive this factory by injection.
 */
package com.dormelio.groupware.chat.module;

import com.dormelio.jinx.ChannelDataEvent;

/**
 * Abstract creation of {@link ChannelDataEvent} objects.
 */
public class ChannelDataEventFactory
{
    public ChannelDataEvent getInstance(ChatTerminal chatTerminal, short broadcastOthers, byte directMessage)
    {
        return ChannelDataEvent.getInstance(chatTerminal, broadcastOthers, directMessage);
    }
}
