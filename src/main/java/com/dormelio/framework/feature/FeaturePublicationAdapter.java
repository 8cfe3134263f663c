package com.dormelio.framework.feature;

/**
 * Simple adapter that implements all feature publication listener interface
 * methods as no-ops.  Concrete subclasses should override only the methods
 * they require.
 */
public class FeaturePublicationAdapter
    implements FeaturePublicationListener
{
    /**
     * Handles a feature added event; does nothing by default.
     * {@inheritDoc}
     */
    @Override
    public void featureAdded(FeaturePublicationEvent event)
    {
    }

    /**
     * Handles a feature removed event; does nothing by default.
     * {@inheritDoc}
     */
    @Override
    public void featureRemoved(FeaturePublicationEvent event)
    {
    }

    /** {@inheritDoc} */
    @Override
    public void featureAnnounced(FeaturePublicationEvent event)
    {
    }
}
