package com.dormelio.groupware.notes.module.util;

import java.util.regex.Pattern;

public class AlphaListItem implements NotesList
{
	public boolean isList(String lineItem)
	{
		if (lineItem == null)
		{
			return false;
		}
		else
		{
			// The marker is one non-digit, non-space character.
			String regexBrace = "^[\\s]*[^0-9\\s]\\).*";  // a) b) c)
			String regexDot = "^[\\s]*[^0-9\\s]\\..*";	   // a. b. c.
			String regexDash = "^[\\s]*[^0-9\\s]\\-.*";   // a- b- c-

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
