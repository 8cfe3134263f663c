package com.dormelio.framework.session.listener.event;

import com.dormelio.framework.session.CRPermission;

import java.util.EventObject;

/**
 * A permission changed; the source is the permission with its new value.
 */
public class CRPermissionChangeEvent extends EventObject
{
	/**
	 * Creates the event.
	 */
	public CRPermissionChangeEvent(CRPermission permission)
	{
		super(permission);
	}

	/**
	 * Returns how the value changed.
	 */
	public CRPermissionChangeEventType getValueChange()
	{
		return ((CRPermission) getSource()).getValue() ? CRPermissionChangeEventType.FALSE_TO_TRUE
				: CRPermissionChangeEventType.TRUE_TO_FALSE;
	}
}
