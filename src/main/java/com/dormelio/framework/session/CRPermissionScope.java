package com.dormelio.framework.session;

/**
 * What a permission applies to.
 */
public enum CRPermissionScope
{
	/** One participant's permission; its id is the participant's */
	PARTICIPANT
}
