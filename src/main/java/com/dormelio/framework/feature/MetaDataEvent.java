package com.dormelio.framework.feature;

/**
 * {@code MetaDataEvent} represents a notification event for object meta data
 * property changes.
 *
 */
public class MetaDataEvent extends FeatureEvent {

    /**
     * These fields are assigned only in the constructor and the class has no setters, so an
     * event's values stay fixed once it is created.
     */
    private String id;
    private Object oldValue;
    private Object newValue;

    /**
     * Creates a <code>MetaDataEvent</code> for a specific meta data change
     * of a specific feature.
     *
     * @param feature   the notification source
     * @param id        the type of meta data change
     * @param oldValue  the old property value
     * @param newValue  the new property value
     */
    public MetaDataEvent(Feature feature, String id, Object oldValue, Object newValue) {
        super(feature);
        // No argument is checked, so the id and either value may be null, and callers of the
        // getters must allow for that.
        this.id = id;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    /**
     * Returns the id of the event signifying the type of meta data change has
     * occurred.
     *
     * @return the ID of the meta data change
     */
    public String getID() {
        return id;
    }

    /**
     * Returns the old value of an object's meta data property.
     *
     * @return the old property value
     */
    public Object getOldValue() {
        return oldValue;
    }

    /**
     * Returns the new value of an object's meta data property.
     *
     * @return the new property value
     */
    public Object getNewValue() {
        return newValue;
    }

    /**
     * Returns a string representation of the event.
     *
     * @return a string representing this event
     */
    @Override
    public String toString() {
        // String concatenation renders a null id or value as "null", so this does not throw on
        // null fields.
        return "MetaDataEvent[" + "source=" + getSource() + ",id=" + id +
                ",old=" + oldValue + ",new=" + newValue + "]";
    }
}
