/*
 * Supplies the permission name and the property name, directMessagingFloor, to the permission
 * handling inherited from CRAbstractPermissionDelegate.
 */
package com.dormelio.groupware.chat.module;

import com.dormelio.framework.session.CRAbstractPermissionDelegate;

public class ChatPermissionDelegate extends CRAbstractPermissionDelegate
{
    @Override
    protected String getPermissionName()
    {
        return "ChatPermission"; //$NON-NLS-1$
    }

    @Override
    public String getPropertyName()
    {
        return "directMessagingFloor"; //$NON-NLS-1$
    }
}
