package com.dormelio.groupware.whiteboard.module.ui.attributeEditors;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.AttributeEditorInterface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPanel;

/**
 * A panel that edits the attributes of one kind of all selected tools. It tells its listeners of
 * each edit so the properties panel can offer to apply it.
 */
public abstract class AbstractToolEditorUI extends JPanel implements AttributeEditorInterface
{
	private final List<TabPropertiesChangeListener> listeners = new CopyOnWriteArrayList<>();

	/** Sets the whiteboard whose attributes are edited. */
	public abstract void setContext(WhiteboardContext context);

	/** Adds a listener for edits. */
	public void addTabPropertiesChangeListener(TabPropertiesChangeListener listener)
	{
		listeners.add(listener);
	}

	/**
	 * Tells the listeners that an editor's values were changed by the user.
	 *
	 * @param editor the editor changed
	 */
	protected void fireTabPropertiesChange(AbstractToolEditorUI editor)
	{
		for (TabPropertiesChangeListener listener : listeners)
		{
			listener.onTabPropertiesChange(editor);
		}
	}
}
