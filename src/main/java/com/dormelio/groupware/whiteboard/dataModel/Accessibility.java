/*
 * Grants access in every case: isAccessible ignores its type, context and item and always returns
 * true.
 */
package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.interfaces.AccessibleInterface;

public class Accessibility
{
	/**
	 * The only access type constant declared here.
	 */
	public static final short SCREEN_VISIBLE = 0;

	public static boolean isAccessible(short accessibleType, WhiteboardContext context, AccessibleInterface accessible)
	{
		return true;
	}
}
