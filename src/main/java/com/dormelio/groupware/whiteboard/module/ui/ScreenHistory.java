/*
 * Keeps an ordered list of visited screen UIDs, with historyIndex pointing at the current entry.
 */
package com.dormelio.groupware.whiteboard.module.ui;

import java.util.LinkedList;

public class ScreenHistory
{
	private LinkedList screenHistory = new LinkedList();
	/**
	 * -1 means nothing visited; visitScreen increments first, so the first visit lands at index 0.
	 */
	private int historyIndex = -1;

	public int getHistoryIndex () {
		return historyIndex;
	}

	public int getHistorySize () {
		return screenHistory.size ();
	}

	public void clearScreenHistory () {
		screenHistory.clear ();
		historyIndex = -1;
	}

	/**
	 * Returns null for any index outside 0 to size-1 instead of throwing.
	 */
	public Long getScreenUID (int index) {
		Long result = null;

		if (index >= 0 && index < screenHistory.size ()) {
			result = (Long) screenHistory.get (index);
		}

		return result;
	}

	public void visitScreen (Long screenUID) {
		historyIndex++;

		if (historyIndex < screenHistory.size ()) {
			// Revisiting the UID already stored at the next slot only advances the cursor and
			// keeps the later entries.
			if (screenUID.equals (screenHistory.get (historyIndex))) {
				return;
			}
			// remove the rest of the list and add the visited id at the end
			screenHistory = (LinkedList) screenHistory.subList (0, historyIndex -1);
		}

		screenHistory.add (screenUID);
	}
}
