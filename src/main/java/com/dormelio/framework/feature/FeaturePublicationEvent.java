package com.dormelio.framework.feature;

/**
 * Carries only its source feature and is delivered through FeaturePublicationListener.
 */
public class FeaturePublicationEvent
        extends FeatureEvent
{

    /**
     * Constructs a new <code>FeaturePublicationEvent</code>.
     *
     * @param source the {@link Feature} producing the event
     */
    public FeaturePublicationEvent(Feature source)
    {
        super(source);
    }
}
