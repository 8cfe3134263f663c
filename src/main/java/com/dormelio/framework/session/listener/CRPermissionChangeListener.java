package com.dormelio.framework.session.listener;

import com.dormelio.framework.session.listener.event.CRPermissionChangeEvent;

/**
 * Is told when a permission changes.
 */
public interface CRPermissionChangeListener
{
	/**
	 * Called after a participant's value of the permission changed.
	 */
	void onPermissionValueChange(CRPermissionChangeEvent e);

	/**
	 * Called after the default value of the permission changed.
	 */
	void onPermissionDefaultChange(CRPermissionChangeEvent e);
}
