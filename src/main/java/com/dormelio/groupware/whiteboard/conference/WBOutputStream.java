package com.dormelio.groupware.whiteboard.conference;

import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * The stream whiteboard objects write themselves onto (big-endian, as DataOutputStream).
 */
public class WBOutputStream extends DataOutputStream
{
	/**
	 * @param out where the bytes go
	 */
	public WBOutputStream(OutputStream out)
	{
		super(out);
	}
}
