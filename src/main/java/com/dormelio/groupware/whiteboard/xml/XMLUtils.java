package com.dormelio.groupware.whiteboard.xml;

import java.util.regex.Pattern;

import org.jdom.Verifier;

/**
 * This class defines the escaping and unescaping of unicode characters in a
 * String that are not valid in XML. They are escaped as decimal character
 * references.
 *
 */
public class XMLUtils
{
	/**
	 * Returns the string of the original with all unicode characters not
	 * valid in XML substituted with their decimal value, enclosed in
	 * "&#" and ";"; '&' is escaped too, so unescaping gives the original back.
	 *
	 * @param orig - String to escape
	 * @return the string modified with the escaped unicode characters
	 */
	static public String escapeXMLUnicode(String orig)
	{
		if(orig == null) {
			return orig;
		}

		StringBuffer reply = new StringBuffer();

		for(int i = 0; i < orig.length(); i++) {
			char c = orig.charAt(i);

			if(Verifier.isXMLCharacter(c) && c != '&') {
				reply.append(c);
			} else {
				reply.append("&#");
				// The char widens to int, so the code is written in decimal; U+0001 becomes
				// "&#1;".
				reply.append(Integer.toString(c) + ";");
			}
		}

		return reply.toString();
	}

	/**
	 * Returns the string of the original with all escaped unicode characters
	 * unescaped.
	 *
	 * @param orig - String to unescape
	 * @return the string modified with the characters replaced.
	 */
	static public String unescapeXMLUnicode(String orig)
	{
		if(orig == null) {
			return orig;
		}

		StringBuffer buf = new StringBuffer();

		// The separator never occurs in orig, so the split below only breaks where separators were
		// inserted.
		String separator = chooseSeparator(orig);

		// A separator goes before every "&#" and the text is split there; quoting makes "^" and
		// "#" literal. With "^", "a&#1;b" splits into "a" and "&#1;b".
		String[] parts = (orig.replaceAll("&#", separator+"&#")).split(Pattern.quote(separator));

		for(String part : parts) {
			int idx = part.indexOf(";");
			// Only a part that starts with "&#" and has a ";" can hold a reference; everything
			// else is copied unchanged.
			if(idx != -1 && part.startsWith("&#")) {
				String candidate = part.substring(2, idx);
				String remains = part.substring(idx + 1);
				int replaceValue = -1;
				try {
					replaceValue = Integer.parseInt(candidate);
				} catch(NumberFormatException nfe) {
					replaceValue = -1;
				}

				// A code that doesn't parse keeps the whole part, including "&#", as it was.
				if(replaceValue == -1) {
					buf.append(part);
				} else {
					buf.append((char)replaceValue + remains);
				}
			} else {
				buf.append(part);
			}
		}

		return buf.toString();
	}

	/**
	 * Tries single then double symbols in order; throws IllegalArgumentException only when all
	 * twelve occur in the input.
	 */
	private static String chooseSeparator(String original) {
		/*
		 * The condition that prompts escaping is original containing "&#", so don't
		 * bother looking at separators that include that combination
		  */
		String[] potentials = {"^","~","#","^~","^#","~#","~^","#^","#~","~~","^^","##"};

		for(String sep : potentials) {
			if(!original.contains(sep)) {
				return sep;
			}
		}

		throw new IllegalArgumentException("Could not find a separator to use with this document");
	}
}
