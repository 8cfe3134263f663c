package com.dormelio.groupware.whiteboard.attributes;

/**
 * An editor of attributes of one kind, for all selected tools at once.
 */
public interface AttributeEditorInterface
{
	/** @return a new editor of the same kind */
	AttributeEditorInterface newInstance();

	/** Adds an attribute to edit. */
	void addAttribute(AbstractAttribute attribute);

	/** Removes an attribute; true if none is left. */
	boolean removeAttribute(AbstractAttribute attribute);

	/** Applies the edits to the attributes. */
	void applyChanges();

	/** @return true if the edits can be applied */
	boolean isApplyValid();

	/** @return the property panel (tab) of the editor */
	String getTabName();

	/** @return the name shown for the editor */
	String getDisplayName();

	/** Shows the common value of the attributes. */
	void evaluateAttributes();
}
