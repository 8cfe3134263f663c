package com.dormelio.groupware.whiteboard.module.imageloading;

import com.dormelio.groupware.whiteboard.attributes.WBImage;
import com.dormelio.groupware.whiteboard.tools.PaletteImage;
import com.dormelio.platform.Platform;
import com.dormelio.util.Debug;
import com.dormelio.util.image.ImageInfo;
import com.dormelio.util.image.ImageMimeUtilities;
import com.dormelio.util.image.ImageSupport;
import com.dormelio.util.log.LogSupport;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

import javax.swing.ImageIcon;

/**
 *  This class is used to hold all of the characteristics and image data bytes
 *  associated with a single image.
 */
public class ImageData implements PaletteImage, Cloneable
{
    /** imageBytes SoftReference */
    private SoftReference<byte []> imageBytesSoftRef =
            null;
    /** image bytes if in memory */
    private byte [] imageBytes = null;
    /** image bytes file if not in memory */
    private File imageBytesFile = null;
    /** Number of bytes in image array */
    private int imageByteCount = 0;
    /** image pathname */
    private String pathname = "";
    /** pathname with its directory part removed */
    private String suffixedFileName = "";
    /** image name with mime file suffix removed */
    private String name = "";
    /** path/filename of image source file */
    private String sourceFile = "";
    /** path/filename of image file URL corresponding to sourceFile */
    private String url = "";
    /** Image source mime type */
    private String mimeType = "";
    /** ImageIcon used in JList */
    private ImageIcon imageIcon = null;
    /** Image reference */
    private SoftReference<Image> imageSoftRef = null;
    /** Hard Image reference */
    private Image imageHardRef = null;
    /** tooltip for JList entry */
    private String toolTipString = null;
    /** image width */
    private int width = 0;
    /** image height */
    private int height = 0;
    /** Current animation step index */
    private int animationIndex = 0;
    /**
     * Amount of elapsed time since the most recent frame animation change
     */
    private long animationTime = 0L;
    private WBImage.PaletteType paletteType;


    /**  Creates a new ImageData instance
     *
     * @param imageData A byte array that provides image data that corresponds
     * to the image source file.
     * @param pathname the path of this image.  Its file name and suffix give
     * the image name and mime type.
     * @param sourceFile the file containing the imageData and/or image.
     * @param url The associated file URL image data
     * @param image if not <code>null</code>, this Image is used as is.  If
     * <code>null</code> then the image is created from imageData.
     */
    public ImageData(byte [] imageData, String pathname, String sourceFile,
                     String url, Image image)
    {
        // The bytes are held here only until they are written to the temporary file. They are
        // cleared at the end, so afterwards only the soft reference and the file keep them.
        imageBytes = imageData;

        this.pathname = pathname;
        this.sourceFile = sourceFile;
        this.url = url;

        // Strips the directory, then the last suffix. Where the separator is '/',
        // "/pics/cat.v2.png" gives "cat.v2.png" and the name "cat.v2". A file name with no '.'
        // is used whole as the name.
        int nameStart = pathname.lastIndexOf(File.separatorChar);

        if (nameStart < 0)
        {
            nameStart = 0;
        }
        else
        {
            ++nameStart;
        }

        suffixedFileName = pathname.substring(nameStart);
        name = suffixedFileName.lastIndexOf(".") < 0 ? suffixedFileName
                : suffixedFileName.substring(0, suffixedFileName.lastIndexOf("."));
        toolTipString = name;
        mimeType = Platform.getMimeType(pathname);

        if (!ImageMimeUtilities.isValidImageMimeType(mimeType))
        {
            if (mimeType != null && mimeType.endsWith(".properties"))
            {
                LogSupport.message(this, "<init>", "Failed to load because " +
                                   "file is not valid image MIME type: " +
                                   suffixedFileName);
            }

            // On an invalid MIME type the object is left without an image or bytes, and byte
            // count, width and height all stay 0.
            image = null;
            imageBytes = null;
            imageSoftRef = new SoftReference<Image>(image);

            return;
        }

        imageIcon = null;

        // A supplied image is also held by a hard reference, so it is never reclaimed. An image
        // built here is held only softly by makeImage and can be rebuilt from the bytes.
        if (image == null)
        {
            image = makeImage(imageData);
        }
        else
        {
            imageHardRef = image;
            imageSoftRef = new SoftReference<Image>(image);
        }

        // No temporary file is made on failure, so the byte count stays 0.
        if (image == null) // Means make image failed.
        {
            imageBytes = null;

            return;
        }

        width = image.getWidth(null);
        height = image.getHeight(null);

        // Keep the image bytes in a temporary file so they can be reloaded
        // once the soft reference has been cleared
        try
        {
            // deleteOnExit removes the file only when the JVM exits. Flushing or collecting this
            // object leaves the file in place.
            imageBytesFile = File.createTempFile("Palette.", ".tmp");
            imageBytesFile.deleteOnExit();
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
            imageByteCount = 0;
            imageBytes = null;

            return;
        }

        // This writes imageBytes, not imageData. makeImage may have replaced them with a
        // re-encoded scaled copy, so this step must stay after makeImage.
        try
        {
            FileOutputStream fostr =
                    new FileOutputStream(imageBytesFile);
            try
            {
                fostr.write(imageBytes);
            }
            finally
            {
                fostr.close();
            }
            // The byte count is set only after a full write. On failure it stays 0 and no byte
            // soft reference exists.
            imageByteCount = imageBytes.length;
            imageBytesSoftRef =
                    new SoftReference<byte []>(imageBytes);
        }
        catch (FileNotFoundException e)
        {
            imageBytesFile = null;
            e.printStackTrace();
        }
        catch (Exception e)
        {
            imageBytesFile = null;
            e.printStackTrace();
        }

        imageBytes = null;
    }

    protected void finalize() throws Throwable
    {
        // Releases the image's native resources when this object is collected.
        flushImageData();
        super.finalize();
    }

    /**  Process the flushing of image data */
    public void flushImageData()
    {
        //Flush image resources
        if (imageSoftRef != null)
        {
            Image image = imageSoftRef.get();

            if (image != null)
            {
                image.flush();
                //Let the garbage collector do its thing, no need to remove ref
                //do note dispose of imageIcon since it is used by viewers
            }
        }
    }

    /**  Returns the width of this image
     *
     * @return The width
     */
    public int getWidth()
    {
        return width;
    }

    /**  Returns the height of this image
     *
     * @return The height
     */
    public int getHeight()
    {
        return height;
    }

    /**  Returns the URL
     *
     * @return The URL String
     */
    public String getURL()
    {

        return url;
    }

    /**  Returns the path name of this image file
     *
     * @return The filename
     */
    public String getPathname()
    {
        return pathname;
    }

    /**  Returns filename with suffix
     *
     * @return The suffixed filename
     */
    public String getSuffixedFileName()
    {
        return suffixedFileName;
    }

    /**  Returns the name of this image file, not suffixed
     *
     * @return The name
     */
    public String getName()
    {
        return name;
    }

    /**  Returns the name of the image source file
     *
     * @return The source file name value
     */
    public String getSourceFile()
    {
        return sourceFile;
    }

    /**  Returns the mime type of this image file
     *
     * @return The mime type
     */
    public String getMimeType()
    {
        return mimeType;
    }

    /**  Returns the image bytes, if any else an empty array
     *
     * @return The ImageBytes value
     */
    public byte [] getImageBytes()
    {
        // When the soft reference has been cleared, the bytes are read back from the temporary
        // file and cached softly again. A failed read gives an empty array, not null.
        if (imageBytesSoftRef == null)
        {
            return new byte [0];
        }

        byte [] imageBytes = imageBytesSoftRef.get();

        if (imageBytes == null)
        {
            try
            {
                imageBytes = new byte [imageByteCount];
                DataInputStream fistr =
                        new DataInputStream(new FileInputStream(imageBytesFile));
                fistr.readFully(imageBytes);
                fistr.close();
                imageBytesSoftRef =
                        new SoftReference<byte []>(imageBytes);
                return imageBytes;
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            return new byte [0];
        }

        return imageBytes;
    }

    /**  Returns the tool tip string
     *
     * @return The ToolTipString value
     */
    public String getToolTipString()
    {
        return toolTipString;
    }

    /**  Sets the tool tip string
     *
     * @param toolTipString The new ToolTipString value
     */
    public void setToolTipString(String toolTipString)
    {
        this.toolTipString = toolTipString;
    }


    /**  Returns an image icon of the specified size, or null if no image
     * data is available
     *
     * @param width The desired icon width
     * @param height The desired icon height
     * @return The scaled ImageIcon value
     */
    public ImageIcon getImageIcon(int width, int height)
    {
        // Returns null only when there is no image, no icon and no stored bytes to build from.
        Image image = imageSoftRef.get();

        if (image == null && imageIcon == null && imageByteCount == 0)
        {
            return null;
        }

        // The icon is built once, at the size given by the first call. Later calls return it
        // whatever size they ask for. Drawing into an ARGB buffer keeps transparency.
        if (imageIcon == null)
        {
            image = getImage();

            Image img = image.getScaledInstance(width, height,
                                                Image.SCALE_AREA_AVERAGING);
            BufferedImage icon =
                    new BufferedImage(width, height,
                                      BufferedImage.TYPE_INT_ARGB);

            Graphics2D g2 = icon.createGraphics();
            g2.drawImage(img, 0, 0, null);

            // Release image graphics
            g2.dispose();

            imageIcon = new ImageIcon(icon);
        }

        return imageIcon;
    }

    /**  Returns true if the imageIcon is not null
     *
     * @return true if the imageIcon is not null
     */
    public boolean isImageIconSet()
    {
        return imageIcon != null;
    }

    /**  Returns the frame image for this instance
     *
     * @return The Image value
     */
    public Image getImage()
    {
        // Rebuilding through makeImage also refreshes imageSoftRef. Any re-encoded bytes it leaves
        // in imageBytes are dropped.
        Image image = imageSoftRef.get();

        if (image == null)
        {
            image = makeImage(getImageBytes());
            imageBytes = null;
        }

        return image;

    }

    /**  Returns <code>true</code> if the imageIcon or image is not <code>null
     * </code>
     *
     * @return The ImageSet value
     */
    public boolean hasImage()
    {
        // Returns false once the soft reference is cleared and no icon was built, even though
        // getImage could still rebuild the image from the stored bytes.
        Image image = imageSoftRef.get();
        return image != null || imageIcon != null;
    }

    public WBImage.PaletteType getPaletteType()
    {
        return paletteType;
    }

    /**  Make the Image from the byte array
     *
     * @param imageData Byte array image data
     * @return The Image instance
     */
    private Image makeImage(byte [] imageData)
    {
        Image image = null;

        try
        {
            // GIFs go through the Toolkit so that animated frames are kept. Other types go through
            // ImageSupport, which may return a scaled image.
            if (mimeType.equals("image/gif"))
            {
                //workaround try to handle animated gifs
                image = Toolkit.getDefaultToolkit().createImage(imageData);
            }
            else
            {
                ImageInfo imgInfo =
                        ImageSupport.loadImage(mimeType, imageData, true);
                image = imgInfo.getImage();

                if (imgInfo.isScaled())
                {
                    /*
                     * When auto-scaling, reset image bytes to reflect
                     * encoding of scaled image.
                     */
                    imageBytes = ImageSupport.encodeImage(image, mimeType, 90);
                }
            }

            // A failed wait returns null without touching imageSoftRef. An exception below, by
            // contrast, stores a soft reference to null.
            if (!ImageSupport.waitForImage(image))
            {
                LogSupport.message(this, "<init>", "image failed to load: " +
                                   suffixedFileName);
                image = null;

                return image;
            }
        }
        catch (Exception e)
        {
            LogSupport.message(this, "<init>", "Failed to load " + mimeType +
                               " image data from " + suffixedFileName + ": " +
                               Debug.getStackTrace(e));
            image = null;
        }

        imageSoftRef = new SoftReference<Image>(image);

        return image;
    }


    public void setPaletteType(WBImage.PaletteType paletteType)
    {
        this.paletteType = paletteType;
    }

    public Object clone() throws CloneNotSupportedException
    {

        // This is a shallow copy: the clone shares the soft references, the temporary file and the
        // cached icon with this object.
        ImageData clone = (ImageData) super.clone();
        // Reset animation component to the initial, zeroth state
        clone.animationIndex = 0;
        clone.animationTime = 0;

        return clone;
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("ImageData: bytes: " + imageByteCount + ", size: " + width +
                   "x" + height + ", path: " + pathname + ", name: " + name +
                   ", source: " + sourceFile + ", mime: " + mimeType +
                   ", toolTip: " + toolTipString);

        return buf.toString();
    }

    /**
     * PaletteImage view of this object: the name without its suffix, and the tool tip text.
     */
    public String getImageName()
    {
        return getName();
    }

    public String getImageDescription()
    {
        return getToolTipString();
    }

}
