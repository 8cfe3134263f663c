package com.dormelio.groupware.notes.module.util;

/**
 * Tells whether a line of the notes is an item of one kind of list.
 */
public interface NotesList
{
	/**
	 * Returns true if the line starts as an item of this kind of list.
	 */
	boolean isList(String lineItem);
}
