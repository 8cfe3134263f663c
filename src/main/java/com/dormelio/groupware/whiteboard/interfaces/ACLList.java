package com.dormelio.groupware.whiteboard.interfaces;

import com.dormelio.groupware.whiteboard.acl.ACLTerm;

/**
 * A holder of named access terms; an empty term asks the holder's ACL parent.
 */
public interface ACLList
{
	/**
	 * Takes in a term; called by the term's constructor.
	 */
	void addACLTerm(ACLTerm term);

	/**
	 * @return the list that empty terms inherit from, or null at the top
	 */
	ACLList getACLParent();

	/**
	 * @return the term of that name, or null
	 */
	ACLTerm getACLTerm(String name);
}
