package com.dormelio.groupware.whiteboard.module.presentations;

import com.dormelio.util.image.ImageSupport;
import com.dormelio.util.log.LogSupport;

import java.awt.Image;
import java.awt.RenderingHints;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;

/**
 * This class is used to manage the data for the individual files associated
 * with a single presentation file.
 *
 *
 */
class FileEntry
{
	/**
	 * Creation goes through this factory instead of calling the constructor directly.
	 */
	static class Factory
	{
		FileEntry make(int slideIndex, String containingDirectory,
		               String prefix, String mimeType, PowerPointImport.PowerPointLoadDialog progress)
		{
			return new FileEntry(slideIndex, containingDirectory, prefix,
				mimeType, progress);
		}
	}

	String            fileName;
	String            mimeType;
	String            suffix;
	long              fileLength;
	boolean	      emitted = false;

	private byte[]    fileData = null;
	private Image	      fileImage = null;
	private int[]     imageArray;
	private int       height = 0;
	private int       width = 0;
	private Long      checksum = null;
	/**
	 * refCount counts live references and is decremented by dispose. totalRefs only grows and is
	 * used for weighting.
	 */
	private int       refCount = 1;
	private int       totalRefs = 1;
	private PowerPointImport.PowerPointLoadDialog progress = null;


	public FileEntry(int slideIndex, String containingDirectory,
	                 String prefix, String mimeType, PowerPointImport.PowerPointLoadDialog prog)
	{
		this.mimeType = mimeType;
		// Any MIME type other than image/png gets the .jpg suffix.
		suffix = mimeType.equals("image/png") ? ".png" : ".jpg";
		File file = new File(containingDirectory, prefix + slideIndex + suffix);
		this.fileName = file.getAbsolutePath();
		this.progress = prog;

		// A length of -1 marks a missing file. isEmpty treats it the same as a zero-length file.
		if (!file.isFile() || !file.exists()) //missing file (with nonzero data) is an error
		{
			fileLength = -1l;
		}
		else
		{
			this.fileLength = file.length();
		}
	}

	public void reinitialize()
	{
		forgetData();
		checksum = null;
		fileImage = null;
		height = 0;
		width = 0;

		File file = new File(fileName);
		if (!file.isFile() || !file.exists()) //missing file (with nonzero data) is an error
		{
			fileLength = -1l;
		}
		else
		{
			this.fileLength = file.length();
		}
	}

	public String getPath()
	{
		return fileName;
	}


	public String getContainingDir()
	{
		if (fileName == null)
		{
			return null;
		}

		return new File(fileName).getParent();
	}


	public String getMimeType()
	{
		return mimeType;
	}


	/**
	 * Add a reference to this file.
	 */
	public void addRef()
	{
		refCount++;
		totalRefs++;
	}


	/**
	 * Get the number of references known to exist to this file.
	 *
	 * @return  the ref count
	 */
	public int getNumRefs()
	{
		return totalRefs;
	}


	/**
	 * Get the length of file managed by this entry weighted by the number
	 * of references to this entry.
	 *
	 * @return  the length
	 */
	public long getWeightedLength()
	{
		if (emitted)
		{
			return 0;
		}
		if (totalRefs <= 1)
		{
			return fileLength;
		}
		// Shares the length among references. For example, 9000 bytes with 3 refs gives 3000. A
		// missing file with one ref yields -1.
		return fileLength / totalRefs;
	}


	/**
	 * Read the data for this entry from disk if it has not been read yet
	 * and the entry is not empty.
	 *
	 * @return  <code>true</code> unless the file is missing or reading
	 *          of the data failed
	 */
	public boolean readData()
	{
		FileInputStream fis = null;

		// Reads only once, and only for non-empty files. A zero-length file returns true with null
		// data.
		if (fileLength > 0 && fileData == null)
		{
			// Cleared so the checksum is recomputed from the freshly read bytes.
			checksum = null;
			fileData = new byte[(int)fileLength];
			try
			{
				fis = new FileInputStream(fileName);
				// A single read call must return the whole file. A shorter read marks the entry
				// missing.
				if (fileLength != fis.read(fileData))
				{
					LogSupport.error(this, "readData", "File short read error: " + fileName + ", should read: " + fileLength);
					fileLength = -1;
					fileData = null;
				}
			}
			catch (IOException ex)
			{
				LogSupport.exception(this, "readData", ex, false, "read error: " + fileName);
				fileLength = -1;
				fileData = null;
			}
			finally
			{
				if (fis != null)
				{
					try
					{
						fis.close();
					}
					catch (IOException ex)
					{ /* ignore */
					}
				}
			}
		}
		return (fileLength >= 0);
	}

	/**
	 * Get the read in data for this entry, reading the data from disk if
	 * necessary. If the entry is empty, then <code>null</code> is returned.
	 *
	 * @return  the data for the file, or <code>null</code> if not available
	 *          (or reading of the data failed)
	 */
	public byte[] getData()
	{
		readData();
		return fileData;
	}


	/**
	 * Replace the data in this file entry and write it to the file.
	 *
	 * @param data  the data to replace existing data
	 * @param img   the decoded image for the data, or <code>null</code>
	 */
	public void replaceData(byte[] data, Image img)
	{
		// State is cleared before writing, so a failed write leaves the entry marked missing with
		// nothing cached.
		checksum = null;
		fileData = null;
		fileLength = -1l;
		fileImage = null;
		height = 0;
		width = 0;

		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(fileName);
			fos.write(data);
			fos.flush();
		}
		catch (IOException iox)
		{
			LogSupport.exception(this, "replaceData", iox, true, "write error: " + fileName);
			return;
		}
		finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (Throwable x)
				{ /* ignore */
				}
			}
		}

		fileLength = (long)data.length;
		fileData = data;

		if (img != null)
		{
			int w = img.getWidth(null);
			int h = img.getHeight(null);
			// The image is kept only when its size is known. Otherwise getImage decodes it from
			// the data later.
			if ((w > 0) && (h > 0))
			{
				width = w;
				height = h;
				fileImage = img;
			}
		}
	}


	/**
	 * Indicate whether the file has been read in.
	 *
	 * @return  <code>true</code> if the file data has been read in
	 */
	public boolean isDataRead()
	{
		return fileData != null;
	}


	/**
	 * Purge any cached data for this entry.
	 */
	public void forgetData()
	{
		fileData = null;
	}


	/**
	 * Get a checksum for the data covered by the entry.
	 *
	 * @return  the checksum for this file's data
	 */
	public Long getEncodingChecksum()
	{
		// The CRC32 of the whole file is cached. A missing or empty file gives 0.
		if (checksum == null)
		{
			readData();
			if (fileData != null)
			{
				CRC32 crc32 = new CRC32();
				crc32.update(fileData);
				checksum = new Long(crc32.getValue());
			}
			else
			{
				checksum = new Long(0);
			}
		}

		return checksum;
	}


	/**
	 * Get a rendered image of the defined file's data.
	 *
	 * @return   the image (or  <code>null</code> if the
	 *           content is not properly decoded)
	 */
	public Image getImage()
	{
		if (fileImage == null)
		{
			readData();
			// No decoding happens for missing or empty data, so null is returned.
			if ((fileData != null) && (fileData.length > 0))
			{
				try
				{
					fileImage = ImageSupport.loadImage(mimeType, fileData, true).getImage();
				}
				catch (IOException iox)
				{
					LogSupport.exception(this, "getImage", iox, true, "I/O error converting content of " + fileName);
					throw new RuntimeException("Presentation image failed to load: " + new File(fileName).getName(), iox);
				}
				// Cancellation is checked before waiting for the image and again when loading
				// fails.
				if (progress != null)
				{
					progress.checkCancelled();
				}
				if (!ImageSupport.waitForImage(fileImage))
				{
					if (progress != null)
					{
						progress.checkCancelled();
					}
					throw new RuntimeException("Presentation image failed to load: " + new File(fileName).getName() + "\n" + mimeType);
				}
				height = fileImage.getHeight(null);
				width = fileImage.getWidth(null);
			}
		}
		return fileImage;
	}


	private static void displayImage(Image img, String title, int w, int h)
	{
	}

	public byte[] getScaledImage(int scaleWidth, int scaleHeight)
	{
		return getScaledImage(scaleWidth, scaleHeight, null);
	}

	/**
	 * Get a scaled image from the defined file's data, encoded in the
	 * entry's MIME type (<b>PNG</b> or <b>JPEG</b>).
	 *
	 * @param  scaleWidth    the target width
	 * @param  scaleHeight   the target height
	 * @param  imgOut        if non-<code>null</code>, set array to scaled image
	 *
	 * @return               the encoded image
	 */
	public byte[] getScaledImage(int scaleWidth, int scaleHeight, Image[] imgOut)
	{
		getImage();
		// At the original size, the original bytes are returned without re-encoding, and imgOut is
		// left untouched.
		if ((width == scaleWidth) && (height == scaleHeight))
		{
			return fileData;
		}

		Image scaledImage = ImageSupport.getScaledInstance(fileImage, scaleWidth, scaleHeight, RenderingHints.VALUE_INTERPOLATION_BICUBIC, true);
		byte[] encoding = null;
		try
		{
			if (mimeType.equals("image/png"))
			{
				// PNG uses compression level 9. JPEG uses quality 85.
				encoding = ImageSupport.encodeAsPNG(scaledImage, 9);
			}
			else if (mimeType.equals("image/jpeg"))
			{
				encoding = ImageSupport.encodeAsJPEG(scaledImage, 85);
			}
			else
			{
				throw new RuntimeException("Unsupported image encoding: " + mimeType);
			}
		}
		finally
		{
			// The flush runs even when encoding throws.
			scaledImage.flush();
		}

		if ((imgOut != null) && (imgOut.length > 0))
		{
			imgOut[0] = scaledImage;
		}
		return encoding;
	}


	int[] getImageArray()
	{
		getImage();
		int imgW = getWidth();
		int imgH = getHeight();
		// One int per pixel, width x height. If filling fails, the exception is logged and the
		// array is returned as allocated.
		this.imageArray = new int[imgW * imgH];
		try
		{
			ImageSupport.getImageArray(getImage(), imgW, imgH, imageArray);
		}
		catch(Exception ex)
		{
			LogSupport.message(this, "getImageArray", "Exception: " + ex.getMessage());
		}
		return this.imageArray;
	}


	/**
	 * Get the width of this image.
	 *
	 * @return   the width
	 */
	public int getWidth()
	{
		getImage(); //make sure image has been read in
		return width;
	}


	/**
	 * Get the height of this image.
	 *
	 * @return   the height
	 */
	public int getHeight()
	{
		getImage(); //make sure image has been read in
		return height;
	}


	/**
	 * Indicate whether this file entry is empty (no data).
	 *
	 * @return   <code>true</code> if the entry if empty
	 */
	public boolean isEmpty()
	{
		// True both for missing files (-1) and for zero-length files.
		return fileLength < 1;
	}


	/** Get a string representation of this file.
	 * @return the string
	 */
	@Override
	public String toString()
	{
		return "FileEntry [ name=" + new File(fileName).getName() +
		       ",type=" + mimeType +
		       ",len=" + fileLength +
		       ",w=" + width +
		       ",h=" + height +
		       ",ref=" + refCount +
		       ",maxRef=" + totalRefs +
		       ",img=" + fileImage +
		       ",datalen=" + (fileData == null ? -1 : fileData.length) +
		       ",imgLen=" + ((imageArray == null) ? -1 : imageArray.length) + " ]";
	}


	public void dispose()
	{
		// Cached data is released only when the last live reference is disposed. totalRefs is
		// unchanged.
		refCount--;
		if (refCount > 0)
		{
			return;
		}

		Image tmpImage = fileImage;
		fileImage = null;	//getImage() will recreate if needed
		imageArray = null;	//getImageArray() will recreate if needed
		fileData = null;		//getData() will re-read if needed
		if (tmpImage != null)
		{
			tmpImage.flush();
		}
	}
}
