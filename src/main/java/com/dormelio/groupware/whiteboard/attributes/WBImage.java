package com.dormelio.groupware.whiteboard.attributes;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.groupware.whiteboard.conference.WBOutputStream;
import com.dormelio.groupware.whiteboard.dataModel.MediaItem;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.WBElement;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

import javax.imageio.ImageIO;

/**
 * The image of an image tool: a media item of the context's media cache, and the palette it came
 * from. In XML the image names its media item, whose bytes the file keeps in its media cache; on a
 * stream the bytes travel with it.
 */
public class WBImage extends AbstractAttribute
{
	/**
	 * The palette an image was taken from; a background image makes its group a background.
	 */
	public enum PaletteType
	{
		/** An ordinary image. */
		IMAGE,
		/** A background image. */
		BACKGROUND
	}

	static final String NAME = "Image";

	private MediaItem media;

	private PaletteType paletteType = PaletteType.IMAGE;

	private SoftReference<Image> decoded;

	/**
	 * An image attribute without an image.
	 */
	public WBImage(WhiteboardContext context)
	{
		super(context, NAME);
	}

	/** @return the media item, or null */
	public MediaItem getMediaData()
	{
		return media;
	}

	/** @return true if there is an image */
	public boolean hasImage()
	{
		return media != null;
	}

	/**
	 * Sets the image; the item goes into the media cache.
	 */
	public void setMediaData(MediaItem item)
	{
		notifyVisibleChange();
		media = (item == null) ? null : context.getMediaCache().add(item);
		decoded = null;
		setAttributeChanged();
		notifySizingChange();
		notifyAttributeChange();
	}

	/** @return the palette the image came from */
	public PaletteType getPaletteType()
	{
		return paletteType;
	}

	/**
	 * @return the decoded image, or null if there is none or it cannot be decoded
	 */
	public Image getImage()
	{
		Image image = (decoded == null) ? null : decoded.get();
		if (image == null && media != null)
		{
			try
			{
				image = ImageIO.read(new ByteArrayInputStream(media.getMedia()));
				decoded = new SoftReference<>(image);
			}
			catch (IOException ex)
			{
				return null;
			}
		}
		return image;
	}

	@Override
	public void merge(AbstractAttribute newAttribute)
	{
		if (newAttribute instanceof WBImage)
		{
			paletteType = ((WBImage) newAttribute).paletteType;
			setMediaData(((WBImage) newAttribute).media);
		}
	}

	/** Writes the palette, then the media ID, type and bytes (ID 0 for none). */
	@Override
	public void objectToStream(WBOutputStream ostr) throws Exception
	{
		ostr.writeByte(paletteType.ordinal());
		if (media == null)
		{
			ostr.writeLong(0L);
			return;
		}
		ostr.writeLong(media.getMediaID().longValue());
		ostr.writeUTF(media.getMimeType());
		ostr.writeInt(media.getMedia().length);
		ostr.write(media.getMedia());
	}

	@Override
	public RegisteredTemplate streamToObject(WBInputStream istr) throws Exception
	{
		paletteType = PaletteType.values()[WBUtils.readByte(istr, NAME + " reads palette")];
		long id = WBUtils.readLong(istr, NAME + " reads media ID");
		if (id == 0L)
		{
			setMediaData(null);
			return null;
		}
		String mime = WBUtils.readUTF(istr, NAME + " reads type");
		byte[] bytes = new byte[WBUtils.readInt(istr, NAME + " reads length")];
		istr.readFully(bytes);
		setMediaData(new MediaItem(Long.valueOf(id), mime, bytes));
		return null;
	}

	@Override
	public String streamToString(WBInputStream istr)
	{
		try
		{
			StringBuilder buf = new StringBuilder(NAME + ": palette=" + WBUtils.readByte(istr, "palette"));
			long id = WBUtils.readLong(istr, "media ID");
			buf.append(", media=").append(Long.toHexString(id));
			if (id != 0L)
			{
				buf.append(", type=").append(WBUtils.readUTF(istr, "type"));
				int length = WBUtils.readInt(istr, "length");
				istr.skipBytes(length);
				buf.append(", ").append(length).append(" bytes");
			}
			return buf.toString();
		}
		catch (IOException ex)
		{
			return NAME + " IOException: " + ex.getMessage();
		}
	}

	/**
	 * Reads MEDIA (the hex ID of an item of the media cache) and PALETTE from an element.
	 */
	@Override
	public RegisteredTemplate elementToObject(WBElement element, ProgressUpdate progress)
	{
		String palette = element.getAttributeValue("PALETTE");
		paletteType = (palette == null) ? PaletteType.IMAGE : PaletteType.valueOf(palette);
		String id = element.getAttributeValue("MEDIA");
		media = (id == null) ? null : context.getMediaCache().getMediaItem(Long.valueOf(Long.parseUnsignedLong(id, 16)));
		decoded = null;
		return null;
	}

	/** Adds an "Image" element naming the media item and the palette. */
	@Override
	public WBElement objectToElement(WBElement parent, ProgressUpdate progress)
	{
		WBElement element = new WBElement(NAME);
		if (media != null)
		{
			element.setAttribute("MEDIA", Long.toHexString(media.getMediaID().longValue()));
		}
		element.setAttribute("PALETTE", paletteType.name());
		parent.addContent(element);
		return null;
	}
}
