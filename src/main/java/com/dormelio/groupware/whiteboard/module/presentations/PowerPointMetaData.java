/*
 * Reads slide data from files in one directory: a metadata file whose first line holds the slide
 * count and whose later lines hold per-slide entries that may span several lines, an optional
 * notes file of lines tagged with slide numbers, and one optional alt-text file per slide.
 * extractMetaData must run first. It fills three maps keyed by 1-based slide number, and the map
 * getters hand out copies of them. Read and parse failures are logged and keep whatever was
 * gathered up to that point.
 */
package com.dormelio.groupware.whiteboard.module.presentations;

import com.dormelio.groupware.whiteboard.WhiteboardDebug;
import com.dormelio.util.Debug;
import com.dormelio.util.log.LogSupport;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.CharConversionException;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PowerPointMetaData {
    
    /**
     * Stays 0 when the metadata file is empty and becomes -1 when its first line is not an
     * integer; it is read from that line, not counted from the entries.
     */
    private int slideCount = 0;
    public static final String META_DATA_FILENAME = "imageDat.tmp";
    public static final String NOTES_DATA_FILENAME = "notesdat.tmp";
    /**
     * Keys run 1..n in the order entries appear; each key counts parsed entries, independent of
     * slideCount.
     */
    private Map <Integer, MetaDataEntry> metaDataMap = new TreeMap <Integer, MetaDataEntry>();
    private Map <Integer, List<String>> notesDataMap = new TreeMap <Integer, List<String>>();
    /**
     * Holds only slides whose alt-text file had at least one non-blank line.
     */
    private Map <Integer, String> altTextMap = new TreeMap <Integer, String>();

    public int getSlideCount() {
        return slideCount;
    }

    public Map <Integer, MetaDataEntry> getMetaDataMap() {
        // Shallow copy: changes to the returned map do not reach this object, but the entry
        // objects are shared.
        return new TreeMap <Integer, MetaDataEntry>(metaDataMap);
    }

    public Map <Integer, List <String>> getNotesDataMap() {
        return new TreeMap <Integer, List <String>>(notesDataMap);
    }

    public boolean containsNotes() {
        return !notesDataMap.isEmpty();
    }

    public Map<Integer, String> getAltTextMap() {
        return new TreeMap<Integer, String>(altTextMap);
    }

    /**
     * Created once per slide and filled by a single extractMetaDataInfo call.
     */
    public class MetaDataEntry {
        private static final char TITLE_FLAG = 'T';
        private static final char UNKNOWN_FLAG = '?';
        /**
         * Column where title text starts on the entry's first line; continuation lines are read
         * from column 0.
         */
        private static final int START_POSITION = 6;

        private String title = "";
        private char flag = UNKNOWN_FLAG;

        public String getTitle() {
            return title;
        }

        public char getFlag() {
            return flag;
        }

        /**
         * Returns the index of the last line consumed, or -1 when startingIndex is past the end.
         * Only a 'T' entry has a title, whose declared length in columns 2-4 may run over several
         * lines, each line break counting as one character that becomes a space. Example: length
         * 12 with 'Hello' from column 6 gives 'Hello ' and 6 left; a next line 'World!' brings
         * that to 0, so the title is 'Hello World!' and startingIndex + 1 is returned.
         */
        public int extractMetaDataInfo(List<String> contents, int startingIndex) {
            int endIndex = startingIndex;
            if (contents.isEmpty()) {
                return -1;
            }

            if (contents.size() <= startingIndex) {
                return -1;
            }


            String line = contents.get(startingIndex);
            // Set before the type check, so a non-title entry keeps its own flag character and an
            // empty title.
            flag = parseFlag(line);
            
            if (TITLE_FLAG == flag) {
                int len = parseLength(line);
                int startPos = START_POSITION;
                // A length of -1 (unparsable) or 0 skips the loop and leaves the title empty.
                while (len > 0) {
                    len = parseTitle(line, len , startPos);
                    if (len > 0) {
                        startPos = 0;                        
                        // If the lines run out before the declared length is met, the partial
                        // title is kept.
                        if (contents.size() <= endIndex + 1) {
                            return endIndex;
                        }
                        line = contents.get(++endIndex);
                    }
                }
            }

            return endIndex;
        }

        private char parseFlag(String line) {
            return line.charAt(0);
        }

        private int parseLength(String line) {
            int len;
            try {
                len = Integer.parseInt(line.substring(2, 5));
            } catch (NumberFormatException nfe) {
                len = -1;
            }
            return len;
        }

        /**
         * Appends the whole rest of the line, not cut at len, and returns how much of the declared
         * length is still owed; 0 or less ends the title.
         */
        private int parseTitle(String line, int len, int startPos) {
            int remain = len;
            String sub = line.substring(startPos);
            title += sub;
            // A line shorter than what is owed means the title goes on, so the line break becomes
            // a space and is counted against len.
            if (len > sub.length()) {                
                title += " ";
                len--;
            }
            len = len - sub.length();
            return len;
        }
    }

    public void extractMetaData(final String tempDirectoryPath) {
        File metaDataFile = new File(tempDirectoryPath, META_DATA_FILENAME);
        File notesDataFile = new File(tempDirectoryPath, NOTES_DATA_FILENAME);

        // Read before the metadata, so notes are kept even when the metadata file is missing or
        // malformed.
        notesDataMap = getNotesDataContents(notesDataFile);
        
        try {
            List <String> contents = getMetaDataContents(metaDataFile);
            // An empty metadata file leaves slideCount at 0 and no entries.
            if (contents.isEmpty()) {
                return ;
            }
            slideCount = parseSlideCount(contents);
            if (WhiteboardDebug.POWERPOINT.show())
                LogSupport.message(this, "extractMetaData", "slide count: "+slideCount);

            int iterations = contents.size();
            MetaDataEntry entry;
            int slideNum = 0;
            // Index 0 holds the count, so entries start at index 1.
            for (int i = 1; i < iterations; i++) {
                slideNum++;
                entry = new MetaDataEntry();
                int idx = 0;
                // One call consumes all of this slide's lines. This leaves i on this slide's
                // last line, so the next iteration starts on the following slide.
                idx = entry.extractMetaDataInfo(contents, i);
                i = idx;
                metaDataMap.put(slideNum, entry);
                // Looked up by the running entry number, so alt-text file n is paired with the nth
                // entry.
                String altText = readAltText(tempDirectoryPath, slideNum);
                if (altText != null) {
                    if (WhiteboardDebug.POWERPOINT.show()) {
                        int n = Math.min(256, altText.length());
                        LogSupport.message(this, "extractMetaData", "alt text for "
                            +slideNum+": "+altText.substring(0, n).replace("\n", "<NL>"));
                    }
                    altTextMap.put(slideNum, altText);
                }
            }            
        } catch (Exception e) {
            LogSupport.exception(this, "extractMetaData(String)", e, true, "Processing PowerPoint meta data file: "+metaDataFile);
        }
        
    }
    
    /**
     * Only lines starting with '[' count. Example: '[3]Intro' then '[3]Agenda' gives slide 3 the
     * list [Intro, Agenda]. A bad number or a missing ']' stops reading, but the notes gathered so
     * far are still returned; a missing file yields an empty map.
     */
    private Map <Integer, List<String>> getNotesDataContents(File notesFile) {
        Map <Integer, List<String>> notesContents = new TreeMap <Integer, List<String>>();
        if (notesFile.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(notesFile));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("[")) { // only lines of the form "[slide]note" are parsed
                        // Without a ']', indexOf gives -1 and substring throws
                        // StringIndexOutOfBoundsException, handled by the
                        // IndexOutOfBoundsException catch.
                        int slideNum = Integer.parseInt(line.substring(1, line.indexOf(']')));
                        String content = line.substring(line.indexOf(']') + 1);
                        
                        if (WhiteboardDebug.POWERPOINT.show())
                            LogSupport.message(this, "getNotesDataContents(File)", "Slide " + slideNum + ": " + content);
                        
                        // a slide may have several lines of notes
                        List<String> slideNote = notesContents.get(slideNum);
                        if (slideNote == null) {
                            slideNote = new ArrayList <String>();
                        }
                        slideNote.add(content);
                        notesContents.put(slideNum, slideNote);
                    }
                }
            } catch (FileNotFoundException fne) {
                if (WhiteboardDebug.POWERPOINT.show())
                    LogSupport.message(this, "getNotesDataContents(File)", Debug.getStackTrace(fne));
            } catch (NumberFormatException nfe) {
                if (WhiteboardDebug.POWERPOINT.show())
                    LogSupport.message(this, "getNotesDataContents(File)", Debug.getStackTrace(nfe));
            } catch (IndexOutOfBoundsException ioob) {
                if (WhiteboardDebug.POWERPOINT.show())
                    LogSupport.message(this, "getNotesDataContents(File)", "Attempted to parse an empty note");
            } catch (IOException ioe) {
                if (WhiteboardDebug.POWERPOINT.show())
                    LogSupport.message(this, "getNotesDataContents(File)", Debug.getStackTrace(ioe));
            } finally {
                try {
                    reader.close();
                } catch (Throwable t) {
                }
            }
        }
        return notesContents;
    }


    /**
     * A non-integer gives -1, which PowerPointPresentation treats as having no slides.
     */
    private int parseSlideCount(List <String> contents) {
        int count;
        try {
            count = Integer.parseInt(contents.get(0).trim());
        } catch(NumberFormatException ex) {
            count = -1;
            if (WhiteboardDebug.POWERPOINT.show())
                LogSupport.message(this, "parseSlideCount(List)", Debug.getStackTrace(ex));            
        }
        return count;
    }


    /**
     * Reads every line in the platform default charset; a missing file throws
     * FileNotFoundException, which extractMetaData logs.
     */
    private List <String> getMetaDataContents(File contentFile) throws FileNotFoundException, IOException {
        List <String> contents = new ArrayList<String>();

        if (WhiteboardDebug.POWERPOINT.show())
            LogSupport.message(this, "getMetaDataContents(File)", "Processing meta data: "+contentFile);
        
        BufferedReader reader = new BufferedReader(
                                          new InputStreamReader(
                                                  new FileInputStream(contentFile)));
        String line;
        while ((line = reader.readLine()) != null) {
            contents.add(line);
        }
        reader.close();

        return contents;
    }

    /**
     * Reads 'Slide<n>.txt', whose optional first line names its charset. Lines are trimmed, blank
     * ones dropped and the rest joined with '\n'. Returns null when the file is missing, shorter
     * than two bytes, holds only blank lines, or cannot be read or decoded.
     */
    private String readAltText(String dir, int slideNo)
    {
        File f = new File(dir, "Slide"+slideNo+".txt");
        // Used only as the buffer's starting capacity; File.length() returns 0 for a missing file.
        int expectedChars = (int)(f.length() / 2);
        if (!f.isFile())
        {
            return null;
        }
        if (expectedChars < 1)
        {
            return null;
        }
        StringBuilder result = null;
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        InputStreamReader rdr = null;
        BufferedReader bufRdr = null;
        try {
            fis = new FileInputStream(f);
            bis = new BufferedInputStream(fis, 4096);
            // A named charset's header line is consumed here, so the reader starts at the text.
            String encoding = determineAltTextEncoding(bis);
            // A header line reading 'default', in any case, also selects the platform charset.
            if ("default".equalsIgnoreCase(encoding))
            {
              rdr = new InputStreamReader(bis);
            }
            else
            {
              // An unknown charset name throws UnsupportedEncodingException, which the catch below
              // turns into null.
              rdr = new InputStreamReader(bis, encoding);
            }
            bufRdr = new BufferedReader(rdr);
            String s;
            while ((s=bufRdr.readLine()) != null)
            {
                s = s.trim();
                if (s.length() > 0)
                {
                    if (result == null)
                    {
                        // Created only on the first non-blank line, so a file of blank lines
                        // leaves result null.
                        result = new StringBuilder(expectedChars+1);
                    }
                    if (result.length() > 0)
                    {
                        result.append('\n');
                    }
                    result.append(s);
                }
            }
        }
        catch (EOFException ignored)
        {
        }
        catch (Throwable t)
        {
            LogSupport.exception(this, "readAltText", t, true,
                "Reading file "+f.getAbsolutePath());
            return null;
        }
        finally
        {
            if (bufRdr != null)
            {
                try {
                    bufRdr.close();
                } catch (Throwable ignored) {                    
                }
            }
            if (rdr != null)
            {
                try {
                    rdr.close();
                } catch (Throwable ignored) {                    
                }
            }
            if (fis != null)
            {
                try {
                    fis.close();
                } catch (Throwable ignored) {                    
                }
            }
        }
        // An empty stream ends in EOFException from determineAltTextEncoding, ignored above, which
        // also leaves result null.
        if (result == null)
        {
            return null;
        }
        if (result.length() < 1)
        {
            return null;
        }
        return result.toString();
    }

    /**
     * Needs a stream that supports mark. A first byte of 0, 0xFF or 0xFE selects UTF-16, and any
     * other byte above 127 the default charset, both with the stream reset to the start. A
     * printable ASCII first byte starts a header: bytes from '!' to 127 are gathered up to a line
     * end and returned as the charset name. Example: 'UTF-8\r\nText' returns 'UTF-8' with 'Text'
     * next.
     */
    private String determineAltTextEncoding(InputStream is) throws IOException
    {
        if (!is.markSupported())
        {
            throw new IllegalArgumentException(
                "Stream does not support mark/reset");
        }
        // The 256-byte limit covers the most bytes read before any reset: the first byte plus 64
        // more.
        is.mark(256);
        int c = is.read();
        if (c < 0)
        {
            throw new EOFException();
        }
        // Consumed without a reset, so the text is read from the second byte in the default
        // charset.
        if (c == '\n' || c == '\r' || c == ' ')
        {
            return "default";
        }
        else if (c == 0 || c == 0xFF || c == 0xFE)
        {
            // Reset so the UTF-16 decoder sees the first bytes, including any byte-order mark.
            is.reset();
            return "UTF-16";
        }
        else if (c > 127)
        {
            is.reset();
            return "default";
        }
        else if (c < ' ')
        {
            String msg = "Invalid encoding char 0x" +
                Integer.toHexString(c);
            LogSupport.message(this, "determineAltTextEncoding", msg);
            throw new CharConversionException(
                "Invalid character in encoding name");
        }
        StringBuilder result = new StringBuilder();
        result.append((char)c);
        while ((c = is.read()) >= 0)
        {
            if (c == '\n' || c == '\r')
            {
                // One more byte is read after '\r' so that CRLF is consumed as one line end; after
                // a lone '\r', reset returns to the new one-byte mark.
                if (c == '\r')
                {
                    is.mark(1);
                    c = is.read();
                    if (c != '\n')
                    {
                        is.reset();
                    }
                }
                return result.toString();
            }
            // 64 characters with no line end is not a header, so the whole stream is read in the
            // default charset.
            if (result.length() >= 64)
            {
                is.reset();
                return "default";
            }
            // A space, control byte or byte above 127 inside the name rejects the file rather than
            // falling back.
            if (c < '!' || c > 127)
            {
                String msg = "Invalid encoding char 0x" +
                    Integer.toHexString(c) + " after: '" +
                    result.toString() + "'";
                LogSupport.message(this, "determineAltTextEncoding", msg);
                throw new CharConversionException(
                    "Invalid character in encoding name");
            }
            result.append((char)c);
        }
        
        // The stream ended before any line end, so the whole file is read as text.
        is.reset();
        return "default";
    }
}
