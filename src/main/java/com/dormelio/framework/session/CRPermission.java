package com.dormelio.framework.session;

/**
 * The value of one permission (e.g. "ChatPermission") of one participant.
 */
public class CRPermission
{
	private final String name;
	private final CRPermissionScope scope;
	private final short id;
	private final boolean value;

	/**
	 * Creates a permission value.
	 *
	 * @param name the permission name
	 * @param scope what it applies to
	 * @param id the participant id, 0 for the default of all participants
	 * @param value the value
	 */
	public CRPermission(String name, CRPermissionScope scope, short id, boolean value)
	{
		this.name = name;
		this.scope = scope;
		this.id = id;
		this.value = value;
	}

	/**
	 * Returns the permission name.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Returns the group the permission belongs to: all values of one permission name form one
	 * group, whose default a chair sets for everybody.
	 */
	public String getGroup()
	{
		return name;
	}

	/**
	 * Returns what the permission applies to.
	 */
	public CRPermissionScope getScope()
	{
		return scope;
	}

	/**
	 * Returns the id of the participant, 0 for a default.
	 */
	public short getID()
	{
		return id;
	}

	/**
	 * Returns the value.
	 */
	public boolean getValue()
	{
		return value;
	}
}
