package com.dormelio.framework.feature;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

@Singleton
public class FeatureDirectoryFactory
{
   private Provider<FeatureDirectory>              provider;

   /**
    * This must be injected before create is called.
    */
   @Inject
   public void initFeatureDirectoryProvider(Provider<FeatureDirectory> provider)
   {
      this.provider = provider;
   }

   /**
    * @param path                       Absolute path of directory to create
    * @return                           New FeatureDirectory instance.
    *
    * @note                             The path argument is not used here; it
    *                                      only documents the origin of the
    *                                      otherwise generic directory instance.
    *                                      The path is set afterwards through
    *                                      FeatureDirectory#initPath.
    */
   @SuppressWarnings("unused")
   public FeatureDirectory create(String path)
   {
      return provider.get();
   }
}
