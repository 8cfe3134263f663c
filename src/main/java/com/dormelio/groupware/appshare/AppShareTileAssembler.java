package com.dormelio.groupware.appshare;

import com.dormelio.util.log.LogSupport;

/**
 * CLASS INFORMATION
 * -----------------------------------------------------------------------------
 *
 * Description:   AppShareTileAssembler
 *
 *                Provides a facility for converting AppShareTileDefns used for
 *                transmission to clients into the binary format used in the
 *                protocol buffers. The assembler maintains a history cache for
 *                location information and tile duplicates, since these are
 *                optimized out in binary encoding.
 *
 *                When this class is created, the history cache parameters must
 *                be supplied. After that, don't modify the assembler's
 *                history cache unless you intend to invalidate the assembler.
 *
 *                The encode methods require the presence of a tile defn
 *                row, and column coordinate. They all use the assembler's
 *                tile history cache to perform encoding optimizations, so
 *                the same assembler must be used for all tiles of a session.
 *                There are two different encode methods, one for sizing and
 *                one for the actual construction. The former is less work,
 *                but must duplicate the procedurally-dependant variables in
 *                the long encode. Most notable among these is whether or not
 *                a CLUT is included in a tile with the same colours as the
 *                immediately prior definition.
 *
 *                This assembler maintains a CLUT compression configuration
 *                flag. When it is set, only CLUTs with more than 16 colour
 *                entries are compressed.
 */
public final class AppShareTileAssembler
{
   /** CLUT length at which compression is utilized. */
   public static final int CLUT_COMPRESS_THRESHOLD = 16;
   
   /** Tile cache used when encoding tiles. */
   private AppShareHistoryCache history = null;
   
   /** Row of last tile. */
   private int prevRow = 0;
   /** Column of last tile. */
   private int prevCol = 0;
   /** CLUT of last tile. */
   private short[] prevCLUT = null;
   
   /** Flag indicating whether or not to compress CLUT entries. */
   private boolean compressColours = true;
   
   
   /**
    * Constructs an assembler.
    * 
    * @param userID ID of user.
    * @param cacheSize number of tiles to cache.
    */
   public AppShareTileAssembler(int userID, int cacheSize)
   {
      // The history is created once here and is never replaced, so later calls may use it without
      // a null check.
      history = new AppShareHistoryCache(userID, cacheSize);
   }
   
   
   /**
    * Changes the current configuration of the compress colour option in order
    * to determine how the assembler should encode the colour entries.
    * 
    * <p>The option affects both encoding and sizing, so it should not be
    * changed between sizing and encoding calls.</p>
    * 
    * @param compressFlag compress CLUT entries, {@code true} for yes
    * {@code false} for no.
    */
   public void setCompressColours(boolean compressFlag)
   {
      // Sizing and encoding both read this flag, so a CLUT of more than 16 entries is sized and
      // written compressed only when it is set.
      compressColours = compressFlag;
   }
   
   
   /**
    * Resets the assembler state. Use this if a new sequence of tiles is
    * to be processed.
    */
   public void flush()
   {
      // Resets the relative state along with the cache. After a flush the first tile is compared
      // with row 0, column 0 and no CLUT, so a tile at 0,1 is coded as same row, next column.
      history.purge();
      prevCol = 0;
      prevRow = 0;
      prevCLUT = null;
   }
   
   
   /**
    * Returns the history cache being used by this assembler.
    * 
    * @return the tile history cache of this assembler.
    */
   public AppShareHistoryCache getHistory()
   {
      return history;
   }
   
   
   /**
    * Sets the new cache size to be used by this assembler.
    * 
    * @param newSize number of tiles to be cached.
    */
   public void setCacheSize(int newSize)
   {
      if (history != null)
      {
         history.setCapacity(newSize);
      }
   }
   
   
   /**
    * Returns the size, in bytes, required to encode the given tile definition.
    * This does not alter the assembler's location or colour state, so it can
    * be called, for example, to detect when the desired window size has been
    * reached.
    * 
    * @param tile tile definition.
    * @param row  row of the tile.
    * @param col  column of the tile.
    * 
    * @return the calculated size.
    * 
    * @throws NullPointerException if the tile definition is <CODE>null</CODE>.
    */
   public int getEncodingSize(AppShareTileDefn tile, int row, int col)
   {
      // Set encoding byte.
      int byteCount = 1;
      // This uses the same prevRow, prevCol and prevCLUT as encode but never updates them, so a
      // sized tile still sizes the same when encode is called next.
      byte encType = encodeType(tile.type, row, col, tile.colors);
      
      // Row and column?
      if ((encType & AppShareTileDefn.LOCATION_FLAGS_MASK) == 0)
      {
         // No location flag is set, so the column and row follow the type byte explicitly, one
         // byte each.
         byteCount += 2;
      }
      
      // Duplicate?
      if (tile.type == AppShareTileDefn.ENCODE_RAW_OR_DUP_TILE &&
          tile.original != null)
      {
         // Duplicate in history?
         boolean isDup = history.isDuplicate(tile.original);
         if (isDup)
         {
            // A cached duplicate is the type byte, optional location and a two-byte reference,
            // with no CLUT or pixels.
            return byteCount + 2;
         }
         else if (tile.original == null)
         {
            // Abort encoding!
            if (AppShareDebug.ENCODE.show())
            {
               LogSupport.message(this, "encode",
                                  "Duplicate encoding w/o original: " +
                                     row + "," + col);
            }
            return 0;
         }
         else
         {
            // Size the root element in the duplicate chain instead.
            AppShareTileDefn origTile = tile.original;
            while (origTile.original != null)
            {
               origTile = origTile.original;
            }
            // The root of the chain is sized in place of the duplicate, and its type byte is
            // rebuilt because its CLUT decides colour reuse.
            tile = origTile;
            encType = encodeType(tile.type, row, col, tile.colors);
         }
      }
      
      if (tile.type != AppShareTileDefn.ENCODE_RAW_OR_DUP_TILE &&
          (encType & AppShareTileDefn.USE_PREV_COLORS) == 0)
      {
         if (compressColours &&
             tile.colors.length > CLUT_COMPRESS_THRESHOLD)
         {
            // Passing no buffer only counts bytes. With start 0 and a limit of 0x8000, none of the
            // limit checks can trip for the 256 or fewer entries allowed.
            byteCount += compressCLUT(tile.colors, null, 0,
                                      AppShareTileDefn.COMPRESSED_CLUT_FLAG);
         }
         else
         {
            // An uncompressed CLUT is two bytes per entry, so 16 entries take 32 bytes.
            byteCount += tile.colors.length * 2;
         }
      }
      
      // Pixel encodings?
      if (tile.pixelEnc != null)
      {
         byteCount += tile.pixelEnc.length;
      }
      
      return byteCount;
   }
   
   
   /**
    * Encodes the provided tile definition for transmission. The encoded
    * form is written out into a byte array that is of the proper length
    * to support sending a message. This method returns the number of
    * bytes encoded in the buffer, or 0 if the encoding does not fit.
    * 
    * @param tile   tile definition to be encoded.
    * @param row    row of the tile.
    * @param col    column of the tile.
    * @param buffer destination allocated to perform the encoding.
    * @param start  index of first byte to write to.
    * @param limit  max index of last byte to write to.
    * 
    * @return the number of bytes used to encode the tile.
    * 
    * @throws ArrayIndexOutOfBoundsException if the size of the byte array
    *                                        is not large enough.
    * @throws NullPointerException if the tile definition is <CODE>null</CODE>.
    */
   public int encode(AppShareTileDefn tile,
                     int row,
                     int col,
                     byte[] buffer,
                     int start,
                     int limit)
   {
      // Set encoding byte.
      int byteCount = 0;
      // The type byte is built before any bounds check because the location flags decide how many
      // bytes follow.
      byte encType = encodeType(tile.type, row, col, tile.colors);
      
      // Verify the start parameter.
      if (start < 0 || start > limit)
      {
         if (AppShareDebug.ENCODE.show())
         {
            LogSupport.message(this, "encode",
                               "Encode start out-of-bounds." + start);
         }
         return 0;
      }
      
      // Duplication requested?
      if (tile.type == AppShareTileDefn.ENCODE_RAW_OR_DUP_TILE &&
          tile.original != null)
      {
         // Duplication config should be one byte, type/flags, optional
         // row and column, 2 byte duplication reference. Make sure the
         // duplication will fit.
         int encodedLen = 3;
         if ((encType & AppShareTileDefn.LOCATION_FLAGS_MASK) == 0)
         {
            encodedLen += 2;
         }
         // Here limit is the index of the last writable byte, hence the minus one. For example,
         // start 10 and 5 bytes need limit of at least 14.
         if (start + byteCount + encodedLen - 1 > limit)
         {
            if (AppShareDebug.ENCODE.show())
            {
               LogSupport.message(this, "encode",
                                  "Duplicate encoding exceeds limit");
            }
            return 0;
         }
         
         // Check for duplicate in cache.
         int origID = history.lookupDuplicate(tile.original);
         if (AppShareDebug.DUPLICATES.show() ||
             AppShareDebug.ENCODE.show())
         {
            LogSupport.message(this, "encode",
                               "Encoding duplicate of " + origID);
         }
         // With no cache ID, the duplicate cannot be referenced. The root tile is encoded in full
         // at this tile's location and is then added to the history, so later duplicates can refer
         // to it.
         if (origID < 0)
         {
            // Drop down and encode the original definition, making this
            // tile appear to have been encoded as such. Use the root
            // element in the duplicate chain to do this. We'll also create
            // any necessary flags.
            AppShareTileDefn origTile = tile.original;
            while (origTile.original != null)
            {
               origTile = origTile.original;
            }
            tile = origTile;
            encType = encodeType(tile.type, row, col, tile.colors);
         }
         else
         {
            // Every reference sets the colour-reuse bit. A raw/dup tile never writes a CLUT in
            // this encoder, so in this form the bit does not mean a CLUT is being reused.
            encType |= AppShareTileDefn.USE_PREV_COLORS;
            buffer[start + byteCount] = encType;
            byteCount += 1;
            if ((encType & AppShareTileDefn.LOCATION_FLAGS_MASK) == 0)
            {
               buffer[start + byteCount]     = (byte)col;
               buffer[start + byteCount + 1] = (byte)row;
               byteCount += 2;
            }
            // The cache ID is written high byte first. ID 300 (0x012C) becomes 0x01, 0x2C.
            buffer[start + byteCount]     =
               (byte)((short)origID >> 8 & 0x000000FF);
            buffer[start + byteCount + 1] =
               (byte)((short)origID & 0x000000FF);
            byteCount += 2;
            
            // Dump encoding.
            if (AppShareDebug.ENCODE.show())
            {
               StringBuffer dump = new StringBuffer(byteCount * 3 + 1);
               for (int ix = 0; ix < byteCount; ix++)
               {
                  dump.append(" " + Integer.toHexString(buffer[start + ix] & 0xFF));
               }
               LogSupport.message(this, "encode",
                                  "Encoded " + byteCount + " bytes: " + dump);
            }
            
            // Save location information.
            prevRow  = row;
            prevCol  = col;
            prevCLUT = tile.colors;
            
            // Return number bytes encoded.
            return byteCount;
         }
      }
      
      // The type byte goes first and its low four bits are the base type. Bits 0x10 to 0x60 are
      // the flags set by encodeType.
      buffer[start + byteCount] = encType;
      byteCount += 1;
      
      // Row and column?
      if ((encType & AppShareTileDefn.LOCATION_FLAGS_MASK) == 0)
      {
         if (start + byteCount + 1 > limit)
         {
            if (AppShareDebug.ENCODE.show())
            {
               LogSupport.message(this, "encode", "Row/Col exceeds limit");
            }
            return 0;
         }
         // Column then row, each cut to its low eight bits, so indices above 255 wrap.
         buffer[start + byteCount]     = (byte)col;
         buffer[start + byteCount + 1] = (byte)row;
         byteCount += 2;
      }
      
      // CLUT needed?
      if (tile.type != AppShareTileDefn.ENCODE_RAW_OR_DUP_TILE &&
          (encType & AppShareTileDefn.USE_PREV_COLORS) == 0)
      {
         if (compressColours &&
             tile.colors.length > CLUT_COMPRESS_THRESHOLD)
         {
            // Returns 0 when the compressed CLUT does not fit. The whole tile is then refused, not
            // cut short.
            int lenCLUT = compressCLUT(tile.colors, buffer,
                                       start + byteCount, limit);
            if (lenCLUT > 0)
            {
               byteCount += lenCLUT;
            }
            else
            {
               return 0;
            }
         }
         else
         {
            // Let's make sure the CLUT won't put us over the buffer size.
            if (start + byteCount + tile.colors.length * 2 - 1 > limit)
            {
               if (AppShareDebug.ENCODE.show())
               {
                  LogSupport.message(this, "encode", "CLUT exceeds limit");
               }
               return 0;
            }
            
            // Encode the CLUT.
            
            short colour;
            short temp;
            for (int ix = 0; ix < tile.colors.length; ix++)
            {
               // The last CLUT colour (unless it is the only one) is marked
               // with the high bit.
               if ((ix < tile.colors.length - 1) || (ix == 0))
               {
                  // Turn off high bit.
                  temp = (short)(tile.colors[ix] &
                                    AppShareTileDefn.COLOR_MASK);
                  buffer[start + byteCount]     = (byte)(temp >> 8 & 0xFF);
                  buffer[start + byteCount + 1] = (byte)(temp & 0xFF);
               }
               else
               {
                  // Turn on high bit.
                  colour = (short)(tile.colors[ix] |
                                   AppShareTileDefn.COMPRESSED_CLUT_FLAG);
                  buffer[start + byteCount]     = (byte)(colour >> 8 & 0xFF);
                  buffer[start + byteCount + 1] = (byte)(colour & 0xFF);
               }
               byteCount += 2;
            }
         }
      }
      
      // Pixel encodings?
      if (tile.pixelEnc != null)
      {
         // Let's make sure adding the pixel data won't put us over the
         // buffer size.
         if (start + byteCount + tile.pixelEnc.length - 1 > limit)
         {
            if (AppShareDebug.ENCODE.show())
            {
               LogSupport.message(this, "encode",
                                  "Pixel encoding exceeds limit");
            }
            return 0;
         }
         
         // Encode the pixels.
         for (int ix = 0; ix < tile.pixelEnc.length; ix++)
         {
            buffer[start + byteCount + ix] = tile.pixelEnc[ix];
         }
         byteCount += tile.pixelEnc.length;
      }
      
      // Dump encoding.
      if (AppShareDebug.ENCODE.show())
      {
         StringBuffer dump = new StringBuffer(byteCount * 3 + 1);
         for (int ix = 0; ix < byteCount; ix++)
         {
            dump.append(" " + Integer.toHexString(buffer[start + ix] & 0xFF));
         }
         LogSupport.message(this, "encode",
                            "Encoded " + byteCount + " bytes: " + dump);
      }
      
      // Add all but single colour tile definitions to cache.
      if (tile.type != AppShareTileDefn.ENCODE_1COLOR_TILE)
      {
         history.insert(tile);
      }
      
      // Save current location information.
      prevRow  = row;
      prevCol  = col;
      prevCLUT = tile.colors;
      
      // Return number bytes encoded.
      return byteCount;
   }
   
 
   /**
    * Constructs an encoding byte using the specified attributes and analyzing
    * the current row/column of the tile and the provided CLUT for colour
    * reuse.
    *
    * @param baseType type of the base tile (defined by class attributes).
    * @param row      row of the tile to encode.
    * @param col      column of the tile to encode.
    * @param clut     colour lookup table of the tile to encode.
    * 
    * @return the encoding byte.
    */
   private byte encodeType(int baseType, int row, int col, short[] clut)
   {
      // Begin with the specified type.
      byte result = (byte)(baseType & AppShareTileDefn.TYPE_MASK);
      
      // Identify same row and col as previous?
      if (row == prevRow)
      {
         if (col == prevCol + 1)        // next col?
         {
            result |= AppShareTileDefn.SAME_ROW_NEXT_COL;
            if (AppShareDebug.ENCODE.show())
            {
               LogSupport.message(this, "encode", "Same row, next col");
            }
         }
         else if (col == prevCol - 1)   // prev col?
         {
            result |= AppShareTileDefn.SAME_ROW_PREV_COL;
            if (AppShareDebug.ENCODE.show())
            {
               LogSupport.message(this, "encode", "Same row, prev col");
            }
         }
      }
      else if (row == prevRow + 1 && col == prevCol)  // next row?
      {
         // This value is both location bits together (0x60), so it equals LOCATION_FLAGS_MASK. A
         // test against the mask is nonzero for all three relations.
         result |= AppShareTileDefn.SAME_COL_NEXT_ROW;
         if (AppShareDebug.ENCODE.show())
         {
            LogSupport.message(this, "encode", "Same col, next row");
         }
      }
      
      // Identify same colours as previous?
      if (clut != null && prevCLUT != null &&
          clut.length == prevCLUT.length)
      {
         int ix = 0;
         while (ix < clut.length && clut[ix] == prevCLUT[ix])
         {
            ix += 1;
         }
         
         if (ix == clut.length)
         {
            result |= AppShareTileDefn.USE_PREV_COLORS;
            if (AppShareDebug.ENCODE.show())
            {
               LogSupport.message(this, "encode", "Reuse CLUT");
            }
         }
      }
      
      // Return encoding byte.
      return result;
   }
   
   
   /**
    * Encodes the provided CLUT to a compressed format that uses less space
    * by encoding relative changes in mux'd colour values.
    * 
    * @param colours colour lookup table array to be compressed.
    * @param buf     target byte buffer. If this is null, then only the sizer
    * function is active.
    * @param start   starting index for buffer.
    * @param limit   last index available for buffer.
    * 
    * @return the number of bytes required to encode the compressed CLUT.
    */
   private int compressCLUT(short[] colours, byte[] buf, int start, int limit)
   {
      int nBytes = 0;
      
      // Capacity for entries?
      if (colours.length > 256)
      {
         // The count of remaining entries is stored in one byte, so 256 entries, stored as 255, is
         // the largest CLUT allowed.
         throw new RuntimeException("Invalid CLUT, too many entries: " +
                                    colours.length);
      }
      
      // Muxed entries take two bytes, sequence length takes one. Total of
      // three bytes; two for the fully-described colour and one for the
      // number of remaining (delta-encoded) entries.
      if (start + nBytes + 2 > limit)
      {
         if (AppShareDebug.ENCODE.show())
         {
            LogSupport.message(this, "encode",
                               "Compressed CLUT initial sequence exceeds limit");
         }
         return 0;
      }
      
      // First entry is always explicitly encoded.
      short encoded = muxColour(colours[0]);
      if (buf != null)
      {
         // The first entry carries the 0x8000 flag, which marks the CLUT as compressed.
         short temp = (short)(encoded | AppShareTileDefn.COMPRESSED_CLUT_FLAG);
         buf[start + nBytes]     = (byte)(temp >> 8 & 0xFF);
         buf[start + nBytes + 1] = (byte)(temp & 0xFF);
      }
      
      nBytes += 2;
      if (buf != null)
      {
         // This is the count of entries after the first. 17 colours store 16.
         buf[start + nBytes] = (byte)(colours.length - 1);
      }
      nBytes++;
      // Deltas are taken between muxed values, never raw colours, so the CLUT must stay in
      // ascending muxed order to profit.
      short prevColour = encoded;
      
      // Process the rest of the CLUT entries by creating deltas from the
      // previous entry.
      for (int ix = 1; ix < colours.length; ix++)
      {
         // Default encoding is a two byte red/green/blue value.
         encoded = muxColour(colours[ix]);
         
         // Delta encoding is possible if the delta is positive and can be
         // captured in a 7 bit unsigned (stored as delta - 1). Delta 0 is
         // identical colour, which is unexpected, but we still go the more
         // verbose route and encode explicitly.
         int delta = encoded - prevColour;
         // Deltas 1 to 128 take one byte holding delta minus 1 with bit 0x80 set. Muxed 0x0001
         // followed by 0x0004 is delta 3, written as 0x82.
         if (delta > 0 && delta <= 128)
         {
            if (start + nBytes > limit)
            {
               if (AppShareDebug.ENCODE.show())
               {
                  LogSupport.message(this, "encode",
                                     "Compressed CLUT short entry exceeds limit");
               }
               return 0;
            }
            
            if (buf != null)
            {
               buf[start + nBytes] =
                  (byte)((delta - 1) | AppShareTileDefn.CLUT_DELTA_FLAG);
            }
            nBytes += 1;
         }
         else
         {
            if (start + nBytes + 1 > limit)
            {
               if (AppShareDebug.ENCODE.show())
               {
                  LogSupport.message(this, "encode",
                                     "Compressed CLUT long entry exceeds limit");
               }
               return 0;
            }
            
            if (buf != null)
            {
               // A long entry is the muxed colour in two bytes with the high bit clear. This clear
               // bit is what tells it apart from a one-byte delta.
               buf[start + nBytes]     = (byte)(encoded >> 8 & 0xFF);
               buf[start + nBytes + 1] = (byte)(encoded & 0xFF);
            }
            // A CLUT of 17 colours that all step by small deltas costs 3 plus 16, or 19 bytes,
            // against 34 uncompressed.
            nBytes += 2;
         }
         prevColour = encoded;
      }
      
      return nBytes;
   }
   

   /**
    * Muxes the red, green, and blue values of a 15-bit colour (5 bits each)
    * into a single 15-bit value by interleaving their bits, most significant
    * bits first, in blue/green/red order.
    * 
    * @param origColour original 15-bit colour value.
    * 
    * @return the muxed colour.
    */
   private static short muxColour(short origColour)
   {
      short result = 0;
      short red, grn, blu;
      
      // Get the original colour components.
      red = (short)(origColour >> 10 & 0x001F);
      grn = (short)(origColour >> 5  & 0x001F);
      blu = (short)(origColour       & 0x001F);
      
      // Whip up the mux back to front.
      for (int pos = 4; pos >= 0; pos--)
      {
         // Each pass appends blue, green, then red, so red ends lowest. Red 1 alone (0x0400) muxes
         // to 0x0001, green 1 (0x0020) to 0x0002 and blue 1 (0x0001) to 0x0004.
         result = (short)(result << 1 | (blu >> pos & 0x0001));
         result = (short)(result << 1 | (grn >> pos & 0x0001));
         result = (short)(result << 1 | (red >> pos & 0x0001));
      }
      
      return result;
   }
}
