package com.dormelio.groupware.chat.module;

import com.dormelio.classroom.client.messaging.ModulePublisherInfo;
import com.dormelio.engine.command.SendChatMessageCommand;
import com.dormelio.util.I18n;
import com.google.inject.AbstractModule;

/**
 * This class provides bindings for the Guice dependency injection framework.
 * The Chat module provides bindings for I18n, ChatTerminalListener,
 * ModulePublisherInfo and SendChatMessageCommand.
 * <p>
 * The ChatTerminalListener is bound to the {@link ChatModule} object.
 * The {@link ChatTerminal} needs a listener that can handle incoming messages, and the
 * {@link ChatModule} is interested in those same messages. The SendChatMessageCommand is
 * bound to {@link SendChatMessageCmd}.
 */
public class ChatGuiceBindings extends AbstractModule
{
    private I18n i18n;
    
    public ChatGuiceBindings()
    {
        // One I18n is created here and bound as an instance, so every injection receives this same
        // object.
        i18n = I18n.create(this);
    }
    
    @Override
    protected void configure()
    {
        bind(I18n.class).toInstance(i18n);
        // Both interfaces resolve to ChatModule. Whether they share one object depends on how
        // ChatModule is scoped.
        bind(ChatTerminalListener.class).to(ChatModule.class);
        bind(ModulePublisherInfo.class).to(ChatModule.class);
        bind(SendChatMessageCommand.class).to(SendChatMessageCmd.class);
    }
}
