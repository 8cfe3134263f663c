/*
 * Treats a line as bulleted when, after optional whitespace, it starts with one or more '-', '*'
 * or bullet characters.
 */
package com.dormelio.groupware.notes.module.util;

import java.util.regex.Pattern;

public class BulletedListItem implements NotesList
{
	public boolean isList(String lineItem)
	{
		if (lineItem == null)
		{
			return false;
		}
		else
		{
			String regexBullet = "^\\s*[-*\u2022]+.*"; // bulleted

			if (Pattern.matches(regexBullet,lineItem))
			{
				return true;
			}

			return false;
		}
	}
}
