package com.dormelio.groupware.whiteboard.interfaces;

import com.dormelio.groupware.whiteboard.xml.WBElement;

/**
 * Receives the progress of a long load or save.
 */
public interface ProgressUpdate
{
	/** Names what is being worked on. */
	void setFilename(String name);

	/** Sets the expected total. */
	void setMaximum(int value);

	/** @return the expected total */
	int getMaximum();

	/** Raises the expected total. */
	void incrementMaximum(int increment);

	/** @return the progress so far */
	int getValue();

	/** Sets the progress so far. */
	void setValue(int value);

	/** Reports progress by the element being read. */
	void setValue(WBElement element);
}
