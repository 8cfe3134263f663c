package com.dormelio.framework.session.listener.event;

/**
 * How a permission value changed.
 */
public enum CRPermissionChangeEventType
{
	/** It became true */
	FALSE_TO_TRUE,
	/** It became false */
	TRUE_TO_FALSE
}
