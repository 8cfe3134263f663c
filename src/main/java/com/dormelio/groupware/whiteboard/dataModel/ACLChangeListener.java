package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.groupware.whiteboard.acl.ACLTerm;

/**
 * An interface to be implemented by anyone who would like to be notified of
 * changes in an ACL.
 *
 */
public interface ACLChangeListener
{
	/**
	 * Receives the ACL term that was changed.
	 */
	void onACLChange(ACLTerm term);
}
