package com.dormelio.groupware.whiteboard.dataModel;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A super class which implements the protocols required of all data objects
 * which will be added to other base objects unique attributes.
 *
 */
public abstract class AttributeObject extends RegisteredTemplate
{
	// ***************************************************************
	// ************************* Methods *****************************
	// ***************************************************************

	/**
	 * get the current state of this attribute object as a byte stream which can
	 * be restored to an equivalent attribute object using the streamToAttribute
	 * method.
	 *
	 * @param out the data output stream to write this attribute object's state
	 *        to
	 */
	public abstract void attributeToStream(DataOutputStream out);

	/**
	 * set the state of this attribute object from a stream of bytes.
	 *
	 * @param in the DataInputStream to read state from
	 * @param registry the registry to use in registering or creating entries
	 *        during the streamToAttribute process
	 */
	public abstract void streamToAttribute(DataInputStream in, RegisteredTemplate registry);
}
