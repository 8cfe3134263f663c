package com.dormelio.groupware.whiteboard.dataModel;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The bytes of an image (or other media) shared by the tools that show it. Its ID comes from the
 * content, so equal bytes give one item.
 */
public class MediaItem
{
	private final Long mediaID;

	private final String mimeType;

	private final byte[] media;

	/**
	 * @param mediaID the ID
	 * @param mimeType the MIME type of the bytes
	 * @param media the bytes
	 */
	public MediaItem(Long mediaID, String mimeType, byte[] media)
	{
		this.mediaID = mediaID;
		this.mimeType = mimeType;
		this.media = media;
	}

	/**
	 * @return an item whose ID is the first 8 bytes of the SHA-256 of the content
	 */
	public static MediaItem fromContent(String mimeType, byte[] media)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(media);
			return new MediaItem(Long.valueOf(ByteBuffer.wrap(digest).getLong()), mimeType, media);
		}
		catch (NoSuchAlgorithmException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	/** @return the ID */
	public Long getMediaID()
	{
		return mediaID;
	}

	/** @return the MIME type of the bytes */
	public String getMimeType()
	{
		return mimeType;
	}

	/** @return the bytes */
	public byte[] getMedia()
	{
		return media;
	}

	@Override
	public String toString()
	{
		return "MediaItem " + Long.toHexString(mediaID.longValue()) + " " + mimeType + " " + media.length + " bytes";
	}
}
