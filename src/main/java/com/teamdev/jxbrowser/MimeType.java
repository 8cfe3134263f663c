package com.teamdev.jxbrowser;

/**
 * This class wraps up the most popular MIME types.
 *
 */
// CS:OFF: JavadocVariable
public enum MimeType {
  /**
   * Plain text. Default if data is primarily text and no other type detected.
   */
  TEXT_PLAIN("text/plain", "Plain text. Default if data is primarily text and no other type detected."),

  /**
   * HTML. Default if common tags detected and server does not supply image/* type.
   */
  TEXT_HTML("text/html", "HTML. Default if common tags detected and server does not supply image/* type."),

  /**
   * XML data. Default if data specifies <?xml with an unrecognized DTD.
   */
  TEXT_XML("text/xml", "XML data. Default if data specifies <?xml with an unrecognized DTD."),

  /**
   * Rich Text Format (RTF).
   */
  TEXT_RICHTEXT("text/richtext", "Rich Text Format (RTF). "),

  /**
   * Microsoft Windows script component.
   */
  TEXT_SCRIPLET("text/scriptlet", "Microsoft Windows script component."),

  /**
   * Audio Interchange File, Macintosh.
   */
  AUDIO_X_AIFF("audio/x-aiff", "Audio Interchange File, Macintosh."),

  /**
   * Audio file, UNIX.
   */
  AUDIO_BASIC("audio/basic", "Audio file, UNIX."),

  /**
   * MIDI sequence.
   */
  AUDIO_MID("audio/mid", "MIDI sequence."),

  /**
   * Pulse Code Modulation (PCM) Wave audio, Windows.
   */
  AUDIO_WAV("audio/wav", "Pulse Code Modulation (PCM) Wave audio, Windows."),

  /**
   * Graphics Interchange Format (GIF).
   */
  IMAGE_GIF("image/gif", "Graphics Interchange Format (GIF)."),

  /**
   * JPEG image.
   */
  IMAGE_JPEG("image/jpeg", "JPEG image."),

  /**
   * Default type for JPEG images.
   */
  IMAGE_PJPEG("image/pjpeg", "Default type for JPEG images."),

  /**
   * Portable Network Graphics (PNG).
   */
  IMAGE_PNG("image/png", "Portable Network Graphics (PNG)."),

  /**
   * Default type for PNG images.
   */
  IMAGE_X_PNG("image/x-png", "Default type for PNG images."),

  /**
   * Tagged Image File Format (TIFF) image.
   */
  IMAGE_TIFF("image/tiff", "Tagged Image File Format (TIFF) image."),

  /**
   * Bitmap (BMP) image.
   */
  IMAGE_BMP("image/bmp", "Bitmap (BMP) image."),

  /**
   * AOL Johnson-Grace compressed file.
   */
  IMAGE_X_JP("image/x-jg", "AOL Johnson-Grace compressed file."),

  /**
   * Enhanced Metafile (EMF).
   */
  IMAGE_X_EMF("image/x-emf", "Enhanced Metafile (EMF)."),

  /**
   * Windows Metafile Format (WMF).
   */
  IMAGE_X_WMF("image/x-wmf", "Windows Metafile Format (WMF)."),

  /**
   * Audio-Video Interleaved (AVI) file.
   */
  VIDEO_AVI("video/avi", "Audio-Video Interleaved (AVI) file."),

  /**
   * MPEG stream file.
   */
  VIDEO_MPEG("video/mpeg", "MPEG stream file."),

  /**
   * Binary file. Default if data is primarily binary.
   */
  APPLICATION_OCTET_STREAM("application/octet-stream", "Binary file. Default if data is primarily binary."),

  /**
   * PostScript (.ai, .eps, or .ps) file.
   */
  APPLICATION_POSTSCRIPT("application/postscript", "PostScript (.ai, .eps, or .ps) file."),

  /**
   * Base64-encoded bytes.
   */
  APPLICATION_BASE64("application/base64", "Base64-encoded bytes."),

  /**
   * BinHex for Macintosh.
   */
  APPLICATION_MACBINHEX40("application/macbinhex40", "BinHex for Macintosh."),

  /**
   * Portable Document Format (PDF).
   */
  APPLICATION_PDF("application/pdf", "Portable Document Format (PDF)."),

  /**
   * XML data. Must be server-supplied. See also "text/xml" type.
   */
  APPLICATION_XML("application/xml", "XML data. Must be server-supplied. See also \"text/xml\" type."),

  /**
   * Atom Syndication Format feed.
   */
  APPLICATION_ATOM_XML("application/atom+xml", "Atom Syndication Format feed."),

  /**
   * Really Simple Syndication (RSS) feed.
   */
  APPLICATION_RSS_XML("application/rss+xml", "Really Simple Syndication (RSS) feed."),

  /**
   * UNIX tar file, Gzipped.
   */
  APPLICATION_X_COMPRESSED("application/x-compressed", "UNIX tar file, Gzipped."),

  /**
   * Compressed archive file.
   */
  APPLICATION_X_ZIP_COMPRESSED("application/x-zip-compressed", "Compressed archive file."),

  /**
   * Gzip compressed archive file.
   */
  APPLICATION_X_GZIP_COMPRESSED("application/x-gzip-compressed", "Gzip compressed archive file."),

  /**
   * Java applet.
   */
  APPLICATION_JAVA("application/java", "Java applet."),

  /**
   * Executable (.exe or .dll) file.
   */
  APPLICATION_X_MSDOWNLOAD("application/x-msdownload", "Executable (.exe or .dll) file.");
    // CS:ON: JavadocVariable
    private final String value;
    /**
     * Both fields are final and set once per constant.
     */
    private final String description;

    /**
     * value is the exact type string; description repeats the constant's Javadoc so it is
     * available at runtime.
     */
    MimeType(String value, String description) {
        this.value = value;
        this.description = description;
    }

    /**
     * Returns MIME type.
     *
     * @return MIME type
     */
    public final String getValue() {
        // Returns the MIME string, for example "image/png" for IMAGE_PNG, whereas name() would
        // return "IMAGE_PNG". To map a string back to a constant, iterate values() and compare
        // this value.
        return this.value;
    }

    /**
     * Returns MIME type description
     *
     * @return MIME type description
     */
    public final String getDescription() {
        return this.description;
    }
}
