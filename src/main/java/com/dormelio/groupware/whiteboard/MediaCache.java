package com.dormelio.groupware.whiteboard;

import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.groupware.whiteboard.conference.WBOutputStream;
import com.dormelio.groupware.whiteboard.dataModel.MediaItem;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.DeferredImageContent;
import com.dormelio.groupware.whiteboard.xml.WBElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The media (image bytes) of a whiteboard by ID. A file keeps the media of its images in a
 * "MediaCache" element, one "Media" element of hex text per item.
 */
public class MediaCache
{
	/** The element name of the media cache in a file. */
	public static final String ELEMENT = "MediaCache";

	private final Map<Long, MediaItem> items = new LinkedHashMap<>();

	/**
	 * Keeps an item; an item with the same ID already kept is kept instead.
	 *
	 * @return the item kept
	 */
	public synchronized MediaItem add(MediaItem item)
	{
		MediaItem kept = items.putIfAbsent(item.getMediaID(), item);
		return (kept == null) ? item : kept;
	}

	/** @return the item with that ID, or null */
	public synchronized MediaItem getMediaItem(Long id)
	{
		return items.get(id);
	}

	/**
	 * Adds a "MediaCache" element with the given items, by ID order, to a file's root. Nothing is
	 * added when there are none.
	 */
	public void emitMediaCache(WBElement root, HashSet mediaSet, ProgressUpdate progress)
	{
		List<MediaItem> list = new ArrayList<>();
		for (Object item : mediaSet)
		{
			if (item != null)
			{
				list.add((MediaItem) item);
			}
		}
		if (list.isEmpty())
		{
			return;
		}
		list.sort(Comparator.comparing(MediaItem::getMediaID));
		WBElement cache = new WBElement(ELEMENT);
		for (MediaItem item : list)
		{
			WBElement media = new WBElement("Media");
			media.setAttribute("ID", Long.toHexString(item.getMediaID().longValue()));
			media.setAttribute("TYPE", item.getMimeType());
			media.addContent(new DeferredImageContent(item.getMedia()));
			cache.addContent(media);
			progress.setValue(progress.getValue() + 1);
		}
		root.addContent(cache);
	}

	/**
	 * Keeps the items of a file's "MediaCache" element.
	 */
	public void readMediaCache(WBElement cache)
	{
		for (Object child : cache.getChildren("Media"))
		{
			WBElement media = (WBElement) child;
			add(new MediaItem(Long.valueOf(Long.parseUnsignedLong(media.getAttributeValue("ID"), 16)),
				media.getAttributeValue("TYPE"), HexFormat.of().parseHex(media.getTextTrim())));
		}
	}

	/**
	 * Writes which media this side holds: a count, then ID and size of each.
	 */
	public synchronized void emitDefinedMedia(WBOutputStream ostr) throws IOException
	{
		ostr.writeInt(items.size());
		for (MediaItem item : items.values())
		{
			ostr.writeLong(item.getMediaID().longValue());
			ostr.writeInt(item.getMedia().length);
		}
	}

	/**
	 * Reads which media the other side holds.
	 *
	 * @return media ID to size
	 */
	public HashMap readDefinedMedia(WBInputStream istr) throws IOException
	{
		HashMap<Long, Integer> media = new HashMap<>();
		int count = WBUtils.readInt(istr, "MediaCache reads count");
		for (int i = 0; i < count; i++)
		{
			Long id = Long.valueOf(WBUtils.readLong(istr, "MediaCache reads ID"));
			media.put(id, Integer.valueOf(WBUtils.readInt(istr, "MediaCache reads size")));
		}
		return media;
	}
}
