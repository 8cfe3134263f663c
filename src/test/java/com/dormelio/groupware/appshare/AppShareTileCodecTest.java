package com.dormelio.groupware.appshare;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

/**
 * Tiles written by the assembler and read back by the decoder.
 */
class AppShareTileCodecTest
{
	private static final short RED = 0x7C00;
	private static final short BLUE = 0x001F;

	/** A two-colour, one-map tile whose map bytes are all the given value. */
	private static AppShareTileDefn twoColour(int mapByte)
	{
		byte[] map = new byte[32];
		java.util.Arrays.fill(map, (byte) mapByte);
		return new AppShareTileDefn((byte) AppShareTileDefn.ENCODE_2COLOR_1MAP_TILE, new short[] { RED, BLUE }, map);
	}

	/** The pixels a two-colour, one-map tile shows. */
	private static int[] twoColourPixels(int mapByte)
	{
		int[] px = new int[256];
		for (int p = 0; p < 256; p++)
		{
			px[p] = AppShareTileDecoder.expandColor(((mapByte >> (p % 8)) & 1) == 0 ? RED : BLUE);
		}
		return px;
	}

	@Test
	void tilesComeBackWithTheirPixelsAndPlaces()
	{
		AppShareTileAssembler enc = new AppShareTileAssembler(0, 100);
		AppShareTileDefn first = twoColour(0x55);
		byte[] raw = new byte[512];
		int[] rawPixels = new int[256];
		for (int p = 0; p < 256; p++)
		{
			raw[2 * p + 1] = (byte) p;
			rawPixels[p] = AppShareTileDecoder.expandColor((short) (p & 0xFF));
		}
		short[] many = new short[20];
		byte[] index = new byte[256];
		int[] manyPixels = new int[256];
		for (int i = 0; i < many.length; i++)
		{
			// Colours whose interleaved (muxed) values are 0, 1, 2...: one-byte steps when compressed.
			int r = (i & 1) | (i >> 2 & 2);
			int g = (i >> 1 & 1) | (i >> 3 & 2);
			int b = (i >> 2 & 1) | (i >> 4 & 2);
			many[i] = (short) (r << 10 | g << 5 | b);
		}
		for (int p = 0; p < 256; p++)
		{
			index[p] = (byte) (p % 20);
			manyPixels[p] = AppShareTileDecoder.expandColor(many[p % 20]);
		}
		AppShareTileDefn[] defns = {
			first,
			twoColour(0x0F),
			new AppShareTileDefn((byte) AppShareTileDefn.ENCODE_RAW_OR_DUP_TILE, null, raw),
			new AppShareTileDefn((byte) AppShareTileDefn.ENCODE_RAW_OR_DUP_TILE, null, null, first),
			new AppShareTileDefn((byte) AppShareTileDefn.ENCODE_256COLOR_1MAP_TILE, many, index),
			AppShareTileDefn.getUnicolorTileDefn(RED) };
		int[][] places = { { 0, 5 }, { 0, 6 }, { 1, 6 }, { 1, 7 }, { 9, 3 }, { 9, 2 } };
		int[][] pixels = { twoColourPixels(0x55), twoColourPixels(0x0F), rawPixels, twoColourPixels(0x55), manyPixels,
				twoColourPixels(0) };

		byte[] buf = new byte[4096];
		int len = 0;
		int[] sizes = new int[defns.length];
		for (int i = 0; i < defns.length; i++)
		{
			int expected = enc.getEncodingSize(defns[i], places[i][0], places[i][1]);
			sizes[i] = enc.encode(defns[i], places[i][0], places[i][1], buf, len, buf.length - 1);
			assertEquals(expected, sizes[i], "size of tile " + i);
			len += sizes[i];
		}
		// Explicit place, CLUT and map; then the same CLUT reused at the next column.
		assertEquals(1 + 2 + 4 + 32, sizes[0]);
		assertEquals(AppShareTileDefn.SAME_ROW_NEXT_COL | AppShareTileDefn.USE_PREV_COLORS | 1, buf[sizes[0]]);
		assertEquals(1 + 32, sizes[1]);
		// Raw, a 2-byte reference to the first tile's history ID, the compressed CLUT (3 + 19
		// one-byte steps) and a unicolour tile.
		assertEquals(1 + 512, sizes[2]);
		assertEquals(1 + 2, sizes[3]);
		assertEquals(1 + 2 + 22 + 256, sizes[4]);
		assertEquals(1 + 2, sizes[5]);

		AppShareTileDecoder dec = new AppShareTileDecoder(0, 100, (short) 0);
		AppShareTile tile = new AppShareTile(0, 0, new int[AppShareTile.PIXEL_CNT]);
		AppShareTileDesc desc = new AppShareTileDesc();
		int off = 0;
		for (int i = 0; i < defns.length; i++)
		{
			assertEquals(sizes[i], dec.decodeTileDefn(buf, off, len, desc, tile), "tile " + i);
			assertEquals(places[i][0], desc.row);
			assertEquals(places[i][1], desc.col);
			assertArrayEquals(pixels[i], tile.pixels, "pixels of tile " + i);
			off += sizes[i];
		}
		assertSame(AppShareTileDefn.getUnicolorTileDefn(RED), desc.defn);
		assertEquals(0, dec.decodeTileDefn(buf, off, len, desc, tile));
	}

	@Test
	void aTileFillsTheBufferUpToItsLastIndex()
	{
		AppShareTileAssembler enc = new AppShareTileAssembler(0, 10);
		byte[] buf = new byte[47];
		AppShareTileDefn red = AppShareTileDefn.getUnicolorTileDefn(RED);
		// Each limit is the index of the tile's last byte: ending in the CLUT, in the place (the
		// CLUT reused) and in the map.
		assertEquals(5, enc.encode(red, 4, 4, buf, 0, 4));
		assertEquals(3, enc.encode(red, 8, 8, buf, 5, 7));
		assertEquals(0, enc.encode(twoColour(1), 4, 4, buf, 8, 45));
		assertEquals(39, enc.encode(twoColour(1), 4, 4, buf, 8, 46));
	}
}
