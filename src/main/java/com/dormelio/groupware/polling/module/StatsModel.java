/*
 * Keeps a tally of responses among the visible members of the user's own group, as a map from
 * response character to vote count, and pushes copies of it to registered PollingStatsListeners. A
 * "pollingValue" change on any client, a new listener, or requestStatsUpdate each trigger a full
 * rebuild. A rebuild clears the map, primes every option of the current polling type with zero,
 * and then counts each visible member's response, with ' ' standing for no response. A single
 * static lock guards the map, and listeners receive copies taken under it. setup is called after
 * injection, and cleanup removes listeners and drops the registry.
 */
package com.dormelio.groupware.polling.module;

import com.dormelio.groupware.polling.PollingProtocol;
import com.dormelio.jinx.ClientGroup;
import com.dormelio.jinx.ClientGroupListener;
import com.dormelio.jinx.ClientInfo;
import com.dormelio.jinx.provider.ClientProvider;
import com.dormelio.util.event.FiringFunctor;
import com.dormelio.util.event.ListenerRegistry;
import com.dormelio.util.log.Logger;
import com.google.inject.Inject;

import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * This class listens for changes in the client list and repopulates a data
 * structure that reflects the breakdown of responses. Clients can use this
 * class to generate simple histograms, by registering to receive updates when
 * the histogram changes.
 * 
 * 
 */
public class StatsModel
{

   /**
    * Static, so one lock is shared by every StatsModel instance.
    */
   private final static Object lock = new Object();
   /**
    * Insertion order is kept: primed options come first, in the order the polling type supplies
    * them, and any other response such as ' ' is appended in the order first counted.
    */
   private Map<Character, Integer> currentResults = new LinkedHashMap<Character, Integer>();
   private ClientProvider clientProvider = null;
   private PropertyChangeListener modeListener = null;
   private PropertyChangeListener responseChangeListener = null;
   private PropertyChangeListener chairListener = null;
   private PollTypeFactory factory = null;
   private ListenerRegistry<PollingStatsListener> registry = null;
   private Logger log = null;
   private ClientGroupListener clientGroupListener = null;
   
   
   @Inject
   public void initPollTypeFactory (PollTypeFactory f) {
      this.factory = f;
   }
   
   
   @Inject
   public void initClientProvider (ClientProvider cp) {
      this.clientProvider = cp;
   }
   
   
   @Inject
   public void initListenerRegistry (ListenerRegistry<PollingStatsListener> lr) {
      this.registry = lr;
   }
   
   
   @Inject
   public void initLogger(Logger l) {
      this.log = l;
   }
   
   
   public void setup() {
      registerListeners();
   }
   
   
   public void cleanup() {
      
      deRegisterListeners();
   }
   
   
   public void addPollingStatsListener (PollingStatsListener listener) {
      
      this.registry.add(listener);
      // Adding a listener forces a full rebuild, which notifies every registered listener, not
      // just the new one.
      handleStatsChange();
   }
   
   /**
    * @return true if no answered response has any votes in the model.
    */
   public boolean isEmpty() {
      //Unanswered votes are not counted, so the blank response is skipped.
      synchronized(lock) {
         // Example: {' '=3, A=0, B=0} gives true and {A=1, B=0} gives false; an empty map also
         // gives true.
         Set<Character> responses = this.currentResults.keySet();
         for (Character c : responses) {
            if (c == ' ') {
               continue;
            }
            if (this.currentResults.get(c) != 0) {
               return false;
            }
         }
         return true;
      }
   }
   
   
   
   
   private void registerListeners() {
      
      registerResponseChangeListener();
   }
   
   
   private void deRegisterListeners() {
      
      clientProvider.get().getClientList().removeClientPropertyChangeListener(responseChangeListener);
      clientProvider.get().getClientList().removeGroupPropertyChangeListener("pollingMode", modeListener);
      clientProvider.get().getClientList().removePropertyChangeListener("chair", chairListener);
      clientProvider.get().removeClientGroupListener(clientGroupListener);
      
      // Once the registry is dropped, later rebuilds and listener additions have nothing to
      // notify, so cleanup is the last call on an instance.
      this.registry = null;
   }
   
   
   
   private void registerResponseChangeListener () {
      
       this.responseChangeListener = new PropertyChangeListener () {
          public void propertyChange (PropertyChangeEvent evt) {
             // The changed client is used only to reach its client list and group; the whole tally
             // is rebuilt, not just this client's vote.
             ClientInfo ci = (ClientInfo)evt.getSource();
             handleStatsChange(ci);
          }
       };
       this.clientProvider.get().getClientList().addClientPropertyChangeListener("pollingValue", this.responseChangeListener);
   }

   
   private void updateListeners() {
      
      this.registry.fire(new FiringFunctor<PollingStatsListener>() {
         public void fire(PollingStatsListener listener) {
            Map<Character, Integer> newResults;
            // Each listener gets its own copy, taken under the lock, so it can keep or change the
            // map without touching the tally. The listener itself is called outside the lock.
            synchronized (lock) {
               newResults = new LinkedHashMap<Character, Integer>(currentResults);
            }
            listener.resultsUpdate(newResults);
         }
      });
   }
   
   
   public void requestStatsUpdate() {
      
      handleStatsChange();
   }
   
   
   private void handleStatsChange () {
      
      try {
         ClientGroup grp = this.clientProvider.get().getClientList().getMyGroup();
         handleStatsChange(grp);
      } catch (Exception e) {
         // If the group lookup throws, no rebuild happens and listeners are not notified.
         e.printStackTrace();
      }
   }
   
   
   private void handleStatsChange (ClientInfo ci) {
      
      try {
         handleStatsChange(ci.getClientList().getMyGroup());
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
   
   
   private void handleStatsChange (ClientGroup grp) {
      
      synchronized (lock) {
         // Clearing and recounting happen in one hold of the lock, so a copy never sees a
         // half-built map; the nested synchronized blocks in those methods re-enter the same lock.
         clearResults();
         repopulate();
      }
      if (PollingProtocol.DEBUG.show()) {
         dumpCurrentResultsToLog();
      }
      updateListeners();
   }
   
   
   private void dumpCurrentResultsToLog() {
      
      synchronized (currentResults) {
         Set<Character> keys = this.currentResults.keySet();
         for (Character c : keys) {
            this.log.message(c +"-->"+this.currentResults.get(c));
         }
      }
   }
   
   
   
   /**
    * This method should be derived from the members of my group.  In other
    * words, only look at clients that are in my group and repopulate the data
    * structure with the latest vote totals.
    */
   protected void repopulate() {

      synchronized (lock) {

         try {
            ClientGroup grp = this.clientProvider.get().getClientList().getMyGroup();
            // With no group the map keeps only its primed zero counts, and listeners are still
            // notified with those.
            if (grp == null) {
               if (PollingProtocol.DEBUG.show()) {
                  log.message("unable to get \"my\" group from the client list at this time");
               }
               return;
            }
            ClientInfo[] members = grp.getMembers();
            for (ClientInfo info : members) {
               // Invisible members are skipped entirely, not counted as blank.
               if (info.isVisible()) {
                  //then this vote should be considered
                  Character response = info.getProperty("pollingValue", ' ');
                  // Example: primed {A=0, B=0} and visible members answering A, A and nothing give
                  // {A=2, B=0, ' '=1}.
                  Integer count = currentResults.get(response);
                  if (count == null) {
                     count = 1;
                  } else {
                     int currentCount = count;
                     count = currentCount + 1;
                  }
                  currentResults.put(response, count);
               }
            }

         } catch (Exception e) {
            // this is fine, just means that the client list may not be
            // available yet.
            if (PollingProtocol.DEBUG.show()) {
               log.message("Problem occurred attempting to repopulate the StatsModel.  No action required: "
                  +e.getMessage());
               e.printStackTrace();
            }
         }
      }
   }
   
   
   protected void clearResults() {
      
      synchronized (lock) {
         this.currentResults.clear();
         // Priming keeps every option present with zero, so unvoted options still appear in a
         // histogram.
         primeResults();
      }
   }
   
   
   private void primeResults() {
      
      synchronized (lock) {
         PollingTypeAdapter currentType = factory.getCurrentPollingType();
         // With no current polling type the map starts empty and holds only the responses actually
         // counted.
         if (currentType == null) {
            return;
         }
         Map<Character, Image> options = currentType.getResponseOptions();
         Set<Character> keys = options.keySet();
         for (Character chari : keys) {
            this.currentResults.put(chari, 0);
         }
      }
   }
   
   
   
   


}
