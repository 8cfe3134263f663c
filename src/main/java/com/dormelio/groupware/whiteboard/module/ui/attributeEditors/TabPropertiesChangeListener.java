package com.dormelio.groupware.whiteboard.module.ui.attributeEditors;

/**
 * Receives notice from tool editors of edits to tabbed properties and of re-evaluation.
 */
public interface TabPropertiesChangeListener
{
	/**
	 * Called by the source of changes to the properties to inform the
	 * listeners that changes have occurred to the tabbed properties.
	 * @param toolEditor the source of the change event.
	 */
	public void onTabPropertiesChange(AbstractToolEditorUI toolEditor);

	/**
	 * Called to inform the listener that the given tool editor is
	 * evaluating its tool properties.
	 * @param toolEditor the evaluating editor.
	 */
	public void onEvaluate(AbstractToolEditorUI toolEditor);
}
