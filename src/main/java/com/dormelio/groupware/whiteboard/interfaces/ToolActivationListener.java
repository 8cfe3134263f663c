package com.dormelio.groupware.whiteboard.interfaces;

import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;

/**
 * Told when a tool becomes the active (edited) tool or stops being it.
 */
public interface ToolActivationListener
{
	/** A tool became active. */
	void onActivateTool(AbstractToolModel tool);

	/** A tool stopped being active. */
	void onDeActivateTool(AbstractToolModel tool);
}
