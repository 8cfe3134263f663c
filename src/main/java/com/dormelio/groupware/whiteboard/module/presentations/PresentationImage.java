package com.dormelio.groupware.whiteboard.module.presentations;

import com.dormelio.util.image.ImageSupport;
import com.dormelio.util.log.LogSupport;

import java.awt.Image;
import java.awt.Rectangle;
import java.io.IOException;

/**
 * Holds image data given directly as bytes or loaded on demand from a FileEntry.
 */
public class PresentationImage {
    FileEntry fileEntry;
    String mimeType;
    String imageName;
    byte[] imageData;
    Rectangle area = new Rectangle(0, 0, 0, 0);


    /**
     * Creates a PresentationImage object backed by a file entry.
     *
     * @param imageName the name of the image.
     * @param fileEntry the file entry holding the image data.
     */
    public PresentationImage(String imageName, FileEntry fileEntry) {
        this.imageName = imageName;
        this.fileEntry = fileEntry;

        // The area sits at the origin, sized to the file entry's width and height.
        area = new Rectangle(0, 0, fileEntry.getWidth(), fileEntry.getHeight());
        mimeType = fileEntry.mimeType;
        // the data is loaded from the file entry on first request
        imageData = null;
    }

    public PresentationImage(String imageName, String mimeType, byte[] imageData, Rectangle area) {
        this.imageName = imageName;
        this.mimeType = mimeType;
        this.imageData = imageData;
        this.area = area;
    }

    public String getImageName() {
        return imageName;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * Loads once and caches the result. An instance built from bytes has no fileEntry, so after
     * dispose this returns null.
     */
    public byte[] getImageData() {
        if (imageData == null && fileEntry != null) {
            imageData = fileEntry.getData();
        }
        return imageData;
    }

    public Rectangle getArea() {
        return area;
    }

    public void setArea(Rectangle area) {
        this.area = area;
    }

    public void dispose() {
        // free image data; it can be re-read through the file entry if necessary
        imageData = null;
    }
    
    /**
     * Decodes the image data and returns its pixels as an int array.
     * @return the pixel array.
     * @throws IOException if the image cannot be loaded.
     */
    
    public int[] getImageArray() throws IOException {
        // A failure while extracting pixels is logged, and the array is still returned without an
        // exception.
        Image image = createImage(getMimeType(), getImageData());        
        int imgW = image.getWidth(null);
        int imgH = image.getHeight(null);
        int[] imageArray = new int[imgW * imgH];
        try {
            ImageSupport.getImageArray(image, imgW, imgH, imageArray);
        } catch (Exception ex) {
            LogSupport.message(this, "getImageArray", "Exception: " + ex.getMessage());
        }
        return imageArray;
    }    

    private Image createImage(String mimeType, byte[] imageBytes) throws IOException {
        return ImageSupport.loadImage(mimeType, imageBytes);       
    }        

}
