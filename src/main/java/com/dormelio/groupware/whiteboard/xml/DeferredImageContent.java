package com.dormelio.groupware.whiteboard.xml;

import com.dormelio.util.StringUtils;

import java.lang.ref.SoftReference;

import org.jdom.Text;

/**
 * This class remembers a image as an array of bytes until the image content is actually required
 * to be part of a document. If the document is never rendered to a string, the hex string
 * representation of the bytes is never constructed.
 *
 */
public class DeferredImageContent extends Text {

	private byte[] imageBytes;
	/**
	 * A soft reference lets the hex string be reclaimed under memory pressure, while imageBytes
	 * stays as the source to rebuild it.
	 */
	private SoftReference valueReference = null;

	public DeferredImageContent(byte[] onTheWire) {
		super();
		this.imageBytes = onTheWire;
	}

	/**
	 * This returns a hex string representation of the image content, computing it from the byte[] on
	 * the first request. The string is held only through a SoftReference, so it may be discarded by
	 * the garbage collector and is then recomputed on the next request.
	 */
	public String getValue() {
		String value;

		// Both checks are needed: the reference may exist while the garbage collector has already
		// cleared its string.
		if (valueReference == null || valueReference.get() == null) {
			value = StringUtils.bytesToHex(imageBytes);

			valueReference = new SoftReference(value);
		} else {
			value = (String) valueReference.get();
		}
		return value;
	}

	/**
	 * @see org.jdom.Text#getText()
	 */
	public String getText() {
		// Routes JDOM's text access through the lazy conversion, so output always sees the hex
		// form.
		return getValue();
	}
}
