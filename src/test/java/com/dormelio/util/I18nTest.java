package com.dormelio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Tests of {@link I18n}: bundle lookup, formatting, missing keys and the dummy image.
 */
class I18nTest
{
	/** Keys of the test bundle. */
	enum Keys implements PropertiesEnum
	{
		GREETING("I18nTest.greeting"), MISSING("I18nTest.missing");

		private final String key;

		Keys(String key)
		{
			this.key = key;
		}

		public String propName()
		{
			return key;
		}
	}

	private final I18n i18n = I18n.create(new Object()
	{
	});

	@Test
	void stringsAreFormattedAndMissingKeysGiveTheKey()
	{
		assertEquals("Hello Ann, you have 3 notes", i18n.getString(Keys.GREETING, "Ann", 3));
		assertEquals("I18nTest.missing", i18n.getString(Keys.MISSING));
		assertEquals("Hello {0}, you have {1} notes", i18n.getStringLegacy("I18nTest.greeting"));
		assertEquals("Hello Bo, you have 1 notes",
				i18n.getStringLegacy("I18nTest.greeting", new Object[] { "Bo", 1 }));
		assertEquals("No.such.key", i18n.getStringLegacy("No.such.key"));
	}

	@Test
	void imagesNotFoundAreTheDummyImage()
	{
		assertTrue(i18n.isDummyImage(i18n.getImage("I18nTest.icon")));
		assertTrue(i18n.isDummyImage(i18n.getImage(Keys.MISSING)));
		assertNull(i18n.getURLforPath("none.png"));
	}
}
