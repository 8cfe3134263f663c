package com.dormelio.framework.session;

/**
 * Ties a permission to the conference property that carries it: a participant's value is the
 * client property of that name, the default for everybody the session property of that name.
 */
public abstract class CRAbstractPermissionDelegate
{
	/**
	 * Returns the name of the permission, e.g. "ChatPermission".
	 */
	protected abstract String getPermissionName();

	/**
	 * Returns the name of the property that carries the permission.
	 */
	public abstract String getPropertyName();
}
