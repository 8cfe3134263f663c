package com.dormelio.framework.feature;

/**
 * FeaturePublicationAdapter implements all three methods as no-ops, for listeners that need only
 * some of them.
 */
public interface FeaturePublicationListener
{
    /** Fired when a feature is added.
     * @param event the publication event
     */
    void featureAdded(FeaturePublicationEvent event);
    /**
     * Fired when a feature is removed.
     * @param event the publication event
     */
    void featureRemoved(FeaturePublicationEvent event);

    /**
     * Fired when a feature is announced.
     * @param event the publication event
     */
    void featureAnnounced(FeaturePublicationEvent event);
}
