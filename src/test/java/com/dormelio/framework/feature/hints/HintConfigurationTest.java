/*
 * Checks that hint definitions parsed by Configuration decide how a hint file's values are typed
 * and accepted. The helper wraps hint elements in a one-feature hint file for path /p, parses it
 * with a HintReader from the same injector and applies the result to a fresh ActionFeature, so
 * each assertion reads what survived parsing.
 */
package com.dormelio.framework.feature.hints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelio.framework.feature.ActionFeature;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.io.StringReader;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.xml.sax.SAXException;

/**
 * Hint definitions give each hint its type; a hint file's values are checked against them.
 */
class HintConfigurationTest
{
	private final Injector injector = Guice.createInjector();

	private ActionFeature hintsOf(String hints)
		throws SAXException
	{
		ActionFeature f = new ActionFeature();
		injector.getInstance(HintReader.class)
			.parseHints(new StringReader("<hints><feature path='/p'>" + hints + "</feature></hints>"))
			.get("/p").apply(f);
		return f;
	}

	@Test
	void valuesAreCheckedByTheDefinedTypes()
		throws Exception
	{
		Configuration config = injector.getInstance(Configuration.class);
		config.parse(new StringReader("<hintdefs configuration='t'>"
			+ "<enum name='side'><value name='left'/><value name='right'/></enum>"
			+ "<hintdef name='rows' type='integer' min='1' max='9'/>"
			+ "<hintdef name='sides' type='set(enum(side))'/></hintdefs>"));
		assertTrue(config.isValid());

		ActionFeature f = hintsOf("<hint name='rows' value='12'/>"
			+ "<hint name='sides' value='right,left'/>");
		// 12 is above the defined max of 9, so the rows hint is dropped rather than failing the
		// whole parse.
		assertFalse(f.hasHint("rows"));
		// The set keeps the file's order, right before left, not the order the enum declares.
		assertEquals("[right, left]", f.getHintValue("sides", Set.class).toString());

		// A localize attribute and an undefined hint name both make the whole parse fail with
		// SAXException.
		assertThrows(SAXException.class, () -> hintsOf("<hint name='rows' value='3' localize='config'/>"));
		assertThrows(SAXException.class, () -> hintsOf("<hint name='cols' value='3'/>"));
	}
}
