package com.dormelio.groupware.whiteboard.module;

import com.dormelio.engine.command.AbstractCommand;
import com.dormelio.groupware.whiteboard.conference.GroupManager;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.util.log.LogSupport;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Abstract superclass for whiteboard command objects.
 */
public abstract class AbstractWhiteboardCommand 
   extends AbstractCommand
{
   /** Parent/child separator (in commands) for group/room concept */
   public static final String PARENT_CHILD_SEPARATOR = ":";

   
   @Inject private WhiteboardModule whiteboardModule;
   
   /**
    * Gets the whiteboard bean of the whiteboard module.
    *
    * @return the whiteboard bean, or null if there is no module.
    */
   protected WhiteboardBean getWhiteboardBean() 
   {
      return (whiteboardModule == null) ? null : whiteboardModule.getWhiteboardBean();
   }
   
   /**
    * This method will locate the target screen for the specified search criteria. If
    * rootSearch is true, this method will traverse the public screen arena. If it is false,
    * this method will traverse the group of the main group's current screen.
    * 
    * @param screenKey
    * @param rootSearch
    * @param searchChildren
    * @return the screen found, the main group's current screen if no key was given,
    *         or null
    */
   public ScreenModel findScreenInMainGroup(String screenKey, boolean rootSearch, 
      boolean searchChildren)
   {
      // Get the bean and the current screen
      ScreenModel currentScreen = null;
      // Assumes a whiteboard module is present; the bean is used below without a null check.
      WhiteboardBean bean = getWhiteboardBean();      
      
      // Get Main group and basic info
      GroupManager.GroupInfo grp = bean.getContext().getGroupManager().getGroupInfo(
         GroupManager.MAIN_GROUP_ID);
      // Any failure in this lookup leaves currentScreen null. A non-root keyed search then has no
      // parent and returns null, and an empty key returns null too.
      try {
         currentScreen = (ScreenModel) bean.getContext().getObjectManager().
            getObjectFromMap(grp.getScreenUID()); 
      }
      catch (Exception ex) {
      }
      
      // If we have a valid request, go for it
      if (screenKey != null && screenKey.length() != 0) {
         Object o = null;
         if (rootSearch) {
            o = bean.getContext().getDataModel().getPublicScreens();
         }
         else {
            if (currentScreen != null) {
               o = currentScreen.getScreenParent();
            }
         }
         // A null o makes findScreen return null.
         return findScreen(screenKey, null, (ScreenModel) o, searchChildren);
      }
      
      return currentScreen;
   }
   
   /**
    * This method will find the screen by key. It will search, starting at the current
    * screen, the group chosen by rootSearch.
    * @param screenKey
    * @param rootSearch 
    * @param searchChildren
    * @return the screen found, the current screen if no key was given, or null
    */
   public ScreenModel findScreenInCurrentGroup(String screenKey, boolean rootSearch, 
      boolean searchChildren)
   {
      // Get the bean and the current screen
      WhiteboardBean bean = getWhiteboardBean();
      ScreenModel currentScreen = bean.getContext().getController().getScreen();
      
      // If we have a valid request, go for it
      if (screenKey != null && screenKey.length() != 0) {
         
         // Pick the screen whose children are searched
         ScreenModel rootScreen;
         if (rootSearch) {
            rootScreen = currentScreen.getRoot();
         }
         else {
            rootScreen = currentScreen.getScreenParent();
         }
         
         // Go navigate to target
         return findScreen(screenKey, currentScreen, rootScreen, searchChildren);
      }
      
      return currentScreen;
   }
   
   
   /**
    * Tries each tokenization of the key in turn, and the first one that resolves to a screen wins.
    * Each token is looked up among the screens found for the previous token. Any
    * NullPointerException is logged and the method returns null.
    */
   private ScreenModel findScreen(String screenKey, ScreenModel fromScreen, 
      ScreenModel rootScreen, boolean searchChildren)
   {
      if (rootScreen == null) {
         return null;
      }
      
      try {
         ScreenModel scr;
         boolean recursive;
         ScreenModel topScreen = rootScreen;
         
         // We will now get the possibilities for this screen key
         ArrayList<ArrayList<String>> possibilities = getTokenPossibilities(screenKey);
         for (int i = 0; i < possibilities.size(); i++) {
            
            // For each possibility, transform into the levels involved
            ArrayList<String> toks = possibilities.get(i);
            rootScreen = topScreen;
            
            // Only a single-level key searches sub-screens recursively
            recursive = searchChildren;
            // A key split into several levels is matched one level at a time, with each level
            // searched only among direct children.
            if (toks.size() != 1) {
               recursive = false;
            }
            scr = null;
            String key = null;
            for (Iterator<String> it = toks.iterator(); it.hasNext();) {
               key = it.next();
               scr = findScreenByName(rootScreen, fromScreen, key, recursive);
               if (scr == null) {
                  // Names take precedence over positions. A token is read as a 1-based index only
                  // when no screen has that name, so "3" becomes index 2.
                  int index = 0;
                  try {
                     index = Integer.parseInt(key);
                     index--;
                     scr = findScreenByIndex(rootScreen, index, recursive);
                  }
                  catch (NumberFormatException nfe) {
                     scr = null;
                  }
               }
               rootScreen = scr;
            }
            
            // If we have a screen, we should return it
            if (scr != null) {
               return scr;
            }
         }
         
         return null;
      }
      catch (NullPointerException npe) {
         LogSupport.message(this, "findScreenInCurrentGroup", 
            "Caught null pointer exception, returning null from this method");
         return null;
      }      
   }
   
   // This method will run through the key and get all possible 
   // tokeniziations
   private ArrayList<ArrayList<String>> getTokenPossibilities(String key)
   {
      // The whole key is always the first possibility, so screen names that contain the separator
      // can still match. The split tokens come second: "Topic:2" gives [["Topic:2"], ["Topic",
      // "2"]]. A key made only of separators gives an empty list.
      StringTokenizer toks = new StringTokenizer(key, PARENT_CHILD_SEPARATOR);
      if (toks == null || toks.countTokens() == 0) {
         return new ArrayList<ArrayList<String>>(0);
      }

      // We have something. The first will be a list of all delimiters used in name
      ArrayList<ArrayList<String>> container = new ArrayList<ArrayList<String>>();
      ArrayList<String> allDelimitersInName = new ArrayList<String>(1);
      allDelimitersInName.add(key);
      container.add(allDelimitersInName);
      
      int tokenCount = toks.countTokens();
      if (tokenCount == 1) {
         return container;
      }
      
      // Otherwise, we have some tokens. Use each token as a delimiter
      ArrayList allDelimitersAsDelimiters = new ArrayList(tokenCount);
      while (toks.hasMoreElements()) {
         allDelimitersAsDelimiters.add(toks.nextToken());
      }
      container.add(allDelimitersAsDelimiters);
      
      return container;
   }
   
   /**
    * The search is case-insensitive and starts at from's position among the parent's children,
    * then wraps around to the beginning. A match after the current screen therefore wins over an
    * earlier one. Each child's subtree is searched before that child's later siblings, and entries
    * that are not ScreenModels are skipped.
    */
   private static ScreenModel findScreenByName(ScreenModel parent,
      ScreenModel from, String screenName, boolean searchChildren)
   {
      int start = 0;
      if (from != null) {
         for (int i = 0; i < parent.getScreenCount(); i++) {
            if (parent.getScreenAt(i) == from) {
               start = i;
               break;
            }
         }
      }
      for (int i = start; i < parent.getScreenCount(); i++) {
         if (parent.getScreenAt(i) instanceof ScreenModel) {
            ScreenModel scr = parent.getScreenAt(i);
            if (scr.getScreenName().equalsIgnoreCase(screenName)) {
               return scr;
            }
            else if (searchChildren) {
               scr = findScreenByName(scr, from, screenName, searchChildren);
               if (scr != null) {
                  return scr;
               }
            }
         }
      }
      if (start != 0) {
         for (int i = 0; i < start; i++) {
            if (parent.getScreenAt(i) instanceof ScreenModel) {
               ScreenModel scr = parent.getScreenAt(i);
               if (scr.getScreenName().equalsIgnoreCase(screenName)) {
                  return scr;
               }
               else if (searchChildren) {
                  scr = findScreenByName(scr, from, screenName, searchChildren);
                  if (scr != null) {
                     return scr;
                  }
               }
            }
         }
      }
      return null;
   }
   
   /**
    * screenIndex is 0-based here. In the flat case screens are counted depth-first, parent before
    * children. For children A (with A1, A2) and B: 0 gives A, 1 gives A1, 2 gives A2, 3 gives B.
    */
   private static ScreenModel findScreenByIndex(ScreenModel parent, 
      int screenIndex, boolean searchChildren) 
   {
      if (searchChildren) {
         // Count through the flattened screen tree
         return findScreenByFlatIndex(parent, new FindData(screenIndex)).screen;
      }
      
      if (screenIndex >= 0 && screenIndex < parent.getScreenCount()) {
         return parent.getScreenAt(screenIndex);
      }
      return null;
   }
   
   private static FindData findScreenByFlatIndex(ScreenModel parent, FindData data)
   {
      for (int i = 0; i < parent.getScreenCount(); i++) {
         if (parent.getScreenAt(i) instanceof ScreenModel) {
            ScreenModel scr = parent.getScreenAt(i);
            // A negative index also selects the first screen.
            if (data.index <= 0) {
               data.screen = scr; 
               return data;
            }
            data.index--;
            // Do not try to recurse through scr if scr had no children
            if( scr.getScreenCount() != 0)
            {
            	// data is shared through the recursion. Its index keeps counting down inside the
            	// subtree, and a non-null screen signals that the search should stop.
            	data = findScreenByFlatIndex(scr, data);
            	if (data.screen != null) {
                   return data;
            	}
            }
         }
      }
      // screen stays null when the index exceeds the number of screens.
      return data;
   }
   
   /**
    * A mutable countdown and its result, shared across the recursive flat-index search.
    */
   private static class FindData
   {
      public int index;
      public ScreenModel screen;
      
      public FindData(int index)
      {
         this.index = index;
      }
   }
}
