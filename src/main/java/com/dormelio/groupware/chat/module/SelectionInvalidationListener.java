package com.dormelio.groupware.chat.module;

/**
 * Listener interface for invalidation changes.  To listen to
 * property cahnges, use PropertyChangeListener.
 */
public interface SelectionInvalidationListener
{
    /**
     * Notification that a selection has been "invalidated" because at least
     * one of the underlying sources for information has changed.
     *
     * @param e the SelectionInvalidationEvent to consider.
     */
    public void selectionInvalidated(SelectionInvalidationEvent e);
}
