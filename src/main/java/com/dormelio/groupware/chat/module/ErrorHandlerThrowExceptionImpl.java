package com.dormelio.groupware.chat.module;

/**
 * Implementation that doesn't use a GUI at all, and always throws an exception.
 */
public class ErrorHandlerThrowExceptionImpl implements ErrorHandler
{
    /**
     * This is an inner class, so each instance holds a reference to its handler.
     */
    @SuppressWarnings("serial")
    public class ChatModuleException extends RuntimeException
    {
        public ChatModuleException(String s)
        {
            super(s);
        }
    }

    @Override
    public void reportError(String msg, String title)
    {
        // This never returns normally. The exception is unchecked, so callers such as
        // ChatTerminal.send pass it on instead of returning false.
        throw new ChatModuleException("Title: " + title + " Message: " + msg); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
