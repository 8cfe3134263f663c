package com.dormelio.framework.feature;

/**
 * All four callbacks share one event type. Whole-list events built with the single-argument
 * constructor carry a null element and index -1, so check before using them.
 */
public interface ListElementChangeListener
{
    /**
     * Listener method receiving notification that an element has been added.
     * The element is passed untyped through the event.
     *
     * @param event the event indicating the element change
     */
    void elementAdded(ListElementChangeEvent event);

    /**
     * Listener method receiving notification that an element has been
     * removed.  The element is passed untyped through the event.
     *
     * @param event the event indicating the element change
     */
    void elementRemoved(ListElementChangeEvent event);

    /**
     * Listener method receiving notification that the entire list has been
     * cleared.
     *
     * @param event the event indicating that the list has been cleared
     */
    void allElementsCleared(ListElementChangeEvent event);

    /**
     * Listener method receiving notification that a batch change to the
     * list has occurred.
     *
     * @param event the event indicating that the list has changed in some
     *              indefinite manner
     */
    void elementsBatchUpdated(ListElementChangeEvent event);
}
