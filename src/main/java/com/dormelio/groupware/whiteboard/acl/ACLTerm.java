package com.dormelio.groupware.whiteboard.acl;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.conference.ClientIdentification;
import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.groupware.whiteboard.conference.WBOutputStream;
import com.dormelio.groupware.whiteboard.dataModel.ScreenGroups;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.Validator;
import com.dormelio.groupware.whiteboard.interfaces.ACLList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * ACLTerm implements the concept of a keyed group of ACL
 * entries of various types and provides the logic necessary
 * to validate a client relative to these entries.
 */
public abstract class ACLTerm {
  
  /**
   * Each list sets exactly one of its EMPTY or ENTRIES bits in the status byte. Example:
   * defaultAllow true, defining entries present, accept and deny empty gives 0x80 | 0x04 | 0x10 |
   * 0x08 = 0x9C.
   */
  private static final byte  DEFAULT_ALLOW_FLAG     = (byte) 0x80;
  private static final byte  DENY_SELF_FLAG         = (byte) 0x40;
  private static final byte  DEFINING_LIST_EMPTY    = (byte) 0x20;
  private static final byte  ACCEPT_LIST_EMPTY     = (byte) 0x10;
  private static final byte  DENY_LIST_EMPTY        = (byte) 0x08;
  private static final byte  DEFINING_LIST_ENTRIES  = (byte) 0x04;
  private static final byte  ACCEPT_LIST_ENTRIES    = (byte) 0x02;
  private static final byte  DENY_LIST_ENTRIES      = (byte) 0x01;
  
  public static final ACLEntry CHAIR_ENTRY = new ACLEntry(
      null, ACLEntry.ALL_CLIENTS, ACLEntry.ALL_GROUPS, null, ACLEntry.CHAIR_ROLE);
  public static final ACLEntry RECORDER_ENTRY = new ACLEntry(
      null, ACLEntry.RECORDER_ROLE, ACLEntry.ALL_GROUPS, null, ACLEntry.ACCESSIBLE);
  public static final ACLEntry ALL_ENTRY = new ACLEntry(
      null, ACLEntry.ALL_CLIENTS, ACLEntry.ALL_GROUPS, null, ACLEntry.ALL_ROLES);
  public static final ACLEntry GROUP_CREATOR_ENTRY = new ACLEntry(
      null, ACLEntry.ALL_CLIENTS, ACLEntry.ALL_GROUPS, null, ACLEntry.GROUP_CREATOR_ROLE);
  public static final ACLEntry ACCESSIBLE_ENTRY = new ACLEntry(
      null, ACLEntry.ALL_CLIENTS, ACLEntry.ALL_GROUPS, null, ACLEntry.ACCESSIBLE);
  public static final ACLEntry NOT_ACCESSIBLE_ENTRY = new ACLEntry(
      null, ACLEntry.ALL_CLIENTS, ACLEntry.ALL_GROUPS, null, ACLEntry.NOT_ACCESSIBLE);
  
  // OPTIMIZE MARK: would be nice to reduce the memory foot print by not housing a String here,
  // but rather store only the hash code
  private String   name;          // Unique name
  private ACLList  parent;        // Parent collector
  private boolean  defaultAllow;  // Allow/deny flag if no entries
  private boolean  denySelf;      // When true, deny this client is local client
  private WhiteboardContext context;
  
  /** When non-null, the list of entries the defines this ACL */
  private ArrayList  definingList = null;
  
  /** When non-null, the list of entries that grants access to this ACL */
  private ArrayList  acceptList   = null;
  
  /** When non-null, the list of entries that denies access to this ACL */
  private ArrayList  denyList     = null;
  
  // Optimize: make this a soft reference
  private Boolean                allow              = null;
  /**
   * Recomputed only in reEvaluateTerm, from whether the three lists are null.
   */
  private boolean                empty              = true;
  /**
   * Cached arrays. They are rebuilt only when the matching evaluate flag is set.
   */
  private Short[]              otherClientsList   = null;
  private boolean                evaluateOtherClients = true;
  // Optimize: make this a soft reference
  private Short[]              clientsList        = null;
  private boolean                evaluateClients    = true;
  
  /**
   * Create a new {@link ACLTerm}.
   * 
   * @param name the name of this term
   * @param parent the parent {@link ACLList} of this term
   * @param context the whiteboard context
   * @param defaultAllow the default allow/deny state
   */
  public ACLTerm(String name, ACLList parent, WhiteboardContext context, boolean defaultAllow) {
    this.name         = name;
    this.parent       = parent;
    this.defaultAllow = defaultAllow;
    this.denySelf     = false;
    this.context = context;
    
    // The term registers itself with its parent during construction, so parent must not be null.
    parent.addACLTerm(this);
  }
  
  /**
   * Create a new {@link ACLTerm} with a defining {@link ACLEntry}.
   * 
   * @param name the name of this term
   * @param parent the parent {@link ACLList} of this term
   * @param context the whiteboard context
   * @param defaultAllow the default allow/deny state
   * @param defining the defining {@link ACLEntry} for this term.
   */
  public ACLTerm(String name, ACLList parent, WhiteboardContext context, boolean defaultAllow,
      ACLEntry defining) {
    this(name, parent, context, defaultAllow);
    // The defining entry is added after the term is already registered with its parent.
    addDefiningEntry(defining);
  }
  
  /**
   * Delete this ACLTerm by releasing all of its entries and removing
   * the term from the ACL manager.
   */
  public void delete() {
    // Entries are released before the term itself is removed from the ACL manager.
    synchronized (context.getDataModel()) {
      removeRefs(definingList);
      removeRefs(acceptList);
      removeRefs(denyList);
      context.getACLManager().removeTerm(this);
    }
  }
  
  /**
   * Remove any references from the specified list of ACLEntry objects.
   * 
   * @param list the list of {@link ACLEntry} objects to remove.
   */
  private void removeRefs(ArrayList list) {
    if (list != null) {
      for (Iterator iter = list.iterator(); iter.hasNext();) {
        ACLEntry entry = (ACLEntry) iter.next();
        iter.remove();
        context.getACLManager().remove(entry, this);
      }
    }
  }
  
  /**
   * Returns true if this term allows access.
   * 
   * @return true if this term allows access
   */
  public boolean allows() {
    // The cache is read once into a local, and a null cache falls back to a full validation.
    Boolean allowable = allow;
    if (allowable == null) {
      return validateClient();
    } else {
      try {
        return allowable;
      } catch (Exception ex) {
        return validateClient();
      }
    }
  }
  
  /**
   * Returns the name of this term.
   * 
   * @return the name of this term
   */
  public String getName() {
    return name;
  }
  
  /**
   * Returns true if this term has no lists and so is in an empty state.
   * An empty term either inherits all of its behavior from its parent
   * or sets default allow/deny access depending on its defaultAllow setting.
   * 
   * @return true if this term has no lists
   */
  public boolean isEmpty() {
    return empty;
  }
  
  /**
   * Returns the parent of this term.
   * 
   * @return the parent of this term
   */
  public ACLList getParent() {
    return parent;
  }
  
  /**
   * Sets the AclList parent of this ACLTerm.
   *
   * @param  parent  the new parent of this term.
   */
  public void setACLListParent(ACLList parent) {
    this.parent = parent;
  }
  
  /**
   * Updates the term re: access.
   */
  public void reEvaluateTerm(Boolean state) {
    synchronized (context.getDataModel()) {
      // A term counts as empty only while all three lists are null. A list whose last entry was
      // removed stays non-null, so the term is still not empty.
      empty = definingList == null && acceptList == null && denyList == null;
      // Dropping the cached results here is what makes validateClient, getValidClients and
      // getOtherValidClients recompute after any entry or flag change.
      allow = null;
      evaluateClients      = true;
      evaluateOtherClients = true;
      notifyACLChange(state);
    }
  }
  
  /**
   * Called by reEvaluateTerm() to indicate an ACL change. The meaning of newState
   * is provided by the implementations of this abstract class. It can mean that
   * this terms allow status has changed in the group, or group or all allow status
   * has changed in the screen.
   * 
   * @param newState depending on implementation, it indicates a change of
   *        allow status.
   */
  public abstract void notifyACLChange(Boolean newState);
  
  /**
   * Returns the default allow/deny access setting.
   * 
   * @return the default allow/deny access setting
   */
  public boolean getDefaultAllow() {
    return defaultAllow;
  }
  
  /**
   * Sets the default allow/deny access setting.
   * 
   * @param defaultAllow true for default term access allowed
   */
  public void setDefaultAllow(boolean defaultAllow) {
    synchronized (context.getDataModel()) {
      if (defaultAllow != this.defaultAllow) {
        this.defaultAllow = defaultAllow;
        // Only a real change re-evaluates, and the new default is passed as the state.
        reEvaluateTerm(new Boolean(defaultAllow));
      }
    }
  }
  
  /**
   * Returns the deny self setting. When true, the server
   * sets deny status for any client the server deems self.
   * 
   * @return the deny self setting
   */
  public boolean getDenySelf() {
    return denySelf;
  }
  
  /**
   * Sets the deny self setting. When true, the server
   * sets deny status for any client the server deems self.
   * 
   * @param denySelf true for server enforced deny self
   */
  public void setDenySelf(boolean denySelf) {
    synchronized (context.getDataModel()) {
      if (denySelf != this.denySelf) {
        this.denySelf = denySelf;
        // The state passed is defaultAllow, not the deny-self value.
        reEvaluateTerm(new Boolean(defaultAllow));
      }
    }
  }
  
  /**
   * Adds a defining entry to the list of such entries.
   * 
   * @param aclEntry the defining entry to add
   */
  public boolean addDefiningEntry(ACLEntry aclEntry) {
    synchronized (context.getDataModel()) {
      boolean result;
      if (definingList == null) {
        definingList = new ArrayList(2);
      }
      // The entry returned by the ACL manager is the one stored and compared, not the argument.
      ACLEntry realEntry = context.getACLManager().add(aclEntry, this);
      if (definingList.contains(realEntry)) {
        result = false;
      } else {
        result = definingList.add(realEntry);
      }
      // Sorting after every successful add keeps each list in the order that validate walks.
      if (result) {
        Collections.sort(definingList);
      }
      
      // Re-evaluation runs even when a duplicate was rejected.
      reEvaluateTerm(new Boolean(defaultAllow));
      return result;
    }
  }
  
  /**
   * Adds a access entry to the list of such entries.
   * 
   * @param aclEntry the access entry to add
   */
  public boolean addAcceptEntry(ACLEntry aclEntry) {
    synchronized (context.getDataModel()) {
      boolean result;
      if (acceptList == null) {
        acceptList = new ArrayList(2);
      }
      ACLEntry realEntry = context.getACLManager().add(aclEntry, this);
      if (acceptList.contains(realEntry)) {
        result = false;
      } else {
        result = acceptList.add(realEntry);
      }
      if (result) {
        Collections.sort(acceptList);
      }
      reEvaluateTerm(new Boolean(defaultAllow));
      return result;
    }
  }
  
  /**
   * Adds a denyn entry to the list of such entries.
   * 
   * @param aclEntry the denyn entry to add
   */
  public boolean addDenyEntry(ACLEntry aclEntry) {
    synchronized (context.getDataModel()) {
      boolean result;
      if (denyList == null) {
        denyList = new ArrayList(2);
      }
      ACLEntry realEntry = context.getACLManager().add(aclEntry, this);
      if (denyList.contains(realEntry)) {
        result = false;
      } else {
        result = denyList.add(realEntry);
      }
      if (result) {
        Collections.sort(denyList);
      }
      reEvaluateTerm(new Boolean(defaultAllow));
      return result;
    }
  }
  
  /**
   * Clears all entries.
   *
   * @return   true if an entry was removed
   */
  public boolean clearAll() {
    synchronized (context.getDataModel()) {
      // The lists are cleared without re-evaluating; once they are null the term re-evaluates
      // (as empty) if anything at all was removed.
      boolean forceEvaluate = clearEntry(definingList, false, false);
      
      forceEvaluate |= clearEntry(acceptList, false, false);
      forceEvaluate |= clearEntry(denyList, false, forceEvaluate);
      
      definingList = null;
      acceptList   = null;
      denyList     = null;
      if (forceEvaluate) reEvaluateTerm(new Boolean(defaultAllow));
      return forceEvaluate;
    }
  }
  
  /**
   * Clears all defining entries.
   *
   * @return   true if an entry was removed
   */
  public boolean clearDefining() {
    synchronized (context.getDataModel()) {
      boolean result = clearEntry(definingList, false, false);
      definingList = null;
      if (result) reEvaluateTerm(new Boolean(defaultAllow));
      return result;
    }
  }
  
  /**
   * Clears all deny entries.
   *
   * @return   true if an entry was removed
   */
  public boolean clearDeny() {
    synchronized (context.getDataModel()) {
      boolean result = clearEntry(denyList, false, false);
      denyList = null;
      if (result) reEvaluateTerm(new Boolean(defaultAllow));
      return result;
    }
  }
  
  /**
   * Clears all accept entries.
   *
   * @return   true if an entry was removed
   */
  public boolean clearAccept() {
    synchronized (context.getDataModel()) {
      boolean result = clearEntry(acceptList, false, false);
      acceptList = null;
      if (result) reEvaluateTerm(new Boolean(defaultAllow));
      return result;
    }
  }
  
  /**
   * Clears an entry list.
   *
   * @param  list  {@link List} to clear
   * @param  reevaluate Whether to reevaluate term
   */
  private boolean clearEntry(List list, boolean reevaluate, boolean forceEvaluate) {
    boolean  removed  = false;
    if (list == null) {
      return false;
    }
    for (Iterator iter = list.iterator(); iter.hasNext();) {
      ACLEntry  aclEntry  = (ACLEntry) iter.next();
      context.getACLManager().remove(aclEntry, this);
      iter.remove();
      removed = true;
    }
    // The clear methods pass reevaluate false and re-evaluate once their list is null, so
    // forceEvaluate (a re-evaluation although this list was empty) takes effect only with reevaluate.
    if ((removed || forceEvaluate) && reevaluate) {
      reEvaluateTerm(new Boolean(defaultAllow));
    }
    return removed;
  }
  
  /**
   * Removes a defining entry from the list of such entries.
   * 
   * @param aclEntry the defining entry to remove.
   */
  private boolean removeDefiningEntry(ACLEntry aclEntry) {
    // Unlike the public removers, this one takes no lock of its own.
    boolean  removed  = (definingList != null) ? definingList.remove(aclEntry) : false;
    if (removed) {
      context.getACLManager().remove(aclEntry, this);
      reEvaluateTerm(new Boolean(defaultAllow));
    }
    return removed;
  }
  
  /**
   * Removes a access entry from the list of such entries.
   * 
   * @param aclEntry the access entry to remove
   */
  public boolean removeAcceptEntry(ACLEntry aclEntry) {
    synchronized (context.getDataModel()) {
      boolean  removed  = (acceptList != null) ? acceptList.remove(aclEntry) : false;
      if (removed) {
        context.getACLManager().remove(aclEntry, this);
        reEvaluateTerm(new Boolean(defaultAllow));
      }
      return removed;
    }
  }
  
  /**
   * Removes a denyn entry from the list of such entries.
   * 
   * @param aclEntry the denyn entry to remove
   */
  public boolean removeDenyEntry(ACLEntry aclEntry) {
    synchronized (context.getDataModel()) {
      boolean  removed  = (denyList != null) ? denyList.remove(aclEntry) : false;
      if (removed) {
        context.getACLManager().remove(aclEntry, this);
        reEvaluateTerm(new Boolean(defaultAllow));
      }
      return removed;
    }
  }
  
  /**
   * Validate the local client.
   *
   * @return  True if the client is allowed. False if denied. When the ACLTerm is empty, this method
   *          goes through the inheritance hierarchy ascertaining an allowed state. If at the end of
   *          the hierarchy this ACLTerm is still empty, the defaultAllow setting is used to
   *          determine the allowed state.
   */
  public boolean validateClient() {
    synchronized (context.getDataModel()) {
      // The result is cached in allow until reEvaluateTerm clears it. An empty term takes the
      // answer from the term of the same name in the parent's ACL parent, or else from
      // defaultAllow.
      if (allow == null) {
        if (isEmpty() && parent instanceof ACLList &&
            parent.getACLParent() != null) {
          ACLTerm  term  = parent.getACLParent().getACLTerm(name);
          if (term != null) {
            allow = new Boolean(term.validateClient());
          } else {
            allow = new Boolean(defaultAllow);
          }
        } else {
          // A non-empty term, or an empty one with no ACL parent, is judged for the local client.
          allow = new Boolean(validateClient(ClientIdentification.CLIENT_LOCAL));
        }
      }
      return allow.booleanValue();
    }
  }
  
  /**
   * Validate a specific foreign client.
   *
   * @param  clientID the client to be validated
   * @return True if the client is allowed. False if denied.
   *         A client ID of null returns denied unless this term indicates a default allow/deny.
   */
  public boolean validateClient(Short clientID) {
    boolean valid = false;
    
    synchronized (context.getDataModel()) {
      // A defining list can only grant. It is checked with no deny list and a default of false, so
      // a miss falls through to the accept/deny check. If neither of those lists exists, the
      // result is false.
      if (definingList != null && !definingList.isEmpty()) {
        valid = validate(clientID, definingList, null, false, false);
      }
      if (!valid && (acceptList != null || denyList != null)) {
        // This term's own lists are passed, but the check runs on the master term, so entry
        // validation sees the master as its term.
        valid = getMaster().validate(clientID, acceptList,
            denyList, denySelf, defaultAllow);
      }
      return valid;
    }
  }
  
  /**
   * Returns list of ACL valid clients based on active parameters. The method will return the same
   * list as long as ACL doesn't change. This list excludes NULL_CLIENT, which is implied in its
   * existence.
   *
   * @return  array of valid clients Shorts.
   */
  public Short[] getValidClients() {
    synchronized (context.getDataModel()) {
      // The array is reused until reEvaluateTerm sets evaluateClients again. Entries come from
      // the master's lists, judged by the master's deny-self and default settings.
      if (evaluateClients) {
        // Optimize: Check existence of location in parent terms up the hierarchy
        // to avoid doing this work and memory for situation where there is an
        // empty location list.
        ACLTerm  master  = getMaster();
        context.getIDProcessor();
        clientsList = master.validClients(master.acceptList, master.denyList,
            ClientIdentification.NULL_CLIENT);
        evaluateClients = false;
      }
      return clientsList;
    }
  }
  
  /**
   * Returns list of other ACL valid clients based on active parameters. The method will return the
   * same list as long as ACL doesn't change. This list excludes both NULL_CLIENT and LOCAL, which
   * are implied in its existence.
   *
   * @return  array of valid other clients Shorts.
   */
  public Short[] getOtherValidClients() {
    synchronized (context.getDataModel()) {
      if (evaluateOtherClients) {
        ACLTerm  master  = getMaster();
        // Returning here leaves evaluateOtherClients set, so the next call tries again.
        if (master == null  || context.getClientList() == null) {
          return WhiteboardContext.NO_CLIENTS;
        }
        // Like getValidClients, this uses the master's own lists, but it also leaves out the local
        // client.
        otherClientsList = master.validClients(master.acceptList, master.denyList,
            ClientIdentification.CLIENT_LOCAL);
        evaluateOtherClients = false;
      }
      return otherClientsList;
    }
  }
  
  /**
   * Starting with this term, ascend the hierarchy if this term is empty to
   * find the first non-empty term and thus the master.
   *
   * @return  The master term in the hierarchy.
   */
  private ACLTerm getMaster() {
    ACLList  aclParent  = parent;
    ACLTerm  aclTerm    = this;
    ACLTerm  proposedTerm = null;
    // The loop climbs only while the current candidate is empty. A level with no term of this name
    // is skipped rather than ending the search. It stops below ScreenGroups, and if no non-empty
    // term is found the last candidate, possibly this term, is returned.
    while (aclTerm.isEmpty() && aclParent instanceof ACLList) {
      aclParent = aclParent.getACLParent();
      if (aclParent == null || aclParent instanceof ScreenGroups) break;
      proposedTerm = aclParent.getACLTerm(name);
      if (proposedTerm != null) {
        aclTerm = proposedTerm;
      }
    }
    return aclTerm;
  }
  
  /**
   * Set this term to shadow (mirror) another term by sharing ACLEntry
   * references from that term.
   * 
   * @param aclTerm the ACLTerm to shadow
   */
  
  public void setTerm(ACLTerm aclTerm) {
    synchronized (context.getDataModel()) {
      defaultAllow = aclTerm.getDefaultAllow();
      denySelf     = aclTerm.getDenySelf();
      
      // The old entries are released through the ACL manager, and then the source term's entries
      // are shared by reference.
      definingList = copyRefs(definingList, aclTerm.definingList);
      acceptList   = copyRefs(acceptList, aclTerm.acceptList);
      denyList     = copyRefs(denyList, aclTerm.denyList);
      // The state is null here, since the shadowed term's allow status is not passed on.
      reEvaluateTerm(null);
    }
  }
  
  /**
   * Copy refs for an ArrayList. The entries of the old list are released,
   * then the entries of the source list are added and the result sorted.
   * 
   * @param oldList the list we are copying to
   * @param newList the list we are copying from
   * @return the new list
   */
  private ArrayList copyRefs(ArrayList oldList, ArrayList newList) {
    ArrayList list = oldList;
    removeRefs(list);
    // When the source list is null or empty, the old list is returned emptied but not null, so the
    // term still counts as non-empty.
    if (newList == null || newList.isEmpty()) {
      return list;
    }
    if (list == null) {
      list = new ArrayList(2);
    }
    // The copied entries are not registered with the ACL manager for this term.
    for (Iterator iter = newList.iterator(); iter.hasNext();) {
      ACLEntry entry = (ACLEntry) iter.next();
      list.add(entry);
    }
    Collections.sort(list);
    return list;
  }
  
  /**
   * The method takes the specified lists and returns a list of
   * validated clients, minus the one to omit.
   *
   * @param  acceptList  the "accept" {@link List} for this validation
   * @param  denyList    the "deny"   {@link List} for this validation
   * @param  omitClient  the client to exclude from this list
   * @return  the list of validated clients
   */
  private Short[] validClients(List acceptList, List denyList, Short omitClient) {
    Short[] acceptedArray = WhiteboardContext.NO_CLIENTS;
    // The ACL manager is told which master term evaluates clients before the scan.
    context.getACLManager().termEvaluatesClients(getMaster());
    ArrayList  accepted  = new ArrayList(context.getIDProcessor().getClientCount());
    for (Iterator iter = context.getIDProcessor().getClientIdEntryIterator(); iter.hasNext();) {
      Map.Entry  client  = (Map.Entry) iter.next();
      // Client ids are the values of the ID processor's entries.
      Short      cid     = (Short) client.getValue();
      if (!cid.equals(omitClient) && validate(cid, acceptList, denyList, denySelf,
          defaultAllow)) {
        accepted.add(cid);
      }
    }
    if (!accepted.isEmpty()) {
      acceptedArray = new Short[accepted.size()];
      int  i  = 0;
      for (Iterator iter = accepted.iterator(); iter.hasNext(); i++) {
        acceptedArray[i] = (Short) iter.next();
      }
    }
    // The shared NO_CLIENTS array is returned when nobody qualifies, rather than a new empty
    // array.
    return acceptedArray;
  }
  
  /**
   * Validate a client against the specified lists.
   *
   * @param  client      Whose access we are testing for
   * @param  acceptList  the "accept" {@link List} for this validation
   * @param  denyList    the "deny"   {@link List} for this validation
   * @param  denySelf    whether to automatically deny self
   * @param  defaultAllow the default allowed state in the absence of validated entries
   * @return  True if the client is allowed. False if denied.
   */
  private boolean validate(Short client, List acceptList, List denyList, boolean denySelf,
      boolean defaultAllow) {
    boolean accepted = false, denied = false;
    
    // Deny-self is checked before anything else, so the local client, or a null client, is refused
    // even when defaultAllow is true.
    if (denySelf && (client == null || context.getIDProcessor()
        .getMyId().equals(client))) {
      return false;
    } else if (client == null) {
      return defaultAllow;
    }
    
    ACLEntry   acceptEntry     = null, denyEntry       = null;
    Iterator   acceptIterator  = ((acceptList == null)
        ? WhiteboardContext.EMPTY_ARRAYLIST.iterator() : acceptList.iterator());
    Iterator   denyIterator    = ((denyList == null)
        ? WhiteboardContext.EMPTY_ARRAYLIST.iterator() : denyList.iterator());
    int        acceptOrder     = -1, denyOrder        = -1;
    
    while (acceptIterator.hasNext() || acceptEntry != null || denyIterator.hasNext()
            || denyEntry != null) {
      
      // Get entries and evaluate in group order
      if (acceptEntry == null && acceptIterator != null && acceptIterator.hasNext()) {
        acceptEntry = (ACLEntry) acceptIterator.next();
        if (acceptEntry != null) {
          acceptOrder = acceptEntry.getOrder();
          accepted = acceptEntry.validate(client, this, context);
        }
      }
      if (denyEntry == null && denyIterator != null && denyIterator.hasNext()) {
        denyEntry  = (ACLEntry) denyIterator.next();
        if (denyEntry != null) {
          denyOrder = denyEntry.getOrder();
          denied = denyEntry.validate(client, this, context);
        }
      }
      
      // Entries are merged by order, and the side holding the higher order decides first. Example:
      // accept orders 5 and 2, deny order 3. Accept 5 is tried first and returns true if it
      // matches. If not, deny 3 beats accept 2 and returns false if it matches. If not, the deny
      // side drops to -1 and accept 2 decides.
      if (acceptOrder > denyOrder) {
        if (accepted) {
          return true;
        }
      } else if (acceptOrder < denyOrder) {
        if (denied) {
          return false;
        }
      } else {
        boolean  allow   = defaultAllow;
        if (!accepted && denied) {
          allow = false;
        } else if (accepted && !denied) {
          allow = true;
        }
        return allow;
      }
      
      // Only the entry that was just weighed is dropped, with its order reset to -1. An exhausted
      // list then always loses the comparison, since real orders are above -1.
      if (acceptOrder > denyOrder) {
        acceptEntry     = null;
        acceptOrder     = -1;
      } else if (denyOrder > acceptOrder) {
        denyEntry       = null;
        denyOrder       = -1;
      } else {
        acceptEntry     = null;
        acceptOrder     = -1;
        denyEntry       = null;
        denyOrder       = -1;
      }
    }
    return defaultAllow;
  }
  
  /**
   * Returns a readable description of this term and its entry lists.
   *
   * @return   the description of this term
   */
  @Override
  public String toString() {
    StringBuffer result = new StringBuffer();
    
    result.append("'" + getName());
    if (parent instanceof ScreenModel) {
      ScreenModel screen = (ScreenModel) parent;
      result.append(" (" + WBUtils.objectName(screen) + ")'");
    } else {
      result.append("'");
    }
    result.append(", defaultAllow: " + defaultAllow + ", denySelf: " + denySelf);
    
    result.append("\n Defining List: ");
    if (definingList != null && !definingList.isEmpty()) {
      for (Iterator iter = definingList.iterator(); iter.hasNext();) {
        ACLEntry aclEntry = (ACLEntry) iter.next();
        result.append(aclEntry.toString());
        if (iter.hasNext()) {
          result.append(", ");
        }
      }
    }
    
    result.append("\n Accept List: ");
    if (acceptList != null && !acceptList.isEmpty()) {
      for (Iterator iter = acceptList.iterator(); iter.hasNext();) {
        ACLEntry aclEntry = (ACLEntry) iter.next();
        result.append(aclEntry.toString());
        if (iter.hasNext()) {
          result.append(", ");
        }
      }
    }
    
    result.append("\n Deny List: ");
    if (denyList != null && !denyList.isEmpty()) {
      for (Iterator iter = denyList.iterator(); iter.hasNext();) {
        ACLEntry aclEntry = (ACLEntry) iter.next();
        result.append(aclEntry.toString());
        if (iter.hasNext()) {
          result.append(", ");
        }
      }
    }
    result.append("\n  allows: " + allow + "\n\n");
    return result.toString();
  }
  
  /**
   * Writes a {@link WBOutputStream} representation of this
   * {@link ACLTerm} object.
   *
   * @param  ostr  the stream to write onto
   * @throws Exception on write error
   */
  public void objectToStream(WBOutputStream ostr) throws Exception {

    byte encodedStatus = (byte) 0;
    encodedStatus |= (defaultAllow ? DEFAULT_ALLOW_FLAG : 0);
    encodedStatus |= (denySelf ? DENY_SELF_FLAG : 0);
    encodedStatus |= (definingList != null && !definingList.isEmpty()
        ? DEFINING_LIST_ENTRIES : DEFINING_LIST_EMPTY);
    encodedStatus |= (acceptList != null && !acceptList.isEmpty()
        ? ACCEPT_LIST_ENTRIES : ACCEPT_LIST_EMPTY);
    encodedStatus |= (denyList != null && !denyList.isEmpty()
        ? DENY_LIST_ENTRIES : DENY_LIST_EMPTY);
    
    // Wire layout: the status byte, then, for each list with entries, a short count followed by
    // the entries. Lists go in defining, accept, deny order, which streamToObject and
    // streamToString must read in the same order.
    ostr.writeByte(encodedStatus);
    
    emitList(definingList, ostr);
    emitList(acceptList, ostr);
    emitList(denyList, ostr);
  }
  
  
  /**
   * Reads the {@link WBInputStream} representation of {@link ACLTerm}
   * object into this {@link ACLTerm} object.
   *
   * @param  istr the {@link WBInputStream} from which to read the object
   * @throws Exception on read error
   */
  public void streamToObject(WBInputStream istr) throws Exception {
    byte   encodedStatus  = WBUtils.readByte(istr, "ACLTerm reads encodedStatus");
    defaultAllow = (encodedStatus & DEFAULT_ALLOW_FLAG) != 0;
    denySelf     = (encodedStatus & DENY_SELF_FLAG) != 0;
    // An EMPTY flag releases the current entries but leaves the list object in place.
    if ((encodedStatus & DEFINING_LIST_EMPTY) != 0) {
      removeRefs(definingList);
    }
    if ((encodedStatus & ACCEPT_LIST_EMPTY) != 0) {
      removeRefs(acceptList);
    }
    if ((encodedStatus & DENY_LIST_EMPTY) != 0) {
      removeRefs(denyList);
    }
    // Incoming entries are added to whatever the list already holds. Duplicates are rejected by
    // the add methods, and each add re-evaluates the term.
    if ((encodedStatus & DEFINING_LIST_ENTRIES) != 0) {
      int  entryCount  = WBUtils.readShort(istr, "ACLTerm reads definingList count");
      for (int i = 0; i < entryCount; i++) {
        addDefiningEntry(ACLEntry.streamToObject(istr));
      }
    }
    if ((encodedStatus & ACCEPT_LIST_ENTRIES) != 0) {
      int  entryCount  = WBUtils.readShort(istr, "ACLTerm reads acceptList count");
      for (int i = 0; i < entryCount; i++) {
        addAcceptEntry(ACLEntry.streamToObject(istr));
      }
    }
    if ((encodedStatus & DENY_LIST_ENTRIES) != 0) {
      int  entryCount  = WBUtils.readShort(istr, "ACLTerm reads denyList count");
      for (int i = 0; i < entryCount; i++) {
        addDenyEntry(ACLEntry.streamToObject(istr));
      }
    }
    reEvaluateTerm(new Boolean(defaultAllow));
  }
  
  /**
   * Emits the specified list of {@link ACLEntry} objects.
   *
   * @param  list the list to emit
   * @param  ostr the stream to write onto
   * @throws Exception on write error
   */
  private void emitList(List list, WBOutputStream ostr) throws Exception {
    // A null or empty list writes nothing, matching its EMPTY flag in the status byte.
    if (list != null && !list.isEmpty()) {
      ostr.writeShort(list.size());
      for (Iterator iter = list.iterator(); iter.hasNext();) {
        ((ACLEntry)iter.next()).objectToStream(ostr);
      }
    }
  }
  
  /**
   * Reads a streamed {@link ACLTerm} and describes its contents as text.
   *
   * @param  istr  the stream to read from
   * @return       the description of the streamed term
   */
  public String streamToString(WBInputStream istr) {
    StringBuffer buf = new StringBuffer();
    try {
      // This reads the same layout as streamToObject but only describes it. A read failure is
      // appended to the text instead of being thrown.
      byte   encodedStatus  = WBUtils.readByte(istr, "ACLTerm reads encodedStatus");
      buf.append("ACLTerm: " + getName() + ", reads " +
          "defaultAllow: " + ((encodedStatus & DEFAULT_ALLOW_FLAG) != 0 ? "true" : "false") +
          ", denySelf: " + ((encodedStatus & DENY_SELF_FLAG) != 0 ? "true" : "false")
          );
      if ((encodedStatus & DEFINING_LIST_EMPTY) != 0) {
        buf.append(", clear definingList");
      }
      if ((encodedStatus & ACCEPT_LIST_EMPTY) != 0) {
        buf.append(", clear acceptList");
      }
      if ((encodedStatus & DENY_LIST_EMPTY) != 0) {
        buf.append(", clear denyList");
      }
      if ((encodedStatus & DEFINING_LIST_ENTRIES) != 0) {
        int  entryCount  = WBUtils.readShort(istr, "ACLTerm reads definingList count");
        buf.append("\n  Read definingList ACLEntries: ");
        for (int i = 0; i < entryCount; i++) {
          buf.append(ACLEntry.streamToString(istr));
        }
      }
      if ((encodedStatus & ACCEPT_LIST_ENTRIES) != 0) {
        int  entryCount  = WBUtils.readShort(istr, "ACLTerm reads acceptList count");
        buf.append("\n  Read acceptList ACLEntries: ");
        for (int i = 0; i < entryCount; i++) {
          buf.append(ACLEntry.streamToString(istr));
        }
      }
      if ((encodedStatus & DENY_LIST_ENTRIES) != 0) {
        int  entryCount  = WBUtils.readShort(istr, "ACLTerm reads denyList count");
        buf.append("\n  Read denyList ACLEntries: ");
        for (int i = 0; i < entryCount; i++) {
          buf.append(ACLEntry.streamToString(istr));
        }
      }
    } catch (Exception e) {
      buf.append(" ACLTerm Exception: " + e.getMessage());
    }
    return buf.toString();
  }
  
  
  /**
   * Return true if ACLTerm is properly collected by parent.
   *
   * @param   parent  The parent to test validity.
   * @return  True if parent is correct for the child ACLEntries.
   */
  public boolean validate(Object parent) {
    boolean valid  = true;
    if (parent == null) {
      Validator.log("ACLTerm: " + getName() + ", with parent: " +
          WBUtils.objectName(parent) + ", has null parent.");
      valid = Validator.setValid(valid, false);
    } else if (parent instanceof ACLList) {
      ACLList  aclParent  = (ACLList) parent;
      // A term is valid only if its parent returns this same instance under its name.
      if (aclParent.getACLTerm(getName()) != this) {
        Validator.log("ACLTerm: " + getName() + ", not a child of parent: " + WBUtils.objectName(parent));
        valid = Validator.setValid(valid, false);
      }
    } else {
      Validator.log("ACLTerm: " + getName() + ", with non-ACLList parent: " +
          WBUtils.objectName(parent));
      valid = Validator.setValid(valid, false);
    }
    return valid;
  }
  
}
