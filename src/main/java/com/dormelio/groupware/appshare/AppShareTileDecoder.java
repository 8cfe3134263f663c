package com.dormelio.groupware.appshare;

import com.dormelio.util.log.LogSupport;

/**
 *  Decodes encoded tile definitions.
 */
public final class AppShareTileDecoder {

	/**
	 * History of recently decoded tiles.
	 */
	protected AppShareHistoryCache history;

	/**
	 * Column of the previous tile.
	 */
	protected int prevCol;

	/**
	 * Row of the previous tile.
	 */
	protected int prevRow;

	/**
	 * Colour map of the previous tile.
	 */
	protected short[] prevColors15;

	/**
	 * 32 bit colour map of the previous tile.
	 */
	protected int[] prevColors32;

	/**
	 * Global counts of each encoding type + 1 slot for duplicates.
	 */
	protected int[] typeCount = new int[16 + 1];

	/**
	 * Array indexed by encoding type to track encoded byte counts for that type.
	 * There are 16 encoding types + 1 slot for duplicates.
	 */
	protected long[] typeBytes = new long[16 + 1];

	/**
	 * For CLUT histogram info - index is CLUT length, value is count of that
	 * length.
	 */
	protected int[] clutLength = new int[256];

	/**
	 * Default 32 bit colour map for unicolors and raw encodings.
	 */
	protected int[] dftColors32;

	/**
	 * Default 15 bit colour map for unicolors and raw encodings.
	 */
	protected short[] dftColors15;

	/**
	 * Total data byte count.
	 */
	protected int nDataBytes = 0;

	/**
	 * State carries from one call to the next (previous position, previous colour map, history),
	 * so definitions must be decoded in the order they were encoded. The one-entry background maps
	 * also start out as the "previous" colour map, so a first tile that sets the reuse flag gets
	 * bgColor as its only colour.
	 */
	public AppShareTileDecoder(int hostID, int historyCnt, short bgColor) {
		this.history = new AppShareHistoryCache(hostID, historyCnt);
		this.prevCol = 0;
		this.prevRow = 0;
		this.dftColors15 = new short[] { bgColor };
		this.dftColors32 = new int[] { expandColor(bgColor) };
		this.prevColors15 = this.dftColors15;
		this.prevColors32 = this.dftColors32;
	}

	public AppShareHistoryCache getHistory() {
		return this.history;
	}

	/**
	 * Logs the data gathered by the encoding histogram.
	 */
	public void showHistogramData() {
		LogSupport.message(
		    this,
		    "showHistogramData",
		    "Encoding Type Histogram, w/byte counts");
		int ix;
		int countSum = 0;
		for (ix = 0; ix < this.typeCount.length; ix++) {
			countSum += this.typeCount[ix];
		}
		for (ix = 0; ix < this.typeCount.length; ix++) {
			String label;
			// Slots 0..15 are encoding types; slot 16 counts duplicates.
			if (ix <= 15) {
				label = AppShareTileDefn.typeName((byte) ix);
			} else {
				label = "Dup";
			}
			// Rounded to one decimal by adding half the divisor before integer division. For
			// example, count 1 of 3 gives (1000+1)/3 = 333, shown as 33.3%.
			float countPct = countSum > 0 ? (this.typeCount[ix]
			    * 1000 + countSum / 2)
			    / countSum / 10.0F : 0.0F;
			float sizePct = this.nDataBytes > 0 ? (this.typeBytes[ix]
			    * 1000L + this.nDataBytes / 2)
			    / this.nDataBytes / 10.0F : 0.0F;
			float avgSize = this.typeCount[ix] > 0 ? (this.typeBytes[ix]
			    * 10L + this.typeCount[ix] / 2)
			    / this.typeCount[ix] / 10.0F : 0.0F;
			LogSupport.message(
			    "  " + label + ":\t" + this.typeCount[ix] + "\t"
			        + countPct + "%\t" + this.typeBytes[ix] + "\t"
			        + sizePct + "%\t" + avgSize + " ea");
		}
		LogSupport.message(this, "showHistogramData", "Colour Map Histogram:");
		int maxColorCnt;
		// Stops at the largest colour-map length seen. Rows of 8 stay within the 256 slots because
		// ix is at most 248.
		for (maxColorCnt = this.clutLength.length - 1; maxColorCnt > 0
		    && this.clutLength[maxColorCnt] <= 0; maxColorCnt--) {
		}
		for (ix = 0; ix <= maxColorCnt; ix += 8) {
			LogSupport.message(
			    ix + ":\t" + this.clutLength[ix] + "\t"
			        + this.clutLength[ix + 1] + "\t"
			        + this.clutLength[ix + 2] + "\t"
			        + this.clutLength[ix + 3] + "\t"
			        + this.clutLength[ix + 4] + "\t"
			        + this.clutLength[ix + 5] + "\t"
			        + this.clutLength[ix + 6] + "\t"
			        + this.clutLength[ix + 7]);
		}
	}

	/**
	 * Returns some statistics on the encodings that were decoded.
	 * 
	 * @return information about the encodings that were decoded.
	 */
	public String getStats() {
		int sum = 0;
		for (byte ix = 0; ix < this.typeCount.length; ix++) {
			sum += this.typeCount[ix];
		}
		int maxColorDepth;
		// Largest colour-map length seen, or 0.
		for (maxColorDepth = this.clutLength.length - 1; maxColorDepth > 0
		    && this.clutLength[maxColorDepth] <= 0; maxColorDepth--) {
			;
		}
		// Same half-divisor rounding to one decimal as the histogram.
		float avgSize = sum > 0 ? (this.nDataBytes * 10 + sum / 2) / sum / 10.0F
		    : 0.0F;
		return "nBytes=" + this.nDataBytes + " nTiles=" + sum
		    + " maxColorDepth=" + maxColorDepth + " avgSize=" + avgSize;
	}

	/**
	 * Purges the history cache and resets the previous tile state.
	 */
	public void purgeHistory() {
		// Returns to the same state as after construction, so relative positions restart from
		// column 0, row 0 and reuse gets the background map.
		this.history.purge();
		this.prevCol = 0;
		this.prevRow = 0;
		this.prevColors15 = this.dftColors15;
		this.prevColors32 = this.dftColors32;
	}

	/**
	 * Set the new history cache size.
	 * 
	 * @param newSize
	 *          the new size of the history cache.
	 */
	public void setCacheSize(int newSize) {
		if (this.history != null) {
			this.history.setCapacity(newSize);
		}
	}

	/**
	 * Returns the maximum size of the history cache.
	 * 
	 * @return the maximum size of the history cache.
	 */
	public int getCacheSize() {
		return this.history != null ? this.history.capacity() : 0;
	}

	/**
	 * Separates a bit-interleaved colour into a 5:5:5 colour.
	 * 
	 * @param muxed
	 *          muxed colour value
	 * @return demuxed colour value
	 */
	private short demuxColour(short muxed) {

		// Bit 3k of muxed is red bit k, 3k+1 green bit k and 3k+2 blue bit k, for k = 0..4. Only
		// the low 15 bits are read. For example, 1 gives 0x0400, 2 gives 0x0020 and 4 gives
		// 0x0001.
		int red = 0;
		int grn = 0;
		int blu = 0;

		int val = muxed;

		for (int pos = 0; pos < 5; pos++) {
			red |= (val & 1) << pos;
			val >>= 1;
			grn |= (val & 1) << pos;
			val >>= 1;
			blu |= (val & 1) << pos;
			val >>= 1;
		}

		return (short) (((red & 0x1f) << 10) | ((grn & 0x1f) << 5) | (blu & 0x1f));

	}

	/**
	 * Decodes a single tile definition.
	 * 
	 * @param defnBuf
	 *          buffer containing the tile definition that is to be decoded.
	 * @param defnOff
	 *          offset within defnBuf of the tile definition.
	 * @param defnLim
	 *          limit of valid data in defnBuf.
	 * @param desc
	 *          a reusable descriptor into which the result is placed.
	 * @param tile
	 *          a reusable tile into which 32bit pixel values for the tile will be
	 *          placed. May be null, in which case the decoded pixels are not saved.
	 * @return the number of bytes read.
	 */
	public int decodeTileDefn(byte[] defnBuf, int defnOff, int defnLim,
	    AppShareTileDesc desc, AppShareTile tile) {
		// Returns the bytes consumed, or 0 when defnOff is already at defnLim. Truncated or
		// invalid input throws a RuntimeException. Previous position, previous colours and
		// statistics are updated only after the whole definition has decoded.
		boolean debug = AppShareDebug.DECODE.show();
		AppShareTileDefn defn;
		int[] pixmap = null;
		if (tile != null && tile.pixels != null) {
			pixmap = tile.pixels;
		}
		if (defnOff >= defnLim) {
			if (debug) {
				LogSupport.message(this, "decodeTileDefn", "Off >= Lim");
			}
			return 0;
		}
		int defnIdx = defnOff;
		int header = defnBuf[defnIdx++];
		// Header bits 0-3 are the encoding type and bit 4 is the reuse-previous-colour-map flag.
		// For type 15, bit 4 instead means a duplicate, and neither raw nor duplicate tiles read a
		// colour map.
		byte type = (byte) (header & AppShareTileDefn.TYPE_MASK);
		boolean usePrevColors = (header & AppShareTileDefn.USE_PREV_COLORS) != 0;
		boolean isDup = false;
		if (type == AppShareTileDefn.ENCODE_RAW_OR_DUP_TILE) {
			isDup = usePrevColors;
			usePrevColors = false;
		}
		if (debug) {
			if (type == AppShareTileDefn.ENCODE_RAW_OR_DUP_TILE) {
				LogSupport.message(this, "decodeTileDefn",
				    "Type: " + header + "=" + (isDup ? "Duplicate" : "Raw"));
			} else {
				LogSupport.message(
				    this,
				    "decodeTileDefn",
				    "Type: "
				        + header
				        + "="
				        + AppShareTileDefn.typeName(type)
				        + (usePrevColors ? " reusing previous CLUT" : ""));
			}
		}
		int curRow = 0;
		int curCol = 0;
		// Header bits 5-6 give the position. 32 means next column, 64 means previous column and 96
		// means next row in the same column, all relative to the previous tile. 0 means an
		// explicit column byte then row byte follow, each 0..255.
		switch (header & AppShareTileDefn.LOCATION_FLAGS_MASK) {
		case AppShareTileDefn.SAME_ROW_NEXT_COL:
			curCol = this.prevCol + 1;
			curRow = this.prevRow;
			if (debug) {
				LogSupport.message(this, "decodeTileDefn",
				    "Same row, next col: R=" + curRow + " C=" + curCol);
			}
			break;
		case AppShareTileDefn.SAME_ROW_PREV_COL:
			curCol = this.prevCol - 1;
			curRow = this.prevRow;
			if (debug) {
				LogSupport.message(this, "decodeTileDefn",
				    "Same row, next col: R=" + curRow + " C=" + curCol);
			}
			break;
		case AppShareTileDefn.SAME_COL_NEXT_ROW:
			curCol = this.prevCol;
			curRow = this.prevRow + 1;
			if (debug) {
				LogSupport.message(this, "decodeTileDefn",
				    "Same col, next row: R=" + curRow + " C=" + curCol);
			}
			break;
		default:
			if (defnIdx + 1 > defnLim) {
				throw new RuntimeException("No column or row specified in header: "
				    + Integer.toHexString(header) + " @ " + defnIdx + " in tile @ "
				    + defnOff);
			}
			curCol = defnBuf[defnIdx++] & 255;
			if (defnIdx + 1 > defnLim) {
				throw new RuntimeException("No row specified in header: "
				    + Integer.toHexString(header) + " @ " + defnIdx + " in tile @ "
				    + defnOff);
			}
			curRow = defnBuf[defnIdx++] & 255;
			if (debug) {
				LogSupport.message(this, "decodeTileDefn", "R=" + curRow + " C="
				    + curCol);
			}
		}
		if (tile != null) {
			tile.row = curRow;
			tile.col = curCol;
		}
		short[] colors5 = null;
		int[] colors32 = null;
		if (usePrevColors) {
			colors5 = this.prevColors15;
			colors32 = this.prevColors32;
			if (debug) {
				LogSupport.message(this, "decodeTileDefn", "Reuse CLUT: "
				    + colors5.length);
			}
		} else if (type != AppShareTileDefn.ENCODE_RAW_OR_DUP_TILE) {
			if (defnIdx >= defnLim) {
				throw new RuntimeException("No CLUT: @ " + defnIdx + " in tile @ "
				    + defnOff);
			}
			int colorStart = defnIdx;
			// A set high bit on the first colour-map byte marks the compressed form. Type 0 is
			// never compressed, so for it that bit just ends the map after one entry.
			boolean compressed = type != AppShareTileDefn.ENCODE_1COLOR_TILE && defnBuf[defnIdx] < 0;
			int defnIdx2;
			int colorIdx;
			if (!compressed) {
				int maxColours = AppShareTileDefn.getMaxColors(type);
				defnIdx2 = defnIdx;
				// The CLUT ends at the first entry with its high bit set, or at the maximum
				do {
					defnIdx2 += 2;
					if (defnIdx2 > defnLim) {
						throw new RuntimeException("CLUT incomplete @ " + defnIdx2
						    + " in tile @ " + defnOff);
					}
				} while (defnBuf[defnIdx2 - 2] >= 0
				    && (defnIdx2 - defnIdx) / 2 < maxColours);
				// Entries are 2 bytes each, and the entry whose first byte has the high bit set is
				// the last and still included. For example, 01 23 84 56 gives two colours, 0x0123
				// and 0x0456, once the high bit is stripped below.
				int colorCnt = (defnIdx2 - defnIdx) / 2;
				colors5 = new short[colorCnt];
				colors32 = new int[colorCnt];
				colorIdx = 0;
				while (colorIdx < colorCnt) {
					short reducedColor = (short) ((defnBuf[defnIdx] << 8 | (defnBuf[defnIdx + 1] & 255)) & AppShareTileDefn.COLOR_MASK);
					colors5[colorIdx] = reducedColor;
					colors32[colorIdx] = expandColor(reducedColor);
					defnIdx += 2;
					if (debug) {
						LogSupport.message(this, "decodeTileDefn", "  CLUT "
						    + Integer.toHexString(colorIdx) + ": "
						    + Integer.toHexString(reducedColor));
					}
					colorIdx++;
				}
			} else {
				// Compressed layout: a 2-byte first colour carrying the flag bit, then one byte
				// holding count-1 (so 1..256 colours). Each further entry is either one byte with
				// the high bit set, adding 1..128 to the previous interleaved value, or a 2-byte
				// absolute interleaved value.
				if (defnIdx + 3 > defnLim) {
					throw new RuntimeException("Compressed CLUT malformed @ "
					    + defnIdx + " in tile @ " + defnOff);
				}
				int colorCnt = 1 + (defnBuf[defnIdx + 2] & 255);
				if (colorCnt > 256) {
					throw new RuntimeException("Invalid compressed CLUT length: "
					    + colorCnt + " @ " + defnIdx + 2 + " in tile @ " + defnOff);
				}
				colors5 = new short[colorCnt];
				colors32 = new int[colorCnt];
				short reducedColorRaw = (short) ((defnBuf[defnIdx] << 8 | (defnBuf[defnIdx + 1] & 255)) & AppShareTileDefn.COLOR_MASK);
				short reducedColor = demuxColour(reducedColorRaw);
				colors5[0] = reducedColor;
				colors32[0] = expandColor(reducedColor);
				defnIdx += 2;
				defnIdx++;
				if (debug) {
					LogSupport.message(this, "decodeTileDefn",
					    "  Compressed CLUT 0: "
					        + Integer.toHexString(reducedColor));
				}
				for (colorIdx = 1; colorIdx < colorCnt; colorIdx++) {
					if (defnIdx + 1 > defnLim) {
						throw new RuntimeException(
						    "Compressed CLUT-a incomplete @ " + defnIdx
						        + " in tile @ " + defnOff);
					}
					if (defnBuf[defnIdx] < 0) {
						int delta = (defnBuf[defnIdx] & 127) + 1;
						// The delta is applied to the interleaved value before demuxing. For
						// example, raw 0 plus delta 1 gives raw 1, which demuxes to red bit 0,
						// i.e. 0x0400.
						reducedColorRaw += delta;
						reducedColor = demuxColour(reducedColorRaw);
						defnIdx++;
					} else {
						if (defnIdx + 2 > defnLim) {
							throw new RuntimeException(
							    "Compressed CLUT-b incomplete @ " + defnIdx
							        + " in tile @ " + defnOff);
						}
						reducedColorRaw = (short) ((defnBuf[defnIdx] << 8 | (defnBuf[defnIdx + 1] & 255)) & AppShareTileDefn.COLOR_MASK);
						reducedColor = demuxColour(reducedColorRaw);
						defnIdx += 2;
					}
					colors5[colorIdx] = reducedColor;
					colors32[colorIdx] = expandColor(reducedColor);
					if (debug) {
						LogSupport.message(this, "decodeTileDefn",
						    "  Compressed CLUT "
						        + Integer.toHexString(colorIdx) + ": "
						        + Integer.toHexString(reducedColor));
					}
				}
			}
			if (debug) {
				LogSupport.message(this, "decodeTileDefn", "Read CLUT: "
				    + colors5.length);
			}
		}
		byte[] pixelEnc = null;
		int encodingLen = 0;
		if (isDup) {
			encodingLen = 2;
			if (defnIdx + encodingLen > defnLim) {
				throw new RuntimeException("Original ID missing @ " + defnIdx
				    + " in tile @ " + defnOff);
			}
			// Big-endian 16-bit history index, 0..65535.
			int dupIdx = (defnBuf[defnIdx] & 255) << 8
			    | defnBuf[defnIdx + 1] & 255;
			if (debug || AppShareDebug.DUPLICATES.show()) {
				LogSupport.message(this, "decodeTileDefn", "Decoding duplicate of "
				    + dupIdx);
			}
			AppShareTileDefn orig = this.history.lookupDuplicate(dupIdx);
			if (orig == null) {
				throw new RuntimeException("Invalid duplicate ID: " + dupIdx
				    + " @ " + curRow + "," + curCol + " @ " + defnIdx + " in tile @ "
				    + defnOff);
			}
			// A duplicate's pixels are rebuilt from the original's stored encoding and colours.
			// Without a pixmap nothing needs decoding, because a duplicate always occupies exactly
			// 2 bytes here.
			if (pixmap != null) {
				short[] dupColors5 = orig.colors;
				int[] dupColors32 = null;
				if (dupColors5 != null) {
					// Same array as the previous map, so its expanded form can be reused instead
					// of expanding again.
					if (dupColors5 == this.prevColors15) {
						dupColors32 = this.prevColors32;
					} else {
						dupColors32 = new int[dupColors5.length];
						for (int i = 0; i < dupColors32.length; i++) {
							dupColors32[i] = expandColor(dupColors5[i]);
						}
					}
				}
				int origLen = decodePixelEncoding(orig.pixelEnc, 0,
				    orig.pixelEnc.length, orig.type, dupColors32, pixmap);
				if (origLen < 0) {
					throw new RuntimeException("Invalid original encoding: " + dupIdx
					    + " @ " + defnIdx + " in tile @ " + defnOff);
				}
			}
			// Duplicates and unicolor tiles are never inserted into the history. Only the other
			// types, including raw, are inserted below.
			defn = new AppShareTileDefn(type, null, null, orig);
		} else {
			if (type == AppShareTileDefn.ENCODE_1COLOR_TILE) {
				// The unicolor encoding occupies no bytes after the colour map; decoding only
				// fills pixels.
				encodingLen = 0;
				defn = AppShareTileDefn.getUnicolorTileDefn(colors5[0]);
				if (pixmap != null) {
					decodePixelEncoding(defnBuf, defnIdx, defnLim, type, colors32,
					    pixmap);
				}
			} else {
				encodingLen = decodePixelEncoding(defnBuf, defnIdx, defnLim, type,
				    colors32, pixmap);
				if (encodingLen < 0) {
					throw new RuntimeException("Pixel encoding incomplete @ "
					    + defnIdx + " in tile @ " + defnOff);
				}
				// Copied so the history entry does not depend on defnBuf's later contents.
				pixelEnc = new byte[encodingLen];
				defn = new AppShareTileDefn(type, colors5, pixelEnc);
				if (encodingLen > 0) {
					System.arraycopy(defnBuf, defnIdx, pixelEnc, 0, encodingLen);
				}
				// Inserted only after the encoding decoded without throwing.
				this.history.insert(defn);
			}
		}
		defnIdx += encodingLen;
		if (desc != null) {
			desc.row = curRow;
			desc.col = curCol;
			desc.defn = defn;
		}
		// Position is updated for every tile, including duplicate and raw tiles. The colour map is
		// replaced only when this tile had one, so a raw or duplicate tile leaves the map in place
		// for a later reuse flag.
		this.prevCol = curCol;
		this.prevRow = curRow;
		if (colors5 != null) {
			this.prevColors15 = colors5;
			this.prevColors32 = colors32;
		}
		if (debug) {
			StringBuffer str = new StringBuffer(encodingLen * 3 + 1);
			for (int jj = defnOff; jj < defnIdx; jj++) {
				if ((defnBuf[jj] & 255) < 16) {
					str.append(
					    " 0" + Integer.toHexString(defnBuf[jj] & 15));
				} else {
					str.append(" " + Integer.toHexString(defnBuf[jj] & 255));
				}
			}
			LogSupport.message(this, "decodeTileDefn", "Decoded "
			    + (defnIdx - defnOff) + " bytes @ " + curCol + "," + curRow
			    + ": " + str);
			if (pixmap != null) {
				LogSupport.message(this, "decodeTileDefn", "Decoded pixmap:");
				int ii;
				for (ii = 0; ii < 16; ii++) {
					str.setLength(0);
					if (ii == 0) {
						str.append("0");
					}
					str.append(Integer.toHexString(ii * 16) + ":");
					for (int jj = 0; jj < 16; jj++) {
						str.append(" ");
						int color32 = pixmap[ii * 16 + jj];
						short color5 = (short) ((color32 >> 16 + 3 & 31) << 10
						    | (color32 >> 8 + 3 & 31) << 5 | color32 >> 3 & 31);
						for (int kk = 3; kk >= 0; kk--) {
							int nibble = color5 >> kk * 4 & 15;
							str.append(Integer.toHexString(nibble));
						}
					}
					LogSupport.message("  " + str.toString());
				}
			}
		}
		this.nDataBytes += defnIdx - defnOff;
		int typeIdx = type;
		if (isDup) {
			typeIdx = 16;
		}
		if (typeIdx >= 0 && typeIdx < this.typeCount.length) {
			this.typeCount[typeIdx]++;
			this.typeBytes[typeIdx] += (long) (defnIdx - defnOff);
		}
		// Tiles without a colour map (raw, duplicate) are counted at length 0. A 256-entry map has
		// no slot and is not counted.
		if (colors5 == null) {
			this.clutLength[0]++;
		} else if (colors5.length < this.clutLength.length) {
			this.clutLength[colors5.length]++;
		}
		return defnIdx - defnOff;
	}

	/**
	 * Decodes the 'One Color' pixel encoding.
	 * 
	 * @param defnBuf
	 *          buffer containing the encoded pixel definition that is to be
	 *          decoded.
	 * @param defnOff
	 *          offset within defnBuf of the encoded pixel definition.
	 * @param defnLim
	 *          limit of valid data in defnBuf.
	 * @param colors
	 *          colour map.
	 * @param pixels
	 *          pixel map that the decoded pixels are to be placed into, can be
	 *          null if decoded pixels are being skipped.
	 * @return the number of bytes read.
	 * @exception RuntimeException
	 *             if invalid data is encountered decoding the definition.
	 */
	protected static final int decode1Color(byte[] defnBuf, int defnOff,
	    int defnLim, int[] colors, int[] pixels) {
		// Reads no bytes and returns 0, filling all 256 pixels with the first colour. At least one
		// colour is required.
		if (colors != null && colors.length >= 1) {
			int i;
			if (pixels != null) {
				for (i = 0; i < 256; i++) {
					pixels[i] = colors[0];
				}
			}
			return 0;
		}
		throw new IllegalArgumentException("Color table invalid @ "
		    + defnOff);
	}

	/**
	 * Decodes the 'Block Lists' encoding.
	 * 
	 * @param defnBuf
	 *          buffer containing the encoded pixel definition that is to be
	 *          decoded.
	 * @param defnOff
	 *          offset within defnBuf of the encoded pixel definition.
	 * @param defnLim
	 *          limit of valid data in defnBuf.
	 * @param colors
	 *          colour map.
	 * @param pixels
	 *          pixel map that the decoded pixels are to be placed into, can be
	 *          null if decoded pixels are being skipped.
	 * @return the number of bytes read.
	 * @exception RuntimeException
	 *             if invalid data is encountered decoding the definition.
	 */
	protected static final int decodeBlockLists(byte[] defnBuf,
	    int defnOff, int defnLim, int[] colors, int[] pixels) {
		// Colour 0 is the background. For each further colour there is an optional block-count
		// byte (high bit clear), that many 2-byte rectangles, then an optional point-count byte
		// (high bit set) and that many pixel-index bytes.
		if (colors == null || colors.length < 2) {
			throw new IllegalArgumentException("Color table invalid @ "
			    + defnOff);
		}
		if (pixels != null) {
			int background = colors[0];
			int i = 0;
			while (i < 256) {
				pixels[i] = background;
				i++;
			}
		}
		int defnIdx = defnOff;
		int colorIdx = 1;
		while (colorIdx < colors.length) {
			int foreground = colors[colorIdx];
			if (defnIdx >= defnLim) {
				throw new RuntimeException(
				    "BlockList encoding incomplete -- no block count for colour "
				        + colorIdx + " @ " + defnIdx);
			}
			// A byte with the high bit set is a point count, meaning there are no blocks
			int blockCnt = defnBuf[defnIdx] & 255;
			if ((blockCnt & 128) != 0) {
				blockCnt = 0;
			} else {
				defnIdx++;
			}
			if (defnIdx + blockCnt * 2 > defnLim) {
				throw new RuntimeException(
				    "BlockList encoding incomplete -- missing blocks of colour "
				        + colorIdx + " @ " + defnIdx);
			}
			if (pixels == null) {
				defnIdx += blockCnt * 2;
			} else {
				for (int blockIdx = 0; blockIdx < blockCnt; blockIdx++) {
					// The first byte holds the top-left corner and the second the bottom-right,
					// both inclusive, with the low nibble as column and the high nibble as row.
					// For example, 00 33 fills a 4x4 square at the origin.
					int col1 = defnBuf[defnIdx] & 15;
					int row1 = defnBuf[defnIdx] >> 4 & 15;
					defnIdx++;
					int col2 = defnBuf[defnIdx] & 15;
					int row2 = defnBuf[defnIdx] >> 4 & 15;
					defnIdx++;
					for (int row = row1; row <= row2; row++) {
						int rowBase = row << 4;
						for (int col = col1; col <= col2; col++) {
							pixels[rowBase + col] = foreground;
						}
					}
				}
			}
			int pointCnt;
			// Only the last colour may end exactly at the limit without a point count.
			if (colorIdx == colors.length - 1 && defnIdx >= defnLim) {
				pointCnt = 0;
			} else {
				if (defnIdx >= defnLim) {
					throw new RuntimeException(
					    "BlockList encoding incomplete -- missing point count for colour "
					        + colorIdx + " @ " + defnIdx);
				}
				pointCnt = defnBuf[defnIdx] & 255;
				if ((pointCnt & 128) != 0) {
					pointCnt &= 127;
					defnIdx++;
				} else {
					// A high-bit-clear byte is not a point count; it is left unconsumed as the
					// next colour's block count.
					pointCnt = 0;
				}
			}
			if (defnIdx + pointCnt > defnLim) {
				throw new RuntimeException(
				    "BlockList encoding incomplete -- missing point for colour "
				        + colorIdx + " @ " + defnIdx);
			}
			if (pixels == null) {
				defnIdx += pointCnt;
			} else {
				for (int pointIdx = 0; pointIdx < pointCnt; pointIdx++) {
					// Each point byte is a pixel index, row*16+col. Later colours overwrite
					// earlier ones.
					pixels[defnBuf[defnIdx++] & 255] = foreground;
				}
			}
			colorIdx++;
		}
		return defnIdx - defnOff;
	}

	/**
	 * Decodes the mapping encodings.
	 * 
	 * @param maxColorCnt
	 *          the maximum number of colours supported by the mapping.
	 * @param mapCnt
	 *          the number of maps, ie 1 = primary map only, 2 = primary & secondary
	 *          maps and 3 = primary, secondary and tertiary maps.
	 * @param defnBuf
	 *          buffer containing the encoded pixel definition that is to be
	 *          decoded.
	 * @param defnOff
	 *          offset within defnBuf of the encoded pixel definition.
	 * @param defnLim
	 *          limit of valid data in defnBuf.
	 * @param colors
	 *          colour map.
	 * @param pixels
	 *          pixel map that the decoded pixels are to be placed into, can be
	 *          null if decoded pixels are being skipped.
	 * @return the number of bytes read.
	 * @exception RuntimeException
	 *             if invalid data is encountered decoding the definition.
	 */
	protected static final int decodeMapping(int maxColorCnt, int mapCnt,
	    byte[] defnBuf, int defnOff, int defnLim, int[] colors, int[] pixels) {
		// Layout: an optional tertiary map, then the secondary map, then the primary map. Each set
		// bit in a higher map marks one byte present in the next map down, and absent bytes read
		// as zero.
		if (colors == null || colors.length < 2) {
			throw new IllegalArgumentException("Color table invalid @ "
			    + defnOff);
		}
		int map1ElemsPerByte;
		if (colors.length <= 2) {
			map1ElemsPerByte = 8;
		} else if (colors.length <= 4) {
			map1ElemsPerByte = 4;
		} else if (colors.length <= 16) {
			map1ElemsPerByte = 2;
		} else {
			map1ElemsPerByte = 1;
		}
		// Element width follows the colour count: 1 bit for up to 2 colours, 2 for up to 4, 4 for
		// up to 16, else 8. That makes the primary map 32, 64, 128 or 256 bytes, the secondary map
		// 4, 8, 16 or 32, and the tertiary map 1, 1, 2 or 4.
		int map1Size = 256 / map1ElemsPerByte;
		int map2Size = 0;
		if (mapCnt > 1) {
			map2Size = (map1Size + 8 - 1) / 8;
		}
		int map3Size = 0;
		if (mapCnt > 2) {
			map3Size = (map2Size + 8 - 1) / 8;
		}
		byte[] map3 = null;
		int map3Off = 0;
		int defnIdx = defnOff;
		byte[] map2 = null;
		int map2Off = 0;
		// map2Off is non-zero only when map2 is read in place from defnBuf. A rebuilt map2 starts
		// at 0.
		if (map3Size == 0) {
			map2 = defnBuf;
			map2Off = defnIdx;
			defnIdx += map2Size;
			if (defnIdx > defnLim) {
				throw new RuntimeException(
				    "Map Encoding incomplete -- secondary map truncated @ "
				        + defnIdx);
			}
		} else {
			map2 = new byte[map2Size];
			map3 = defnBuf;
			map3Off = defnIdx;
			defnIdx += map3Size;
			if (defnIdx > defnLim) {
				throw new RuntimeException(
				    "Map Encoding incomplete -- tertiary map truncated @ "
				        + defnIdx);
			}
			// Each set bit in the tertiary map means the secondary map byte is present
			for (int map2Idx = 0; map2Idx < map2Size; map2Idx++) {
				if ((map3[map2Idx / 8 + map3Off] >> map2Idx % 8 & 1) == 0) {
					map2[map2Idx] = (byte) 0;
				} else {
					if (defnIdx < defnLim) {
						map2[map2Idx] = defnBuf[defnIdx++];
					} else {
						throw new RuntimeException(
						    "Map Encoding incomplete -- secondary map truncated @ "
						        + defnIdx);
					}
				}
			}
		}
		byte[] map1 = null;
		int map1Off = 0;
		if (map2Size == 0) {
			map1 = defnBuf;
			map1Off = defnIdx;
			defnIdx += map1Size;
			if (defnIdx > defnLim) {
				throw new RuntimeException(
				    "Map Encoding incomplete -- primary map truncated @ "
				        + defnIdx);
			}
		} else {
			map1 = new byte[map1Size];
			// Each set bit in the secondary map means the primary map byte is present
			for (int map1Idx = 0; map1Idx < map1Size; map1Idx++) {
				// Bits are taken least-significant first, so bit 3 of the secondary map's byte 0
				// covers primary byte 3. An absent primary byte makes its pixels colour 0.
				if ((map2[map1Idx / 8 + map2Off] >> map1Idx % 8 & 1) == 0) {
					map1[map1Idx] = (byte) 0;
				} else {
					if (defnIdx < defnLim) {
						map1[map1Idx] = defnBuf[defnIdx++];
					} else {
						throw new RuntimeException(
						    "Map Encoding incomplete -- primary map truncated @ "
						        + defnIdx);
					}
				}
			}
		}
		if (pixels != null) {
			int map1BitsPerElem = 8 / map1ElemsPerByte;
			int map1ElemMask = (1 << map1BitsPerElem) - 1;
			for (int pixelIdx = 0; pixelIdx < 256; pixelIdx++) {
				// Pixels are packed least-significant first. With 2-bit elements, pixel 5 is in
				// byte 1, bits 2-3.
				int map1ElemShift = pixelIdx % map1ElemsPerByte
				    * map1BitsPerElem;
				int map1Idx = pixelIdx / map1ElemsPerByte;
				int colorIdx = map1[map1Idx + map1Off] >> map1ElemShift
				    & map1ElemMask;
				// An index past the end of the colour map gives pixel value 0 and a log message
				// rather than an exception.
				if (colorIdx < 0 || colorIdx >= colors.length) {
					pixels[pixelIdx] = 0;
					LogSupport.message(AppShareTileDecoder.class, "decodeMapping",
					    "Invalid colour: " + colorIdx + " / " + colors.length);
				} else {
					pixels[pixelIdx] = colors[colorIdx];
				}
			}
		}
		return defnIdx - defnOff;
	}

	/**
	 * Decodes a pixel encoding.
	 * 
	 * @param encodingBuf
	 *          buffer containing the encoded pixel definition that is to be
	 *          decoded.
	 * @param encodingOff
	 *          offset within encodingBuf of the encoded pixel definition.
	 * @param encodingLim
	 *          limit of valid data in encodingBuf.
	 * @param type
	 *          the encoding type.
	 * @param colors
	 *          colour map.
	 * @param pixels
	 *          pixel map that the decoded pixels are to be placed into, can be
	 *          null if decoded pixels are being skipped.
	 * @return the number of bytes read.
	 * @exception RuntimeException
	 *             if invalid data is encountered decoding the definition.
	 */
	protected static final int decodePixelEncoding(byte[] encodingBuf,
	    int encodingOff, int encodingLim, byte type, int[] colors,
	    int[] pixels) {
		// Types 1-3, 4-6, 7-9 and 10-12 are mappings with one, two or three map levels.
		switch (type) {
		case AppShareTileDefn.ENCODE_1COLOR_TILE:
			return decode1Color(encodingBuf, encodingOff, encodingLim,
			    colors, pixels);
		case AppShareTileDefn.ENCODE_2COLOR_1MAP_TILE:
			return decodeMapping(2, 1, encodingBuf, encodingOff,
			    encodingLim, colors, pixels);
		case AppShareTileDefn.ENCODE_2COLOR_2MAP_TILE:
			return decodeMapping(2, 2, encodingBuf, encodingOff,
			    encodingLim, colors, pixels);
		case AppShareTileDefn.ENCODE_2COLOR_3MAP_TILE:
			return decodeMapping(2, 3, encodingBuf, encodingOff,
			    encodingLim, colors, pixels);
		case AppShareTileDefn.ENCODE_4COLOR_1MAP_TILE:
			return decodeMapping(4, 1, encodingBuf, encodingOff,
			    encodingLim, colors, pixels);
		case AppShareTileDefn.ENCODE_4COLOR_2MAP_TILE:
			return decodeMapping(4, 2, encodingBuf, encodingOff,
			    encodingLim, colors, pixels);
		case AppShareTileDefn.ENCODE_4COLOR_3MAP_TILE:
			return decodeMapping(4, 3, encodingBuf, encodingOff,
			    encodingLim, colors, pixels);
		case AppShareTileDefn.ENCODE_16COLOR_1MAP_TILE:
			return decodeMapping(16, 1, encodingBuf, encodingOff,
			    encodingLim, colors, pixels);
		case AppShareTileDefn.ENCODE_16COLOR_2MAP_TILE:
			return decodeMapping(16, 2, encodingBuf, encodingOff,
			    encodingLim, colors, pixels);
		case AppShareTileDefn.ENCODE_16COLOR_3MAP_TILE:
			return decodeMapping(16, 3, encodingBuf, encodingOff,
			    encodingLim, colors, pixels);
		case AppShareTileDefn.ENCODE_256COLOR_1MAP_TILE:
			return decodeMapping(256, 1, encodingBuf, encodingOff,
			    encodingLim, colors, pixels);
		case AppShareTileDefn.ENCODE_256COLOR_2MAP_TILE:
			return decodeMapping(256, 2, encodingBuf, encodingOff,
			    encodingLim, colors, pixels);
		case AppShareTileDefn.ENCODE_256COLOR_3MAP_TILE:
			return decodeMapping(256, 3, encodingBuf, encodingOff,
			    encodingLim, colors, pixels);
		case AppShareTileDefn.ENCODE_BLOCK_LISTS_TILE:
			return decodeBlockLists(encodingBuf, encodingOff,
			    encodingLim, colors, pixels);
		case AppShareTileDefn.ENCODE_POINT_LISTS_TILE:
			return decodePointLists(encodingBuf, encodingOff,
			    encodingLim, colors, pixels);
		case AppShareTileDefn.ENCODE_RAW_OR_DUP_TILE:
			return decodeRawPixels(encodingBuf, encodingOff,
			    encodingLim, pixels);
		default:
			throw new IllegalArgumentException(
			    "Invalid encoding type @ " + encodingOff + ": "
			        + Integer.toHexString(type));
		}
	}

	/**
	 * Decodes the 'Point Lists' encoding.
	 * 
	 * @param defnBuf
	 *          buffer containing the encoded pixel definition that is to be
	 *          decoded.
	 * @param defnOff
	 *          offset within defnBuf of the encoded pixel definition.
	 * @param defnLim
	 *          limit of valid data in defnBuf.
	 * @param colors
	 *          colour map.
	 * @param pixels
	 *          pixel map that the decoded pixels are to be placed into, can be
	 *          null if decoded pixels are being skipped.
	 * @return the number of bytes read.
	 * @exception RuntimeException
	 *             if invalid data is encountered decoding the definition.
	 */
	protected static final int decodePointLists(byte[] defnBuf,
	    int defnOff, int defnLim, int[] colors, int[] pixels) {
		// Colour 0 is the background. Each further colour has one count byte (0..255) and that
		// many pixel-index bytes. Later colours overwrite earlier ones.
		if (colors == null || colors.length < 2) {
			throw new IllegalArgumentException("Color table invalid @ "
			    + defnOff);
		}
		if (pixels != null) {
			int background = colors[0];
			int i = 0;
			while (i < 256) {
				pixels[i] = background;
				i++;
			}
		}
		int defnIdx = defnOff;
		int colorIdx = 1;
		while (colorIdx < colors.length) {
			if (defnIdx >= defnLim) {
				throw new RuntimeException(
				    "PointList Encoding incomplete -- missing point count for colour "
				        + colorIdx + " @ " + defnIdx);
			}
			int pointCnt = defnBuf[defnIdx++] & 255;
			if (defnIdx + pointCnt > defnLim) {
				throw new RuntimeException(
				    "PointList Encoding incomplete -- missing points for colour "
				        + colorIdx + " @ " + defnIdx);
			}
			if (pixels == null) {
				defnIdx += pointCnt;
			} else {
				int foreground = colors[colorIdx];
				for (int pointIdx = 0; pointIdx < pointCnt; pointIdx++) {
					pixels[defnBuf[defnIdx++] & 255] = foreground;
				}
			}
			colorIdx++;
		}
		return defnIdx - defnOff;
	}

	/**
	 * Decodes the 'Raw Pixels' encoding.
	 * 
	 * @param defnBuf
	 *          buffer containing the encoded pixel definition that is to be
	 *          decoded.
	 * @param defnOff
	 *          offset within defnBuf of the encoded pixel definition.
	 * @param defnLim
	 *          limit of valid data in defnBuf.
	 * @param pixels
	 *          pixel map that the decoded pixels are to be placed into, can be
	 *          null if decoded pixels are being skipped.
	 * @return the number of bytes read.
	 * @exception RuntimeException
	 *             if invalid data is encountered decoding the definition.
	 */
	protected static final int decodeRawPixels(byte[] defnBuf, int defnOff,
	    int defnLim, int[] pixels) {
		// Always 512 bytes: 256 big-endian 5:5:5 pixels. No colour map is used.
		if (defnOff + 512 > defnLim) {
			throw new RuntimeException("Raw Encoding incomplete  @ "
			    + defnOff);
		}
		int defnIdx = defnOff;
		if (pixels == null) {
			defnIdx += 512;
		} else {
			for (int pixelIdx = 0; pixelIdx < 256; pixelIdx++) {
				short rgb5 = (short) (defnBuf[defnIdx] << 8 | defnBuf[defnIdx + 1] & 255);
				defnIdx += 2;
				pixels[pixelIdx] = expandColor(rgb5);
			}
		}
		return defnIdx - defnOff;
	}

	/**
	 * Expands a 5:5:5 pixel colour into a 8:8:8 pixel colour.
	 * 
	 * @param rgb5
	 *          the 5:5:5 pixel colour.
	 * @return a 8:8:8 pixel colour.
	 */
	public static final int expandColor(short rgb5) {
		// Bit 15 is ignored by the masks, so a negative short still expands correctly.
		int red5 = rgb5 >> 10 & 31;
		int green5 = rgb5 >> 5 & 31;
		int blue5 = rgb5 & 31;
		int rgb32 = -16777216 | red5 << 16 + 3 | green5 << 8 + 3 | blue5
		    << 3;
		// Copies each channel's top 3 bits into its low 3 bits so full intensity maps to 0xFF. For
		// example, red5 = 31 gives 0xF8 | 0x07 = 0xFF, and red5 = 16 gives 0x80 | 0x04 = 0x84.
		rgb32 |= (rgb32 & 14737632) >> 5;
		return rgb32;
	}

	/**
	 * Current encoding format, which dictates how colours are mapped to 15 bit
	 * values.
	 */
	public final static int CUR_ENCODING_FORMAT = 2;
}
