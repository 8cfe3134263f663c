package com.dormelio.groupware.whiteboard.interfaces;

import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;

/**
 * Told when a tool on a screen is selected or deselected.
 */
public interface ToolSelectionListener
{
	/** A tool was selected. */
	void onSelectTool(AbstractToolModel tool);

	/** A tool was deselected. */
	void onDeSelectTool(AbstractToolModel tool);
}
