/*
 * Mirrors each client's "pollingValue" property into the session as the "PollingAnnotation"
 * annotation, keyed by client address, so that responses can be shown against clients. The init
 * methods must run before setup, which registers the annotation and then two client-list
 * listeners: one for per-client value changes and one for group "pollingVisible" changes. A value
 * change is copied only when the model says polling is visible, or the local user is chair, or the
 * session is a playback. A visibility change in the user's own group rewrites every member's
 * annotation at once. cleanup undoes what setup did.
 */
package com.dormelio.groupware.polling.module;

import com.dormelio.framework.session.CRSession;
import com.dormelio.framework.session.CRSessionType;
import com.dormelio.groupware.polling.PollingProtocol;
import com.dormelio.jinx.ClientGroup;
import com.dormelio.jinx.ClientInfo;
import com.dormelio.jinx.provider.ClientProvider;
import com.dormelio.util.log.Logger;
import com.google.inject.Inject;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * The responsibility of this class is to listen for responses coming in from the
 * client list and copy them into the session as annotations.
 * 
 * 
 */
public class PollingResponseTranslator
{


   private Logger log = null;
   private CRSession session = null;
   /**
    * Both listener fields are kept so that cleanup can remove the same instances that setup
    * registered.
    */
   private PropertyChangeListener responseChangeListener = null;
   private ClientProvider clientProvider = null;
   private PollingModel model = null;
   private PropertyChangeListener visibilityChangeListener = null;
   private PollingUtils utils = null;
   
   
   @Inject
   public void initCRSession(CRSession crs) {
      this.session = crs;
   }
   
   
   @Inject
   public void initClientProvider (ClientProvider cp) {
      this.clientProvider = cp;
   }
   
   
   @Inject
   public void initLogger(Logger l) {
      this.log = l;
   }
   
   
   @Inject
   public void initPollingModel (PollingModel pm) {
      this.model = pm;
   }
   
   
   @Inject
   public void initPollingUtils (PollingUtils pu) {
      this.utils = pu;
   }
   
   
   public void setup() {
      // The blank character registered here is the same value written below for hidden or
      // unanswered responses.
      this.session.registerAnnotation("PollingAnnotation", ' ');
      this.responseChangeListener = new PropertyChangeListener () {
         public void propertyChange (PropertyChangeEvent evt) {
            handleResponseChange(evt);
         }
      };
      clientProvider.get().getClientList().addClientPropertyChangeListener("pollingValue", this.responseChangeListener);
      setupVisibilityChangeListener();
   }
   
   
   private void setupVisibilityChangeListener() {
      visibilityChangeListener = new PropertyChangeListener () {
         public void propertyChange (PropertyChangeEvent evt) {
            handlePollingVisibleChange(evt);
         }
      };
      
      try {
         clientProvider.get().getClientList().addGroupPropertyChangeListener("pollingVisible", visibilityChangeListener);
      } catch (Exception e) {
         // A failed registration becomes an unchecked exception, so setup fails rather than
         // running without visibility updates; the original cause is not attached.
         throw new RuntimeException("Unable to register a listener for the polling visibility state");
      }
   }
   
   
   /**
    * Invoke this method when a change in the visibility state occurs.  If the
    * visibility change is of interest, the annotations in the session need to
    * change.
    * 
    * @param evt
    */
   private void handlePollingVisibleChange (PropertyChangeEvent evt) {
      
      // The source of a group property event is the group itself, and events from any group other
      // than the user's own are dropped.
      ClientGroup group = (ClientGroup)evt.getSource();
      if (!utils.isMyGroup(this.clientProvider.get(), group)) {
         //then this change is of no interest to us.
         return;
      }
      
      Boolean visible = (Boolean)evt.getNewValue();
      try {
         ClientInfo[] members = this.clientProvider.get().getClientList().getMyGroup().getMembers();
         for (ClientInfo member : members) {
            // Example: polling is hidden, the viewer is not chair and the session is live, so
            // every member is written as ' '. A chair or a playback viewer instead sees each
            // member's stored value, or ' ' if the member has none.
            Character response = (!visible && !isChair() && !isPlayback()) ? ' ' : member.getProperty("pollingValue", ' ');
            session.setAnnotationValue(member.getAddress(), "PollingAnnotation", response);
         }
      } catch (Exception e) {
         if (PollingProtocol.DEBUG.show()) {
            this.log.exception(this, "handlePollingVisibleChange", e, true);
         }
      }
   }
   
   
   private void handleResponseChange (PropertyChangeEvent evt) {
      
      Character response = (Character)evt.getNewValue();
      ClientInfo ci = (ClientInfo)evt.getSource();
      
      // Visibility is read from the model rather than from the event, so a response arriving while
      // polls are hidden is not copied for a live non-chair viewer until a later visibility change
      // rewrites all members.
      if (model.isPollingVisible() || isChair() || isPlayback()) {
         //then update the annotation
         session.setAnnotationValue(ci.getAddress(), "PollingAnnotation", response);
      }
   }
   
   
   private boolean isChair() {
      
      // A failed chair lookup counts as not chair, which hides responses whenever polling is not
      // visible.
      try {
         return this.session.isChair(session.getMe());
      } catch (Exception e) {
         return false;
      }
   }
   
   
   private boolean isPlayback() {
       
       try {
          return this.session.getSessionType() == CRSessionType.PLAYBACK;
       } catch (Exception e) {
          return false;
       }
   }
   
   
   public void cleanup() {
      
      // All three steps share one try block, so an exception in an early step skips the removals
      // after it.
      try {
         this.session.deRegisterAnnotation("PollingAnnotation");
         clientProvider.get().getClientList().removeClientPropertyChangeListener("pollingValue", responseChangeListener);
         clientProvider.get().getClientList().removeGroupPropertyChangeListener("pollingVisible", visibilityChangeListener);
      } catch (Exception e) {
         if (PollingProtocol.DEBUG.show()) {
            this.log.message("Exception thrown during cleanup, no action required");
         }
      }
   }
   
   
}
