/*
 * Abstract event whose source is a Feature, giving typed access to it and a readable string form.
 */
package com.dormelio.framework.feature;

import java.util.EventObject;

public abstract class FeatureEvent
   extends EventObject
{

   protected FeatureEvent(Feature source)
   {
      super(source);
   }

   public Feature getSourceFeature()
   {
      // This cast cannot fail, since the only constructor accepts a Feature as source.
      return (Feature) super.getSource();
   }

   public String toString()
   {
      return "FeatureEvent[source=" + getSource() + "]";
   }
}
