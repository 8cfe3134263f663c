/*
 * Reads and writes settings on a native WebPreferences object that this wrapper holds through its
 * NSObject pointer. Every accessor looks up an Objective-C selector by name with Sel.getFunction
 * and invokes it on this object. Setters pass the argument wrapped as a Bool, Int or NSString.
 * Getters pass the expected return class, then cast the result and unwrap it to a Java value.
 * Selectors that end in a colon take exactly one argument.
 */
package com.teamdev.jxbrowser.webkit.webkit;

import com.jniwrapper.Bool;
import com.jniwrapper.Int;
import com.jniwrapper.Pointer;
import com.teamdev.jxbrowser.webkit.cocoa.CClass;
import com.teamdev.jxbrowser.webkit.cocoa.Sel;
import com.teamdev.jxbrowser.webkit.cocoa.nsobject.NSObject;
import com.teamdev.jxbrowser.webkit.cocoa.nsstring.NSString;

/**
 * This class represents web preferences for Cocoa browser.
 */
public class WebPreferences extends NSObject {

    private static final CClass CLASSID = new CClass("WebPreferences");

    public WebPreferences(Pointer.Void pointer) {
        super(pointer);
    }

    public void setJavaEnabled(boolean enabled) {
        Sel.getFunction("setJavaEnabled:").invoke(this, new Object[]{new Bool(enabled)});
    }

    public boolean isJavaEnabled() {
        return ((Bool) Sel.getFunction("isJavaEnabled").invoke(this, Bool.class)).getValue();
    }

    public void setJavaScriptEnabled(boolean enabled) {
        Sel.getFunction("setJavaScriptEnabled:").invoke(this, new Object[]{new Bool(enabled)});
    }

    public boolean isJavaScriptEnabled() {
        return ((Bool) Sel.getFunction("isJavaScriptEnabled").invoke(this, Bool.class)).getValue();
    }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean enabled) {
        Sel.getFunction("setJavaScriptCanOpenWindowsAutomatically:").invoke(this, new Object[]{new Bool(enabled)});
    }

    /**
     * The getter selector has no "is" prefix, so its name differs from the Java method name.
     */
    public boolean isJavaScriptCanOpenWindowsAutomatically() {
        return ((Bool) Sel.getFunction("javaScriptCanOpenWindowsAutomatically")
                .invoke(this, Bool.class)).getValue();
    }

    public void setPlugInsEnabled(boolean enabled) {
        Sel.getFunction("setPlugInsEnabled:").invoke(this, new Object[]{new Bool(enabled)});
    }

    public boolean arePlugInsEnabled() {
        return ((Bool) Sel.getFunction("arePlugInsEnabled").invoke(this, Bool.class)).getValue();
    }

    public void setLoadsImagesAutomatically(boolean enabled) {
        Sel.getFunction("setLoadsImagesAutomatically:").invoke(this, new Object[]{new Bool(enabled)});
    }

    /**
     * Calls the "loadsImagesAutomatically" selector, which has a different name from this method.
     */
    public boolean canLoadsImagesAutomatically() {
        return ((Bool) Sel.getFunction("loadsImagesAutomatically").invoke(this, Bool.class)).getValue();
    }

    public void setAllowsAnimatedImages(boolean enabled) {
        Sel.getFunction("setAllowsAnimatedImages:").invoke(this, new Object[]{new Bool(enabled)});
    }

    public boolean isAllowsAnimatedImages() {
        return ((Bool) Sel.getFunction("allowsAnimatedImages").invoke(this, Bool.class)).getValue();
    }

    public String standardFontFamily() {
        // The returned NSString is converted to a Java String through its UTF-8 form.
        return ((NSString) Sel.getFunction("standardFontFamily").invoke(this, NSString.class)
        ).UTF8String().getValue();
    }

    public void setStandardFontFamily(String standardFontSize) {
        // The Java string is wrapped in a new NSString before it is passed to the selector.
        Sel.getFunction("setStandardFontFamily:").invoke(this, new Object[]{new NSString(
                standardFontSize)});
    }

    public int defaultFontSize() {
        // The Int result is narrowed to a Java int with a cast.
        return (int) ((Int) Sel.getFunction("defaultFontSize").invoke(this, Int.class)).getValue();
    }

    public void setDefaultFontSize(int defaultFontSize) {
        Sel.getFunction("setDefaultFontSize:").invoke(this, new Object[]{new Int(defaultFontSize)});
    }
}
