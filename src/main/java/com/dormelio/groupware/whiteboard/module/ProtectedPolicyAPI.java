/*
 * An ImpsAPI extension with a single query, isActive.
 */
package com.dormelio.groupware.whiteboard.module;

import com.dormelio.framework.imps.ImpsAPI;

public interface ProtectedPolicyAPI extends ImpsAPI
{
    boolean isActive();
}
