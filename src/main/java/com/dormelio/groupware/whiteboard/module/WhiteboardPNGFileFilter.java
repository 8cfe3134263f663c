package com.dormelio.groupware.whiteboard.module;

import com.dormelio.groupware.whiteboard.AbstractWBFileFilter;
import com.dormelio.util.I18n;

/**
 * File chooser filter of PNG files (*.png).
 */
public class WhiteboardPNGFileFilter extends AbstractWBFileFilter
{
	/**
	 * Creates the filter with its localized description.
	 */
	public WhiteboardPNGFileFilter()
	{
		super(I18n.create(WhiteboardPNGFileFilter.class).getString(StringsProperties.WHITEBOARDPNGFILEFILTER_DESCRIPTION),
			"*.png");
	}
}
