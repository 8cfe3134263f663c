/*
 * Checks that a native call into JavaScriptJavaBridge reaches the Java function registered under
 * the given name. Arguments arrive converted from a Cocoa array, and the result goes back as a
 * Cocoa object. The private callJava is reached by reflection with two native handles: the name as
 * an NSString and the arguments as an id.
 */
package com.teamdev.jxbrowser.webkit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jniwrapper.Pointer;
import com.teamdev.jxbrowser.webkit.cocoa.Id;
import com.teamdev.jxbrowser.webkit.cocoa.nsstring.NSString;
import com.teamdev.jxbrowser.webkit.cocoa.nsvalue.NSNumber;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A script call reaching a registered Java function, as the Cocoa side makes it.
 */
class JavaScriptJavaBridgeTest
{
	@Test
	void scriptCallsJavaFunction() throws Exception
	{
		JavaScriptJavaBridge bridge = new JavaScriptJavaBridge();
		List<Object> got = new ArrayList<Object>();
		bridge.registerFunction("add", args ->
		{
			got.addAll(Arrays.asList(args));
			// The first argument arrives as Integer and the second as Double, so 3 + 2.5 gives
			// 5.5.
			return (Integer) args[0] + (Double) args[1];
		});
		bridge.registerFunction("name", args -> "Ann");
		Method callJava = JavaScriptJavaBridge.class.getDeclaredMethod("callJava", long.class, long.class);
		callJava.setAccessible(true);
		long args = Id.of(Arrays.asList(3.0, 2.5, "x", true, new Object())).getValue();

		long sum = (Long) callJava.invoke(bridge, new NSString("add").getValue(), args);
		// 3.0 comes through as Integer 3 while 2.5 stays Double, and the plain Object becomes
		// null.
		assertEquals(Arrays.asList(3, 2.5, "x", true, null), got);
		assertEquals(5.5, new NSNumber(new Id(sum)).doubleValue().getValue());
		long name = (Long) callJava.invoke(bridge, new NSString("name").getValue(), args);
		assertEquals("Ann", new NSString(new Pointer.Void(name)).UTF8String().getValue());
		// An unregistered name yields 0, a null handle.
		assertEquals(0L, callJava.invoke(bridge, new NSString("none").getValue(), args));
	}
}
