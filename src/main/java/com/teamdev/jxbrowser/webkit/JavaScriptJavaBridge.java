/*
 * Lets script code call Java functions registered by name, converting values across the
 * Objective-C boundary. registerFunction fills a map from names to functions. callJava takes raw
 * pointers to an NSString name and an argument array, looks up the name, converts each argument
 * with toJava, runs the function and turns its result into an Objective-C object pointer with
 * toJavaScript. An unknown name, a thrown exception or an unsupported result type all come back as
 * 0. The map is an unsynchronized HashMap, so registration and calls need one thread or outside
 * locking.
 */
package com.teamdev.jxbrowser.webkit;

import com.jniwrapper.DoubleFloat;
import com.jniwrapper.Int;
import com.jniwrapper.Int64;
import com.jniwrapper.Pointer;
import com.jniwrapper.ShortInt;
import com.jniwrapper.SingleFloat;
import com.teamdev.jxbrowser.webkit.cocoa.Id;
import com.teamdev.jxbrowser.webkit.cocoa.nsobject.NSObject;
import com.teamdev.jxbrowser.webkit.cocoa.nsstring.NSString;
import com.teamdev.jxbrowser.webkit.cocoa.nsvalue.NSNumber;
import com.teamdev.jxbrowser.webkit.webkit.WebScriptObject;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents the bridge between JavaScript and Java.
 * It provides ability to register java function as JavaScript
 * callable.
 *
 */
public class JavaScriptJavaBridge {
    /**
     * Keyed by the exact function name. A later registration under the same name replaces the
     * earlier function, because put overwrites.
     */
    private final Map<String, SafariBrowserFunction> registeredFunctions =
            new HashMap<String, SafariBrowserFunction>();

    /**
     * Redirects Java Scripts method calls to Java.
     *
     * @param funNameRef pointer to function name (NSString)
     * @param funArgsRef function argument (NSArray)
     * @return pointer to the converted result, or 0 if there is none
     */
    private long callJava(long funNameRef, long funArgsRef) {
        String functionName = new NSString(new Pointer.Void(funNameRef)).UTF8String().getValue();
        // An unregistered name returns 0 before the argument pointer is read.
        if (!registeredFunctions.containsKey(functionName)) {
            return 0;
        } else {
            WebScriptObject webScriptObject = new WebScriptObject(new Pointer.Void(funArgsRef));
            Object[] javaArgs = toJavaArgs(webScriptObject);
            SafariBrowserFunction safariBrowserFunction = registeredFunctions.get(functionName);
            try {
                // Exceptions from the function are printed and reported as 0, the same value as an
                // unknown name or a null result, so the script cannot tell these cases apart.
                Object resultObject = safariBrowserFunction.invoke(javaArgs);
                return toJavaScript(resultObject);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    /**
     * Registers java function as JavaScript callable.
     *
     * @param functionName the name of the function
     * @param browserFunction the implementation of the function
     */
    public void registerFunction(String functionName, SafariBrowserFunction browserFunction) {
        registeredFunctions.put(functionName, browserFunction);
    }

    private Object[] toJavaArgs(WebScriptObject webScriptObject) {
        // The arguments are read like a script array: the length property gives the count, then
        // each element is fetched by index. For example, length 2 gives a two-slot array filled
        // from indices 0 and 1.
        Id length = webScriptObject.valueForKey("length");
        NSNumber nsLength = new NSNumber(length);
        Object[] javaArgs = new Object[(int) nsLength.intValue().getValue()];
        for (int i = 0; i < javaArgs.length; i++) {
            javaArgs[i] = toJava(webScriptObject.webScriptValueAtIndex(i));
        }
        return javaArgs;
    }

    private Object toJava(Id id) {
        //get Java Object from Pointer
        NSObject browserFuncArgument = new NSObject(id);
        // Strings become Java Strings and numbers are split by their objCType code. Any other
        // class, and any number code other than d or c, becomes null.
        if (browserFuncArgument.isKindOfClass(NSObject.getCClass("NSString")).getValue()) {
            return new NSString(id).UTF8String().getValue();
        } else if (browserFuncArgument.isKindOfClass(NSObject.getCClass("NSNumber")).getValue()) {
            // NSNumber has objCType function which returns type of the number
            NSNumber number = new NSNumber(id);
            String objCType = number.objCType().getValue();
            if (objCType.equals("d")) {
                double doubleValue = number.doubleValue().getValue();
                // A double with no fractional part comes back as an Integer: 3.0 gives 3, while
                // 2.5 stays the Double 2.5. The cast clamps values outside int range, so 1e10
                // leaves a nonzero difference and stays a Double.
                int intValue = (int) doubleValue;
                if (doubleValue - intValue != 0) {
                    return doubleValue;
                } else {
                    return intValue;
                }
            } else if (objCType.equals("c")) {
                // The char code c is read with boolValue, so it yields a Boolean.
                return number.boolValue().getValue();
            }
        }
        return null;
    }

    private long toJavaScript(Object resultObject) {
        if (resultObject instanceof String) {
            // Each supported Java type goes to the matching NSString or NSNumber factory, and the
            // raw pointer is returned. Null, Byte, Character and any other object give 0.
            return new NSString((String) resultObject).getValue();
        } else if (resultObject instanceof Integer) {
            return NSNumber.static_numberWithInt(new Int((Integer) resultObject)).getValue();
        } else if (resultObject instanceof Short) {
            return NSNumber.static_numberWithShort(new ShortInt((Short) resultObject)).getValue();
        } else if (resultObject instanceof Float) {
            return NSNumber.static_numberWithFloat(new SingleFloat((Float) resultObject)).getValue();
        } else if (resultObject instanceof Double) {
            return NSNumber.static_numberWithDouble(new DoubleFloat((Double) resultObject)).getValue();
        } else if (resultObject instanceof Long) {
            return NSNumber.static_numberWithLongLong(new Int64((Long) resultObject)).getValue();
        } else if (resultObject instanceof Boolean) {
            return NSNumber.static_numberWithBool((Boolean) resultObject).getValue();
        } else {
            return 0;
        }
    }
}
