/*
 * Treats a line as numbered when, after optional whitespace, digits are followed by ')', '.' or
 * '-'.
 */
package com.dormelio.groupware.notes.module.util;

import java.util.regex.Pattern;

public class NumberedListItem implements NotesList
{
	public boolean isList(String lineItem)
	{
		if (lineItem == null)
		{
			return false;
		}
		else
		{
			// Pattern.matches must cover the whole line, hence the trailing .*; "  12. Buy milk"
			// passes the dot pattern, "12 apples" passes none.
			String regexBrace = "^[\\s]*[0-9]+\\).*";  // 1) 2) 3)
			String regexDot = "^[\\s]*[0-9]+\\..*";	   // 1. 2. 3.
			String regexDash = "^[\\s]*[0-9]+\\-.*";   // 1- 2- 3-

			if (Pattern.matches(regexBrace,lineItem))
			{
				return true;
			}

			if (Pattern.matches(regexDot,lineItem))
			{
				return true;
			}

			if (Pattern.matches(regexDash,lineItem))
			{
				return true;
			}

			return false;
		}
	}
}
