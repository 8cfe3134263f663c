package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.WhiteboardDebug;
import com.dormelio.groupware.whiteboard.dataModel.DPoint;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.groupware.whiteboard.tools.PaletteImage;
import com.dormelio.gui.dnd.UriListDataFlavor;
import com.dormelio.gui.dnd.XJavaSerializedObjectDataFlavor;
import com.dormelio.platform.Platform;
import com.dormelio.util.ExternalDataBean;
import com.dormelio.util.image.ImageMimeUtilities;
import com.dormelio.util.image.PICTImporter;
import com.dormelio.util.log.LogSupport;

import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Utility class to help the whiteboard implement paste actions. Encapsulates
 * all of the logic for dealing with clipboard and drag and drop content and
 * creating the tools from it.
 *
 * In order to use this, the whiteboard will have to implement the
 * {@link PasteClerkContext} interface.
 *
 */
public class PasteClerk
{
    /** Maximum allowed input for plain text content */
    private final static int MAX_TEXT_DATA_LENGTH = 512 * 1024;

    /** Context implementation */
    private PasteClerkContext context;

    /**
     * Creates a new PasteClerk utility instance.
     *
     * @param context context implementation
     */
    public PasteClerk(PasteClerkContext context)
    {
        // The context supplies tool creation, the current screen and the final paste, so every
        // drop goes through it.
        this.context = context;
    }

    /**
     * Notification that an object has been dropped onto the whiteboard.
     *
     * @param transferable transferable for the object that was dropped
     * @param chosen       data flavor selected from the available flavors
     *                     supported by the dropped data
     * @param location     location in whiteboard coordinates that the object
     *                     was dropped at
     * @param extra        the screen to drop onto (can be null to use the
     *                     current screen)
     *
     * @return boolean true if the dropped content was handled; false if the
     *         data couldn't be read or isn't of a supported kind
     */
    @SuppressWarnings("unchecked")
    public boolean objectDropped(Transferable transferable,
        DataFlavor chosen, Point location, Object extra)
    {
        // extra must be a ScreenModel or null. Any other type fails this cast before any data is
        // read.
        ScreenModel screen = (ScreenModel) extra;

        Object data = null;

        try
        {
            // Any failure reading the chosen flavor ends the drop as unhandled. Nothing is pasted
            // and select mode is not set.
            data = transferable.getTransferData(chosen);
        }
        catch (Exception e)
        {
            LogSupport.exception(this, "Can't read data from the transferable",
                e, true);
            return false;
        }

        if (WhiteboardDebug.DATAFLAVORS.show())
        {
            // This is a debug dump only. Each offered flavor is read as text and capped at 256
            // characters, so a large payload does not flood the log.
            DataFlavor[] flavors = transferable.getTransferDataFlavors();

            for (int flavour = 0; flavour < flavors.length; flavour++)
            {
                String val = getContentAsText(transferable, flavors[flavour],
                    null, 256);
                LogSupport
                    .message(this,
                        "objectDropped",
                        "flavour " + flavour + ": "
                            + flavors[flavour].getMimeType() + "\n  => " + val);
            }

            LogSupport.message(this, "objectDropped", "flavor: " + chosen
                + " data: " + data + " type: "
                + (data == null ? "" : data.getClass().getName()));
        }

        // The screen is resolved here and used by most tools below. Tools from
        // addToolsFromFileList and the empty-list text tool use the context's current screen
        // instead.
        if (screen == null)
            screen = context.getScreen();

        // The branches below overwrite this bean's data and content type, and the file loop reuses
        // it for every file.
        ExternalDataBean toolData = new ExternalDataBean(chosen.getMimeType(),
            null);

        List allTools = new ArrayList();
        AbstractToolModel realTool = null;

        if (data instanceof AbstractList)
        {
            // if the source is a dropped file, create the image from the file
            AbstractList fileList = (AbstractList) data;

            for (int i = 0; i < fileList.size(); i++)
            {
                File file = null;

                try
                {
                    file = (File) fileList.get(i);
                }
                catch (Exception ex)
                {
                    LogSupport.exception(this, "Can't read the file", ex, true);
                    continue;
                }

                // The MIME type is looked up from the file name alone, so PICT detection follows
                // the extension, not the content.
                String mimeType = Platform.getMimeType(file.getName());

                if (PICTImporter.isPICT(mimeType))
                {
                    try
                    {
                        // if a PICT image is being dropped/pasted
                        Image pictImage = PICTImporter.loadPICT(file);

                        // A PICT that fails to load, or a non-image file below, returns false for
                        // the whole drop. Tools already built for earlier files are then not
                        // pasted.
                        if (pictImage == null)
                            return false;

                        toolData.setData(pictImage);
                    }
                    catch (Exception ex)
                    {
                        LogSupport.exception(this,
                            "Can't process the PICT image", ex, true);
                        return false;
                    }
                }
                else
                {
                    if (!ImageMimeUtilities.isValidImageMimeFile(file))
                        return false;

                    toolData.setData(file);
                }

                // A null tool from the context skips this file without failing the drop.
                realTool = context.getToolByName("imagetool", screen, toolData);

                if (realTool != null)
                {
                    allTools.add(realTool);
                }
            }
        }
        else if (data instanceof Image)
        {
            // if the source is a dropped image, create the image directly
            toolData.setData(data);

            realTool = context.getToolByName("imagetool", screen, toolData);

            if (realTool != null)
            {
                allTools.add(realTool);
            }
        }
        else if (data instanceof PaletteImage)
        {
            // if the image came from internal drag and drop
            toolData.setData(data);

            realTool = context.getToolByName("imagetool", screen, toolData);

            if (realTool != null)
            {
                allTools.add(realTool);
            }
        }
        else if (data instanceof Reader || data instanceof InputStream
            || data instanceof String)
        {
            // if the source is a Reader InputStream or a String,
            // we'll create a TextTool

            boolean toolCreated = false;
            // The raw Reader, stream or string stays in the bean as content for the text tool made
            // at the end, unless a branch replaces it first.
            toolData.setData(data);

            List realToolList = new ArrayList();

            try
            {
                // Creating these flavors can fail. Each is checked for null before use, so the
                // Mozilla branches are then skipped.
                DataFlavor mozImage = null;
                DataFlavor mozURL = null;

                try
                {
                    mozImage = new DataFlavor("application/x-moz-nativeimage");
                    mozURL = new DataFlavor("application/x-moz-file-promise-url");
                }
                catch (Throwable t)
                {
                    mozImage = null;
                }

                // PICT is detected from the chosen flavor. If no image flavor is offered, the
                // image tool gets the original reader, stream or string.
                if (PICTImporter.isPICT(chosen.getMimeType()))
                {
                    // if a PICT image is being dropped/pasted, prefer the
                    // image flavor when it is available

                    if (transferable.isDataFlavorSupported(DataFlavor.imageFlavor))
                    {
                        toolData.setContentType(DataFlavor.imageFlavor.getMimeType());
                        toolData.setData(transferable.getTransferData(DataFlavor.imageFlavor));
                    }

                    realTool = context.getToolByName("imagetool", screen,
                        toolData);
                    // Here the tool is added, and toolCreated is set, only when the context
                    // returns a tool; otherwise the text fallback runs.
                    if (realTool != null)
                    {
                        realToolList.add(realTool);
                        toolCreated = true;
                    }
                }
                else if (mozImage != null
                    && transferable.isDataFlavorSupported(mozImage)
                    && transferable.isDataFlavorSupported(DataFlavor.imageFlavor))
                {
                    // if this is a Mozilla app that dragged us an image,
                    // take the image flavor and create a pasted in image

                    toolData.setContentType(DataFlavor.imageFlavor.getMimeType());
                    // If no image tool is made, a texteditortool is requested below with this
                    // same bean, which now holds the image data and type.
                    toolData.setData(transferable.getTransferData(DataFlavor.imageFlavor));

                    realTool = context.getToolByName("imagetool", screen,
                        toolData);

                    if (realTool != null)
                    {
                        allTools.add(realTool);
                        toolCreated = true;
                    }
                }
                else if (mozImage != null
                    && transferable.isDataFlavorSupported(mozImage)
                    && mozURL != null
                    && transferable.isDataFlavorSupported(mozURL))
                {
                    // if this is a Mozilla app that dragged us an URL, read
                    // the URI list and create tools from the files it names

                    String uriEncoding;

                    // 601 and 602 are the platform's big- and little-endian
                    // byte order codes
                    if (Platform.getByteOrder() == 601)
                    {
                        uriEncoding = "UTF-16BE"; //$NON-NLS-1$
                    }
                    else if (Platform.getByteOrder() == 602)
                    {
                        uriEncoding = "UTF-16LE"; //$NON-NLS-1$
                    }
                    else
                    {
                        // Plain UTF-16 honours a byte order mark and assumes big-endian without
                        // one.
                        uriEncoding = "UTF-16"; //$NON-NLS-1$
                    }

                    // Reading stops once MAX_TEXT_DATA_LENGTH (524288) characters are reached and
                    // may overshoot by up to one 1024-character buffer. A result at or past the
                    // cap is treated as truncated, and the IOException falls through to the text
                    // fallback.
                    String uri = getContentAsText(transferable, mozURL,
                        uriEncoding);

                    if (uri == null)
                        throw new IOException("URI list unreadable");

                    // Protect against pathological input:
                    if (uri.length() >= MAX_TEXT_DATA_LENGTH)
                        throw new IOException("URI list unreasonably large");

                    List transferFiles = UriListDataFlavor.getTransferFiles(
                        uri, true);

                    // Turn the User visible Strings into java.io.File
                    // objects:
                    toolCreated = addToolsFromFileList(transferFiles,
                        realToolList);
                }
                else if (transferable.isDataFlavorSupported(new UriListDataFlavor()))
                {
                    // For URIs which are being dropped, replace them with the
                    // file information...
                    UriListDataFlavor df = new UriListDataFlavor();
                    // Each URI becomes an image tool if it names a valid image file, otherwise a
                    // text tool holding the URI text.
                    List transferFiles = df.getTransferFiles(transferable);

                    // Turn the User Visible Strings into java.io.File objects:
                    toolCreated = addToolsFromFileList(transferFiles,
                        realToolList);
                }
                else if (transferable.isDataFlavorSupported(new XJavaSerializedObjectDataFlavor()))
                {
                    // if this is a file being dropped from a file system, get
                    // the list of files and create a tool for each item; with
                    // no files, fall back to the plain text content

                    XJavaSerializedObjectDataFlavor df = new XJavaSerializedObjectDataFlavor();
                    // The returned list is used directly, so it must not be null.
                    List transferFiles = df.getTransferFiles(transferable);

                    if (transferFiles.isEmpty())
                    {
                        // plainTextFlavor is deprecated in the JDK. Its data is an InputStream of
                        // text.
                        toolData.setData(transferable.getTransferData(DataFlavor.plainTextFlavor));
                        toolData.setContentType(DataFlavor.plainTextFlavor.getMimeType());

                        AbstractToolModel tool = context.getToolByName(
                            "texteditortool", context.getScreen(), toolData);

                        if (tool != null)
                        {
                            realToolList.add(tool);
                            toolCreated = true;
                        }
                    }
                    else
                    {
                        // Turn the User Visible Strings into java.io.File objects:
                        toolCreated = addToolsFromFileList(transferFiles,
                            realToolList);
                    }
                }
            }
            catch (ClassNotFoundException cnfe)
            {
                // All three failures end up in the text fallback below, using whatever the bean
                // holds at that point.
                toolCreated = false;
            }
            catch (IOException ioe)
            {
                toolCreated = false;
            }
            catch (UnsupportedFlavorException ufe)
            {
                toolCreated = false;
            }

            // This runs when no branch matched, when a branch made no tool, or when a branch
            // threw.
            if (!toolCreated)
            {
                // nothing more specific was created, so create a TextTool
                // directly from the data
                realTool = context.getToolByName("texteditortool", screen,
                    toolData);

                // A non-null tool is added, and the loop below copies it into allTools.
                if (realTool != null)
                    realToolList.add(realTool);
            }

            for (Iterator toolIterator = realToolList.iterator(); toolIterator.hasNext();)
            {
                realTool = (AbstractToolModel) toolIterator.next();
                allTools.add(realTool);
            }
        }
        else
        {
            // we have no idea what we've got
            return false;
        }

        // With no tools the paste is skipped, but select mode is still set and true is returned.
        if (!allTools.isEmpty())
        {
            try
            {
                DPoint dloc = null;
                // A null location is passed on to pasteTools as a null DPoint.
                if (location != null)
                    dloc = new DPoint(location);
                WBNode[] nodes = new WBNode[allTools.size()];
                allTools.toArray(nodes);
                context.pasteTools(screen, dloc, nodes);
            }
            catch (Exception ex)
            {
                // Paste failures are only logged, and the drop still reports success.
                LogSupport.exception(getClass(), "objectDropped()", ex, true);
            }
        }

        context.setLocalSelectMode();
        return true;
    }

    /**
     * Adds tools to the realToolList list based on the contents of the
     * transferFiles list
     *
     * @param transferFiles List of java.io.File objects or raw file names
     *        (Strings)
     * @param realToolList  pre-created list to add newly-created tools to
     *
     * @return boolean value indicating if any tool was added.
     */
    private boolean addToolsFromFileList(List transferFiles, List realToolList)
    {
        // Each entry becomes an image tool if it is a valid image file, otherwise a text tool.
        boolean toolAdded = false;
        ExternalDataBean toolData = new ExternalDataBean();
        AbstractToolModel tool = null;

        for (Iterator it = transferFiles.iterator(); it.hasNext();)
        {
            File file = null;
            Object o = it.next();

            if (o instanceof File)
            {
                file = (File) o;
            }
            else
            {
                // Entries that are not File objects are turned into paths through toString, so
                // both File and String entries work.
                file = new File(o.toString());
            }

            if (ImageMimeUtilities.isValidImageMimeFile(file))
            {
                toolData.setData(file);

                // Tools go on the context's current screen, not the screen objectDropped resolved.
                tool = context.getToolByName("imagetool", context.getScreen(),
                    toolData);
            }
            else
            {
                // The text tool holds the path or URI string, not the file content.
                toolData.setData(o.toString());

                tool = context.getToolByName("texteditortool",
                    context.getScreen(), toolData);
            }

            if (tool != null)
            {
                realToolList.add(tool);
                toolAdded = true;
            }
        }

        return toolAdded;
    }

    /**
     * This utility method loads a Reader's content into a string.
     *
     * @param reader    a Reader input stream containing the content data
     * @param maxLength max number of characters to read; set to <= 0 to read
     *                  all data
     *
     * @return resulting String
     *
     * @throws IOException
     */
    @SuppressWarnings({ "PMD" })
    private static String readContent(Reader reader, int maxLength)
        throws IOException
    {
        StringBuilder output = new StringBuilder();
        char[] buf = new char[1024];
        int totalRead = 0;

        // The cap is checked only between reads, so up to 1023 characters past maxLength can come
        // back. For example, maxLength 256 can return 1024 characters from a single read.
        while (maxLength <= 0 || totalRead < maxLength)
        {
            try
            {
                // This method never closes the reader.
                int n = reader.read(buf);

                // -1 marks end of stream. Readers that throw EOFException instead are handled
                // below.
                if (n < 0)
                    break;

                output.append(buf, 0, n);
                totalRead += n;
            }
            catch (EOFException ex)
            {
                // Read the entire input.
                break;
            }
        }

        return output.toString();
    }

    /**
     * This utility method gets the character encoding from the DataFlavor's
     * mime-type.  If no encoding name could be found, the system default
     * encoding is used.
     *
     * @param flavor the data flavor
     *
     * @return the encoding name
     */
    private static String getCharsetEncoding(DataFlavor flavor)
    {
        // For example, "text/plain; charset=UTF-8" splits into "text/plain" and "charset=UTF-8",
        // giving "UTF-8". The match is case-sensitive, and any quotes around the value are kept.
        StringTokenizer parser = new StringTokenizer(flavor.getMimeType(), ";");

        while (parser.hasMoreTokens())
        {
            String token = parser.nextToken().trim();

            if (token.startsWith("charset="))
                return token.substring(8);
        }

        // Without a charset parameter the JVM default is used, so results can differ between
        // machines.
        return Charset.defaultCharset().name();
    }

    /**
     * This utility method gets a string representation of the transferable
     * content for the indicated data flavor.
     *
     * @param t      the Transferable
     * @param flavor the data flavor
     *
     * @return a text representation of the transferables content, or null
     */
    private static String getContentAsText(Transferable t, DataFlavor flavor)
    {
        return getContentAsText(t, flavor, null);
    }

    /**
     * This utility method gets a string representation of the transferable
     * content for the indicated data flavor.
     *
     * @param t        the Transferable
     * @param flavor   the data flavor
     * @param encoding the character encoding to use
     *
     * @return a text representation of the transferables content, or null
     */
    private static String getContentAsText(Transferable t, DataFlavor flavor,
        String encoding)
    {
        // Restrict input to something reasonable...
        return getContentAsText(t, flavor, encoding, MAX_TEXT_DATA_LENGTH);
    }

    /**
     * This utility method gets a string representation of the transferable
     * content for the indicated data flavor.
     *
     * @param t        the Transferable
     * @param flavor   the data flavor
     * @param encoding the character encoding to use
     * @param maxLen   the maximum amount of data to read
     *
     * @return a text representation of the transferables content, or null
     */
    private static String getContentAsText(Transferable t, DataFlavor flavor,
        String encoding, int maxLen)
    {
        if (flavor.isFlavorTextType())
        {
            try
            {
                // The flavor's own reader applies its charset. Any failure falls through to the
                // raw transfer data below.
                Reader rdr = flavor.getReaderForText(t);
                return readContent(rdr, maxLen);
            }
            catch (Throwable ignored)
            {
                // Fall back to the raw transfer data below.
            }
        }

        Object val = null;

        try
        {
            val = t.getTransferData(flavor);
        }
        catch (Throwable ignored)
        {
            // Any failure gives null, so callers must accept a null result.
            return null;
        }

        // An explicit encoding overrides the flavor's charset parameter.
        if (encoding == null)
            encoding = getCharsetEncoding(flavor);

        if (val instanceof InputStream)
        {
            try
            {
                InputStreamReader rdr = new InputStreamReader(
                    (InputStream) val, encoding);
                // An unknown encoding name throws here and yields null.
                return readContent(rdr, maxLen);
            }
            catch (Throwable ignored)
            {
                return null;
            }
        }
        else if (val instanceof char[])
        {
            // char[] and toString results are not limited by maxLen.
            return new String((char[]) val);
        }
        else if (val instanceof byte[])
        {
            try
            {
                return new String((byte[]) val, encoding);
            }
            catch (Throwable ignored)
            {
                return null;
            }
        }
        else if (val != null)
        {
            return val.toString();
        }

        return null;
    }

}
