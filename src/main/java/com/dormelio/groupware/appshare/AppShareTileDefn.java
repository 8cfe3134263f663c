package com.dormelio.groupware.appshare;

/**
 * CLASS INFORMATION
 * -----------------------------------------------------------------------------
 *
 * Description:   AppShareTileDefn is the definition of a screen tile containing
 *                its type, the colour lookup table (CLUT), and the encoding
 *                of the pixel information. Instances of this class are
 *                managed in caches for rapid lookup.
 *
 *                The tile location is not stored in the definition. The
 *                actual layout of the pixels within the defined map is
 *                irrelevant to this class.
 *
 * References:    --
 *
 * Module:        AppShareTileDefn.java
 */
public final class AppShareTileDefn
{
   // Tile encoding type definitions.
   
   /** Single colour tile definition. */
   public static final int ENCODE_1COLOR_TILE     = 0;
   
   /** Tile definition with two colours and a single screen map. */
   public static final int ENCODE_2COLOR_1MAP_TILE  = 1;
   
   /** Tile definition with two colours and two screen maps. */
   public static final int ENCODE_2COLOR_2MAP_TILE  = 2;
   
   /** Tile definition with two colours and three screen maps. */
   public static final int ENCODE_2COLOR_3MAP_TILE  = 3;
   
   /** Tile definition with four colours and a single screen map. */
   public static final int ENCODE_4COLOR_1MAP_TILE  = 4;
   
   /** Tile definition with four colours and two screen maps. */
   public static final int ENCODE_4COLOR_2MAP_TILE  = 5;
   
   /** Tile definition with four colours and three screen maps. */
   public static final int ENCODE_4COLOR_3MAP_TILE  = 6;
   
   /** Tile definition with sixteen colours and a single screen map. */
   public static final int ENCODE_16COLOR_1MAP_TILE   = 7;
   
   /** Tile definition with sixteen colours and two screen maps. */
   public static final int ENCODE_16COLOR_2MAP_TILE   = 8;
   
   /** Tile definition with sixteen colours and three screen maps. */
   public static final int ENCODE_16COLOR_3MAP_TILE = 9;
   
   /** Tile definition with 256 colours and a single screen map. */
   public static final int ENCODE_256COLOR_1MAP_TILE  = 10;
   
   /** Tile definition with 256 colours and two screen maps. */
   public static final int ENCODE_256COLOR_2MAP_TILE  = 11;
   
   /** Tile definition with 256 colours and three screen maps. */
   public static final int ENCODE_256COLOR_3MAP_TILE  = 12;
   
   /** Tile definition specifying display colours of colour ranges. */
   public static final int ENCODE_BLOCK_LISTS_TILE = 13;
   
   /** Tile definition specifying colour and location of individual
    pixels. */
   public static final int ENCODE_POINT_LISTS_TILE = 14;
   
   /** Raw (uncompressed) or duplicate tile definition. */
   public static final int ENCODE_RAW_OR_DUP_TILE = 15;
   
   /** Bitmask for checking for same location as relative previous definition. */
   public static final int LOCATION_FLAGS_MASK = 0x60;
   
   /** Bitmask for checking for same colours as previous definition. */
   public static final int USE_PREV_COLORS    = 0x10;
   
   /** Bitmask for checking the type of the tile definition, including
    duplication. */
   public static final int TYPE_MASK          = 0x0F;
   
   /** Bitmask for checking for same row and next column as previous
    definition. */
   public static final int SAME_ROW_NEXT_COL      = 0x20;
   
   /** Bitmask for checking for same row and previous column as previous
    definition. */
   public static final int SAME_ROW_PREV_COL      = 0x40;
   
   /** Bitmask for checking for next row and same column as previous
    definition. */
   public static final int SAME_COL_NEXT_ROW      = 0x60;
   
   /** Bitmask for detecting colours only. */
   public static final int COLOR_MASK = 0x7FFF;
   
   /** Bitmask for compressed CLUT flag. Used to distinguish an uncompressed
    CLUT entry from a compressed one. */
   public static final int COMPRESSED_CLUT_FLAG = 0x8000;
   
   /** Bitmask for detecting CLUT entry continuation on a compressed CLUT
    list. */
   public static final int CLUT_DELTA_FLAG = 0x0080;
   
   /** Size of the tile encoding including maximum CLUT, pixel map data.
    Assumes no compression of CLUT or pixel map. */
   public static final int MAX_ENCODING_SIZE = 515;
   
   /** Type of tile. */
   public byte type;
   
   /** Tile colour table. */
   public short[] colors;
   
   /** Tile pixels, merged with lookup table into the buffered image. */
   public byte[] pixelEnc;
   
   /** Original encoding, for duplicates. */
   public AppShareTileDefn original;
   
   /** 32k cache for single colour lookups. */
   private static AppShareTileDefn[] unicolorCache = new AppShareTileDefn[32768];
   
   
   /**
    * Determines the maximum number of colours defined by the tile definition
    * of argument type.
    * 
    * @param type type to query.
    * 
    * @return the maximum number of colours, or 0 for raw/duplicate and
    * unknown types.
    */
   public static int getMaxColors(byte type)
   {
      // Any type outside 0 to 15 matches no case and returns 0, the same as raw/duplicate.
      int result = 0;
      
      // The int constants are all below 16, so they compare correctly against the byte argument.
      switch (type)
      {
         case AppShareTileDefn.ENCODE_RAW_OR_DUP_TILE :
            result = 0;
            break;
         
         case AppShareTileDefn.ENCODE_POINT_LISTS_TILE:
         case AppShareTileDefn.ENCODE_BLOCK_LISTS_TILE:
            result = 256;
            break;
         
         case AppShareTileDefn.ENCODE_1COLOR_TILE:
            result = 1;
            break;
         
         case AppShareTileDefn.ENCODE_2COLOR_1MAP_TILE:
         case AppShareTileDefn.ENCODE_2COLOR_2MAP_TILE:
         case AppShareTileDefn.ENCODE_2COLOR_3MAP_TILE:
            result = 2;
            break;
         
         case AppShareTileDefn.ENCODE_4COLOR_1MAP_TILE:
         case AppShareTileDefn.ENCODE_4COLOR_2MAP_TILE:
         case AppShareTileDefn.ENCODE_4COLOR_3MAP_TILE:
            result = 4;
            break;
         
         case AppShareTileDefn.ENCODE_16COLOR_1MAP_TILE:
         case AppShareTileDefn.ENCODE_16COLOR_2MAP_TILE:
         case AppShareTileDefn.ENCODE_16COLOR_3MAP_TILE:
            result = 16;
            break;
         
         case AppShareTileDefn.ENCODE_256COLOR_1MAP_TILE:
         case AppShareTileDefn.ENCODE_256COLOR_2MAP_TILE:
         case AppShareTileDefn.ENCODE_256COLOR_3MAP_TILE:
            result = 256;
            break;
      }
      
      return result;
   }
   
   
   /**
    * Determines a printable name for the tile definition argument.
    * 
    * @param type type to query.
    * 
    * @return the printable name.
    */
   public static String typeName(byte type)
   {
      String result = "Unknown";
      
      switch (type)
      {
         case AppShareTileDefn.ENCODE_BLOCK_LISTS_TILE:
            result = "BlockList";
            break;
         
         case AppShareTileDefn.ENCODE_POINT_LISTS_TILE:
            result = "PointList";
            break;
         
         case AppShareTileDefn.ENCODE_RAW_OR_DUP_TILE:
            result = "Raw/Dup";
            break;
         
         case AppShareTileDefn.ENCODE_1COLOR_TILE:
            result = "1Colour";
            break;
         
         case AppShareTileDefn.ENCODE_2COLOR_1MAP_TILE:
            result = "2Col1Map";
            break;
         
         case AppShareTileDefn.ENCODE_2COLOR_2MAP_TILE:
            result = "2Col2Map";
            break;
         
         case AppShareTileDefn.ENCODE_2COLOR_3MAP_TILE:
            result = "2Col3Map";
            break;
         
         case AppShareTileDefn.ENCODE_4COLOR_1MAP_TILE:
            result = "4Col1Map";
            break;
         
         case AppShareTileDefn.ENCODE_4COLOR_2MAP_TILE:
            result = "4Col2Map";
            break;
         
         case AppShareTileDefn.ENCODE_4COLOR_3MAP_TILE:
            result = "4Col3Map";
            break;
         
         case AppShareTileDefn.ENCODE_16COLOR_1MAP_TILE:
            result = "16Col1Map";
            break;
         
         case AppShareTileDefn.ENCODE_16COLOR_2MAP_TILE:
            result = "16Col2Map";
            break;
         
         case AppShareTileDefn.ENCODE_16COLOR_3MAP_TILE:
            result = "16Col3Map";
            break;
         
         case AppShareTileDefn.ENCODE_256COLOR_1MAP_TILE:
            result = "256Col1Map";
            break;
         
         case AppShareTileDefn.ENCODE_256COLOR_2MAP_TILE:
            result = "256Col2Map";
            break;
         
         case AppShareTileDefn.ENCODE_256COLOR_3MAP_TILE:
            result = "256Col3Map";
            break;
      }
      
      return result;
   }
   
   
   /**
    * Gets a unicolour tile defn instance for the requested colour in the
    * emulator flexible colour format (5 bits R/G/B, bit 15 has to be 1 <=>
    * valid emulated colour)
    * 
    * @return a unicolour tile defn instance
    * 
    * @param   color15   colour in emulator format
    * 
    */
   
   public  static final AppShareTileDefn getUnicolorTileDefn(short color15)
   {
   // Masking drops the flag bit, so a colour with or without bit 15 maps to the same slot. The
   // index range 0 to 32767 matches the cache size.
   int idx = color15 & 0x7FFF;
       
       // Entries are created on first request and then kept for the life of the class, so every
       // request for one colour returns the same instance.
       if (unicolorCache[idx] == null)
            unicolorCache[idx] = createUnicolorTileDefn(color15);
        
      return unicolorCache[idx];
   }
   
   
   /**
    * Create (not cached) unicolour tile, called once per unique colour;
    * caching the unicolour defn avoids repetitive instance allocation.
    * 
    * @param   color15   colour in emulator format
    * 
    */

   private static final AppShareTileDefn createUnicolorTileDefn(short color15)
   {
      // Set the upper bit of the flex colour format, marking it as an
      // emulated colour.

      short colors[] = {  (short) (color15 | AppShareTileDefn.COMPRESSED_CLUT_FLAG) };

      // A one-colour tile has no pixel data, so it encodes as a type byte, optional location and a
      // single two-byte colour.
      return  new AppShareTileDefn((byte) ENCODE_1COLOR_TILE,
                                   colors,
                                   null);
   }

   
   /**
    * Constructs a tile definition with elements explicitly defined.
    * 
    * @param type     type of the tile.
    * @param colors   tile CLUT.
    * @param pixelEnc encoded pixel data.
    */
   public AppShareTileDefn(byte type, short[] colors, byte[] pixelEnc)
   {
      this.type     = type;
      this.colors   = colors;
      this.pixelEnc = pixelEnc;
      this.original = null;
   }
   
   
   /**
    * Constructs a tile defintion with all attributes defined.
    * 
    * @param type     type of the tile.
    * @param colors   tile CLUT.
    * @param pixelEnc encoded pixel data.
    * @param orig     original reference, for raw tiles that duplicate the
    *                 original.
    */
   public AppShareTileDefn(byte type,
                           short[] colors,
                           byte[] pixelEnc,
                           AppShareTileDefn orig)
   {
      this.type     = type;
      this.colors   = colors;
      this.pixelEnc = pixelEnc;
      this.original = orig;
   }
   
   
   /**
    * Access to the cached length. Keep in mind that the cache length
    * is not meant as an exact accounting.
    * 
    * @return Cache length (bytes).
    */
   public final int getCachedLength()
   {
      // This is a rough per-object estimate, with 40 bytes base and 4 bytes per array on top of
      // its contents. It is meant for cache accounting, not encoding.
      int result = 40;
      if (colors != null)
      {
         result += colors.length * 2 + 4;
      }
      if (pixelEnc != null)
      {
         result += pixelEnc.length + 4;
      }
      
      return result;
   }
   
   
   /**
    * Access to the maximum encoding size. Duplicates report the size of
    * their original.
    * 
    * <p>Like the cached length, this is not meant as an exact accounting.</p>
    * 
    * @return Maximum encoding size (bytes).
    */
   public final int getMaxEncodedLength()
   {
      if (original != null)
      {
         // Follows the duplicate chain down to its root, so every duplicate reports the root's
         // size.
         return original.getMaxEncodedLength();
      }
      
      // Counts two bytes per colour plus 3 fixed bytes. For 4 colours and 20 pixel bytes this gives
      // 31.
      return (pixelEnc == null ? 0 : pixelEnc.length) +
             (colors   == null ? 0 : colors.length * 2)   + 3;
   }
   
   
   /**
    * Return a string representation of this tile.
    * 
    * @return the string rep.
    */
   public String toString()
   {
      StringBuffer result = new StringBuffer(1024);
      
      result.append("type=" + this.type + "=" + typeName(type));
      if (colors != null)
      {
         result.append(" nColors=" + colors.length + " colors={");
         for (int ix = 0; ix < colors.length; ix++)
         {
            if (ix > 0)
            {
               result.append(",");
            }
            // The flag bit is masked off so flagged and plain forms of a colour print alike.
            result.append(Integer.toHexString(this.colors[ix] & 0x7FFF));
         }
         result.append("}");
      }
      if (pixelEnc != null)
      {
         result.append(" pixels={");
         for (int ix = 0; ix < this.pixelEnc.length; ix++)
         {
            if (ix > 0)
            {
               result.append(",");
            }
            result.append(Integer.toHexString(this.pixelEnc[ix] & 0x0000FF));
         }
         result.append("}");
      }
      if (original != null)
      {
         result.append(" orig={" + this.original.toString() + "}");
      }
      
      return result.toString();
   }
}
