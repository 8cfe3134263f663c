package com.dormelio.jinx;

import com.dormelio.util.I18nMessage;

/**
 * A session recording; holds the entries of its index.
 */
public final class VCRFile
{
	private VCRFile()
	{
	}

	/**
	 * One entry of a recording's index: an icon, the kind of event and its detail.
	 */
	public static final class IndexEntry
	{
		private final I18nMessage icon;
		private final I18nMessage type;
		private final I18nMessage detail;

		/**
		 * Creates the entry.
		 */
		public IndexEntry(I18nMessage icon, I18nMessage type, I18nMessage detail)
		{
			this.icon = icon;
			this.type = type;
			this.detail = detail;
		}

		/**
		 * Returns the icon.
		 */
		public I18nMessage getIcon()
		{
			return icon;
		}

		/**
		 * Returns the kind of event.
		 */
		public I18nMessage getType()
		{
			return type;
		}

		/**
		 * Returns the detail.
		 */
		public I18nMessage getDetail()
		{
			return detail;
		}
	}
}
