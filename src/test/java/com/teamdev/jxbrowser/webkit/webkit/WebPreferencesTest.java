package com.teamdev.jxbrowser.webkit.webkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jniwrapper.Pointer;
import com.teamdev.jxbrowser.webkit.cocoa.Id;

import org.junit.jupiter.api.Test;

/**
 * Each preference getter reads what its setter's selector wrote.
 */
class WebPreferencesTest
{
	@Test
	void settersAndGettersPair()
	{
		WebPreferences prefs = new WebPreferences(new Pointer.Void(Id.of(new Object()).getValue()));
		assertFalse(prefs.isJavaEnabled());
		prefs.setJavaEnabled(true);
		prefs.setJavaScriptEnabled(true);
		prefs.setJavaScriptCanOpenWindowsAutomatically(true);
		prefs.setPlugInsEnabled(true);
		prefs.setLoadsImagesAutomatically(true);
		prefs.setAllowsAnimatedImages(true);
		prefs.setStandardFontFamily("Serif");
		prefs.setDefaultFontSize(14);
		assertTrue(prefs.isJavaEnabled() && prefs.isJavaScriptEnabled() && prefs.isJavaScriptCanOpenWindowsAutomatically()
				&& prefs.arePlugInsEnabled() && prefs.canLoadsImagesAutomatically() && prefs.isAllowsAnimatedImages());
		assertEquals("Serif", prefs.standardFontFamily());
		assertEquals(14, prefs.defaultFontSize());
	}
}
