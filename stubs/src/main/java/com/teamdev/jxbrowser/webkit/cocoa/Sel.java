// Stand-in for com.teamdev.jxbrowser.webkit.cocoa.Sel of the commercial JxBrowser library (not
// served): an Objective-C selector, sent as a property setter or getter. A setter "setFoo:" keeps
// its argument under "Foo" for the object; a getter "foo", "isFoo" or "areFoo" returns it (false, 0
// or an empty string while unset).
package com.teamdev.jxbrowser.webkit.cocoa;

import com.jniwrapper.Bool;
import com.jniwrapper.Int;
import com.teamdev.jxbrowser.webkit.cocoa.nsobject.NSObject;
import com.teamdev.jxbrowser.webkit.cocoa.nsstring.NSString;

import java.util.HashMap;
import java.util.Map;

/**
 * An Objective-C selector.
 */
public class Sel
{
	/** The properties set, by object handle and property name. */
	private static final Map<Long, Map<String, Object>> PROPERTIES = new HashMap<Long, Map<String, Object>>();

	/** The selector name. */
	private final String name;

	/**
	 * Creates a selector.
	 */
	private Sel(String name)
	{
		this.name = name;
	}

	/**
	 * Returns the selector of a name.
	 *
	 * @param name the name, such as "setJavaEnabled:"
	 * @return the selector
	 */
	public static Sel getFunction(String name)
	{
		return new Sel(name);
	}

	/**
	 * Sends this setter to an object.
	 *
	 * @param target the object
	 * @param args the one argument
	 */
	public void invoke(NSObject target, Object[] args)
	{
		String property = name.substring(3, name.length() - 1);
		synchronized (PROPERTIES)
		{
			PROPERTIES.computeIfAbsent(target.getValue(), k -> new HashMap<String, Object>()).put(property, args[0]);
		}
	}

	/**
	 * Sends this getter to an object.
	 *
	 * @param target the object
	 * @param returnType the type of the result: Bool, Int or NSString
	 * @return the result
	 */
	public Object invoke(NSObject target, Class<?> returnType)
	{
		String property = name.replaceFirst("^(is|are)(?=[A-Z])", "");
		property = Character.toUpperCase(property.charAt(0)) + property.substring(1);
		Object value;
		synchronized (PROPERTIES)
		{
			value = PROPERTIES.getOrDefault(target.getValue(), new HashMap<String, Object>()).get(property);
		}
		if (value != null)
			return value;
		if (returnType == Bool.class)
			return new Bool(false);
		if (returnType == Int.class)
			return new Int(0);
		return new NSString("");
	}
}
