package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.AbstractAttribute;

/**
 * A quick editor: it takes the quick attributes of the selected tools as the tool properties
 * panel offers them, and shows itself only where they can be edited together.
 */
public interface QuickEditorInterface
{
	/**
	 * A count of references, for attributes counted per group.
	 */
	class RefCount
	{
		private int count;

		/** Adds a reference. */
		public void addRef()
		{
			count++;
		}

		/** Drops a reference. */
		public void removeRef()
		{
			count--;
		}

		/** @return true once no reference is left */
		public boolean isEmpty()
		{
			return count <= 0;
		}
	}

	/** Sets the whiteboard whose attributes are edited. */
	void setContext(WhiteboardContext context);

	/** Takes an attribute of a selected tool. */
	void addQuickAttribute(AbstractAttribute attribute, ToolPropertiesPanel panel);

	/** Drops an attribute of a tool no longer selected. */
	void removeQuickAttribute(AbstractAttribute attribute);

	/** Shows and enables the editor as its attributes allow. */
	void validateQuickVisibility();

	/**
	 * Shows or hides the editor's controls.
	 *
	 * @param controls which controls (editor-specific)
	 */
	void setVisible(boolean visible, int controls);
}
