package com.dormelio.groupware.whiteboard.module.ui.attributeEditors;

/**
 * A compact attribute editor for a bar of quick settings, without border or title.
 */
public abstract class QuickEditorPanel extends AbstractToolEditorUI
{
	/**
	 * A transparent panel.
	 */
	protected QuickEditorPanel()
	{
		setOpaque(false);
	}
}
