package com.dormelio.groupware.whiteboard.module;

import com.dormelio.groupware.whiteboard.AbstractWBFileFilter;
import com.dormelio.util.I18n;

/**
 * File chooser filter of PDF files (*.pdf).
 */
public class WhiteboardPDFFileFilter extends AbstractWBFileFilter
{
	/**
	 * Creates the filter with its localized description.
	 */
	public WhiteboardPDFFileFilter()
	{
		super(I18n.create(WhiteboardPDFFileFilter.class).getString(StringsProperties.WHITEBOARDPDFFILEFILTER_DESCRIPTION),
			"*.pdf");
	}
}
