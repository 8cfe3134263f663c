package com.dormelio.groupware.whiteboard.module;

import com.dormelio.groupware.whiteboard.AbstractWBFileFilter;
import com.dormelio.util.I18n;

/**
 * File chooser filter of WBD files (*.wbd).
 */
public class WhiteboardWBDFileFilter extends AbstractWBFileFilter
{
	/**
	 * Creates the filter with its localized description.
	 */
	public WhiteboardWBDFileFilter()
	{
		super(I18n.create(WhiteboardWBDFileFilter.class).getString(StringsProperties.WHITEBOARDWBDFILEFILTER_DESCRIPTION),
			"*.wbd");
	}
}
