package com.dormelio.framework.feature;

import com.dormelio.util.event.FiringFunctor;
import com.dormelio.util.event.ListenerRegistry;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Tree node that maps child names to features or sub-directories; the TreeMap keeps names sorted,
 * so paths and iterators come out in name order.
 */
public class FeatureDirectory
   extends AbstractFeature
{
   private final Map<String, Feature>                          map =
         new TreeMap<String, Feature>();
   /**
    * Listeners here are told about changes anywhere in this subtree, because every fire method
    * also calls the parent.
    */
   private final ListenerRegistry<FeaturePublicationListener>  pubListeners =
         new ListenerRegistry<FeaturePublicationListener>(throwableProxy);
   private FeatureDirectoryFactory                              factory;
   private FeatureDirectory                                    parent;

   /**
    * @param factory                    New factory
    */
   @Inject
   public void initFactory(FeatureDirectoryFactory factory)
   {
      // Set once only. makeDirectory needs it before any child directory can be created.
      if (this.factory != null)
      {
         throw new IllegalStateException("Factory already set");
      }

      this.factory = factory;
   }

   /**
    * @param parent                     New parent
    */
   void initParent(FeatureDirectory parent)
   {
      if (this.parent != null)
      {
         throw new IllegalStateException("Parent already set");
      }
      // A parent can be set only once and never to itself. Cycles through longer chains are not
      // checked.
      if (parent == this)
      {
         throw new IllegalArgumentException("Self-referential parent");
      }

      this.parent = parent;
   }

   /**
    * @return Self-relative prefix for this directory
    */
   private String getPathAsPrefix()
   {
      String prefix = getPath();
      // The trailing slash stops "/ab/x" from matching directory "/a". "/a" becomes "/a/", and a
      // path that already ends in "/" is left as it is.
      if (!prefix.endsWith("/"))
      {
         prefix += "/";
      }

      return prefix;
   }

   /**
    * @param featurePath                Full feature path
    * @return                           True if path is within this directory's
    *                                      subtree
    */
   public boolean isContainedPath(String featurePath)
   {
      if (!pathSupport.isAbsolutePath(featurePath))
      {
         throw new IllegalArgumentException("Not an absolute path");
      }
      return featurePath.startsWith(getPathAsPrefix());
   }

   /**
    * @param featurePath                Full feature path
    * @return                           True if internally referenced child path
    */
   public boolean isLocalPath(String featurePath)
   {
      if (!pathSupport.isAbsolutePath(featurePath))
      {
         throw new IllegalArgumentException("Not an absolute path");
      }

      // A path outside this subtree makes LocalPath throw, and that case reports false rather than
      // an exception.
      try
      {
         LocalPath localPath = new LocalPath(featurePath);
         // True only for a direct child: "/a/b" under "/a", not "/a/b/c".
         return localPath.subpath == null;
      }
      catch (Throwable ignored)
      {
         return false;
      }
   }

   /**
    * @param featurePath                Full feature path
    * @return                           Path relative to this directory's path
    */
   public String getSelfRelativePath(String featurePath)
   {
      if (!pathSupport.isAbsolutePath(featurePath))
      {
         throw new IllegalArgumentException("Not an absolute path");
      }
      // Example: directory "/a" and path "/a/b/c" give "b/c".
      String prefix = getPathAsPrefix();
      if (!featurePath.startsWith(prefix))
      {
         throw new IllegalArgumentException(
               "Feature rooted in another subtree: " + featurePath);
      }
      return featurePath.substring(prefix.length());
   }

   /**
    * @return                           Parent directory
    */
   public FeatureDirectory getParent()
   {
      return parent;
   }

   /**
    * @return                           True if empty
    */
   public boolean isEmpty()
   {
      synchronized (this)
      {
         return map.isEmpty();
      }
   }

   /**
    * @return                           Number of child nodes
    */
   public int getCount()
   {
      synchronized (this)
      {
         return map.size();
      }
   }

   /**
    * @return                           Array of absolute paths
    */
   public String[] getPaths()
   {
      ArrayList<String> result;
      // The list is filled under the lock, so the returned array is a snapshot that later changes
      // do not affect.
      synchronized (this)
      {
         result = new ArrayList<String>(map.size());
         for (String key : map.keySet())
         {
            result.add(pathSupport.composePath(getPath(), key));
         }
      }
      return result.toArray(new String[result.size()]);
   }

   /**
    * @return                           Iterator over all absolute child paths
    */
   public Iterator<String> pathIterator()
   {
      return new PathIterator();
   }

   /**
    * @return                           Iterator over all child Features
    */
   public Iterator<Feature> featureIterator()
   {
      synchronized (this)
      {
         return new ArrayList<Feature>(map.values()).iterator();
      }
   }

   /**
    * @param featurePath                Path to find
    * @return                           True if feature was found
    */
   public boolean hasFeature(String featurePath)
   {
      return getFeature(featurePath) != null;
   }

   /**
    * @param featurePath                Path to find
    * @return                           Found Feature or null
    */
   public Feature getFeature(String featurePath)
   {
      // featurePath maybe be absolute or relative
      LocalPath localPath = new LocalPath(featurePath);
      Feature feature;

      // Only the lookup holds this directory's lock. The recursion below runs without it, so locks
      // are never held across levels.
      synchronized (this)
      {
         feature = map.get(localPath.name);
      }

      if (localPath.subpath == null)
      {
         return feature;
      }

      // A missing intermediate directory returns null, but a leaf in the middle of the path
      // throws.
      if (feature == null)
      {
         return null;
      }

      if (!(feature instanceof FeatureDirectory))
      {
         throw new IllegalArgumentException("Invalid path '" + featurePath
               + "' at token " + localPath.name);
      }

      FeatureDirectory dir = (FeatureDirectory) feature;
      return dir.getFeature(localPath.subpath);
   }

   /**
    * @param type                       Type of feature to find
    * @param featurePath                Path to find
    * @return                           Feature coerced to type or null if not
    *                                      found
    * @throws IllegalArgumentException  If found feature is not assignable to
    *                                      type
    */
   @SuppressWarnings("unchecked")
   public <T extends Feature> T getFeatureAs(Class<T> type, String featurePath)
   {
      Feature feature = getFeature(featurePath);
      if (feature == null)
      {
         return null;
      }

      // This checks the runtime class, so a subtype of type is accepted.
      if (type.isAssignableFrom(feature.getClass()))
      {
         return (T) feature;
      }

      throw new IllegalArgumentException("Feature at " + featurePath
            + " cannot be coerced to " + type);
   }

   /**
    * @param featurePath                Path to find
    * @return                           Found FeatureDirectory or null
    * @throws IllegalArgumentException  If branch of tree invalid or leaf node
    *                                      of wrong type
    */
   public FeatureDirectory getFeatureDirectory(String featurePath)
   {
      return getFeatureAs(FeatureDirectory.class, featurePath);
   }

   /**
    * @param feature                    Feature to publish or unpublish
    * @param publish                    If true, publish; if false, unpublish
    * @return                           Previous publication state
    */
   public boolean setFeaturePublished(Feature feature, boolean publish)
   {
      // Which way to go is decided by the feature's own published flag, not by this map.
      boolean wasPublished = feature.isPublished();
      if (publish != wasPublished)
      {
         if (publish)
         {
            addFeature(feature);
         }
         else
         {
            removeFeature(feature);
         }
      }
      return wasPublished;
   }

   /**
    * @param feature                    Feature to be added
    */
   public void addFeature(Feature feature)
   {
      // Directories are created only by makeDirectory, which sets their path and parent.
      if (feature instanceof FeatureDirectory)
      {
         throw new IllegalArgumentException(
               "Cannot manually add FeatureDirectory: " + feature);
      }

      LocalPath localPath = new LocalPath(feature.getPath());

      if (localPath.subpath == null)
      {
         boolean wasPublished = false;
         synchronized (this)
         {
            Feature orig = map.get(localPath.name);
            // Re-adding the same instance is allowed and fires nothing. A different instance under
            // the same name is rejected.
            if (orig != null && orig != feature)
            {
               throw new IllegalStateException(
                     "A different feature is published as " + feature.getPath()
                           + ": " + orig);
            }
            wasPublished = (orig != null);
            map.put(localPath.name, feature);
         }
         // The flag and listeners are handled outside the lock, so listener code never runs while
         // this directory is locked.
         if (!wasPublished)
         {
            if (feature instanceof AbstractFeature)
            {
               ((AbstractFeature) feature).setPublished(true);
            }
            fireFeatureAdded(feature);
         }
         return;
      }

      // Missing intermediate directories are created on demand. The full absolute path is passed
      // down, and each level strips its own prefix.
      FeatureDirectory dir = makeDirectory(localPath.name);

      dir.addFeature(feature);
   }

   /**
    * @param featurePath                Tree branch to find or create
    * @return                           Found or created FeatureDirectory
    * @throws IllegalArgumentException  If branch of tree invalid or leaf node
    *                                      of wrong type
    */
   public FeatureDirectory addFeatureDirectory(String featurePath)
   {
      LocalPath localPath = new LocalPath(featurePath);
      // Finds or creates each level in turn. An existing leaf anywhere on the path throws.
      FeatureDirectory dir = makeDirectory(localPath.name);

      if (localPath.subpath != null)
      {
         return dir.addFeatureDirectory(localPath.subpath);
      }

      return dir;
   }

   public boolean removeFeature(Feature feature)
   {
      if (removeFeature(feature.getPath(), feature))
      {
         return true;
      }
      else
      {
         // When nothing was removed, the published flag is still cleared, so the feature ends up
         // unpublished either way.
         if (feature instanceof AbstractFeature)
         {
            ((AbstractFeature) feature).setPublished(false);
         }
         return false;
      }
   }

   /**
    * Announce the existence of a particular feature without specifying a path.
    *
    * @param feature                    Feature being announced
    */
   public void announceFeature(Feature feature)
   {
      fireFeatureAnnounced(feature);
   }

   /**
    * @param featurePath                Path to feature to remove
    * @return                           True if removed
    * @throws IllegalArgumentException  Path is not a terminal element
    */
   public boolean removeFeature(String featurePath)
   {
      return removeFeature(featurePath, null);
   }

   /**
    * @param featurePath                Path to feature to remove
    * @param orig                       Exact feature to remove
    * @return                           True if removed
    * @throws IllegalArgumentException  Path is not a terminal element or orig
    *                                      does not match published Feature
    */
   private boolean removeFeature(String featurePath, Feature orig)
   {
      LocalPath localPath = new LocalPath(featurePath);

      if (localPath.subpath == null)
      {
         Feature feature = null;
         synchronized (this)
         {
            feature = map.get(localPath.name);
            if (feature != null)
            {
               // Directories stay in place once created, even when empty.
               if (feature instanceof FeatureDirectory)
               {
                  throw new IllegalArgumentException(
                        "Cannot remove FeatureDirectory: " + feature);
               }
               // A null orig removes whatever is published at the name.
               if (orig != null && orig != feature)
               {
                  throw new IllegalArgumentException(
                        "Feature published at " + featurePath
                              + " is not Feature being removed: " + orig);
               }
               map.remove(localPath.name);
            }
         }
         // Listeners are notified only after the lock is released.
         if (feature != null)
         {
            if (feature instanceof AbstractFeature)
            {
               ((AbstractFeature) feature).setPublished(false);
            }
            fireFeatureRemoved(feature);
            return true;
         }
         return false;
      }

      Feature node = null;
      synchronized (this)
      {
         node = map.get(localPath.name);
      }
      // A missing branch means nothing to remove, so this returns false. A leaf in the middle of
      // the path throws instead.
      if (node == null)
      {
         return false;
      }

      if (!(node instanceof FeatureDirectory))
      {
         throw new IllegalArgumentException("Invalid path '" + featurePath
               + "' at token " + localPath.name);
      }

      FeatureDirectory dir = (FeatureDirectory) node;
      return dir.removeFeature(localPath.subpath, orig);
   }

   /**
    * @param l                          FeaturePublicationListener to add
    */
   public void addFeaturePublicationListener(FeaturePublicationListener l)
   {
      pubListeners.add(l);
   }

   /**
    * @param l                          FeaturePublicationListener to remove
    */
   public void removeFeaturePublicationListener(FeaturePublicationListener l)
   {
      pubListeners.remove(l);
   }

   /**
    * @param feature                    Added Feature instance
    */
   protected void fireFeatureAdded(final Feature feature)
   {
      pubListeners.fire(new FiringFunctor<FeaturePublicationListener>()
      {
         // The event is built on first use, so it is not created when there are no listeners.
         // After that, one instance is shared by all listeners at this level.
         private FeaturePublicationEvent event = null;

         public void fire(FeaturePublicationListener l)
         {
            if (event == null)
            {
               event = new FeaturePublicationEvent(feature);
            }
            l.featureAdded(event);
         }
      });

      // This level's listeners are notified first, then each ancestor in turn up to the root. Each
      // level builds its own event.
      if (parent != null)
      {
         parent.fireFeatureAdded(feature);
      }
   }

   /**
    * @param feature                    Removed Feature instance
    */
   protected void fireFeatureRemoved(final Feature feature)
   {
      pubListeners.fire(new FiringFunctor<FeaturePublicationListener>()
      {
         private FeaturePublicationEvent event = null;

         public void fire(FeaturePublicationListener l)
         {
            if (event == null)
            {
               event = new FeaturePublicationEvent(feature);
            }
            l.featureRemoved(event);
         }
      });

      if (parent != null)
      {
         parent.fireFeatureRemoved(feature);
      }
   }

   /**
    * This follows the same pattern as added and removed: listeners here are notified first, then
    * ancestors.
    */
   protected void fireFeatureAnnounced(final Feature feature)
   {
      pubListeners.fire(new FiringFunctor<FeaturePublicationListener>()
      {
         private FeaturePublicationEvent event = null;

         public void fire(FeaturePublicationListener l)
         {
            if (event == null)
            {
               event = new FeaturePublicationEvent(feature);
            }
            l.featureAnnounced(event);
         }
      });

      if (parent != null)
      {
         parent.fireFeatureAnnounced(feature);
      }
   }

   /**
    * @param nodeName                   Name of node to find or create
    * @return                           Found or created FeatureDirectory
    * @throws IllegalArgumentException  If leaf found at nodeName
    */
   private synchronized FeatureDirectory makeDirectory(String nodeName)
   {
      Feature node = map.get(nodeName);
      if (node != null)
      {
         if (!(node instanceof FeatureDirectory))
         {
            String featurePath = pathSupport.composePath(getPath(), nodeName);
            throw new IllegalArgumentException(
                  "Path '" + featurePath + "' includes leaf node at "
                        + nodeName);
         }
         return (FeatureDirectory) node;
      }

      String dirPath = pathSupport.composePath(getPath(), nodeName);
      // The factory ignores the path. The path and parent must be set here before the directory is
      // stored.
      FeatureDirectory dir = factory.create(dirPath);
      dir.initPath(dirPath);
      dir.initParent(this);
      // Directories are marked published and stored without firing featureAdded.
      dir.setPublished(true);
      map.put(nodeName, dir);
      return dir;
   }

   /**
    * Iterator implementation that iterates over absolute paths.
    */
   private class PathIterator
      implements Iterator<String>
   {
      private Iterator<String>      keyIterator;

      private PathIterator()
      {
         // This iterates a copy of the key set taken under the lock.
         synchronized (FeatureDirectory.this)
         {
            keyIterator = new ArrayList<String>(map.keySet()).iterator();
         }
      }

      @Override
      public boolean hasNext()
      {
         return keyIterator.hasNext();
      }

      @Override
      public String next()
      {
         // The path is composed from this directory's current path each time next is called.
         return pathSupport.composePath(getPath(), keyIterator.next());
      }

      @Override
      public void remove()
      {
         throw new UnsupportedOperationException();
      }
   }

   /**
    * Object that interprets a path relative to the path of this directory.
    */
   private class LocalPath
   {
      private String name;
      private String subpath;

      private LocalPath(String featurePath)
      {
         name = null;
         subpath = null;

         // validatePath throws on an invalid path. An absolute path outside this subtree also
         // throws, inside getSelfRelativePath.
         pathSupport.validatePath(featurePath); // throws exception if not valid
         String relPath = featurePath;

         // If this is an absolute path, strip the base path.
         if (pathSupport.isAbsolutePath(featurePath))
         {
            relPath = getSelfRelativePath(featurePath);
         }

         // The path is now relative so split into pieces.
         String[] tokens = relPath.split(Pattern.quote("/"), 2);
         name = tokens[0];
         subpath = (tokens.length == 1 ? null : tokens[1]);
      }
   }
}
