/*
 * Checked exception WhiteboardDataFile throws for a missing stream, file or tree.
 */
package com.dormelio.groupware.whiteboard.xml;

public class WhiteboardDataFileException
	extends Exception {
	public WhiteboardDataFileException() {
		super();
	}
	public WhiteboardDataFileException(String s) {
		super(s);
	}
}
