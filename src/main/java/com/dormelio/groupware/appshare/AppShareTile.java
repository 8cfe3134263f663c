package com.dormelio.groupware.appshare;

import java.awt.Rectangle;

/**
 * AppShareTile holds the position and pixel data of one block of the screen, and provides
 * conversions between pixel and tile coordinates.
 *
 * @see com.dormelio.groupware.appshare.AppShareTileDecoder
 */
public final class AppShareTile {
    /** Tile height represented (in pixels) */
    public final static int HEIGHT = 16;

    /** Tile width represented (in pixels) */
    public final static int WIDTH = 16;

    /** Total pixels in an area this is <code>WIDTH * HEIGHT</code> */
    public final static int PIXEL_CNT = HEIGHT * WIDTH;

    /** Zero-based column index */
    public int col;

    /** Zero-based row index */
    public int row;

    /** The tile pixel data */
    public int[] pixels;


    /**
     * Constructs an application sharing tile with the specified column, row and pixel data.
     *
     * @param col       zero-based column of the tile
     * @param row       zero-based row of the tile
     * @param pixels    the tile pixel data
     */
    public AppShareTile(int col, int row, int[] pixels) {
        this.col = col;
        this.row = row;
        this.pixels = pixels;
    }

    /**
     * Calculates the rectangular bounds of a tile specified by the given row and column
     * index.
     *
     * @param row   zero-based tile row index
     * @param col   zero-based tile column index
     * @param bounds updated destination with the resulting bounds specified as a rectangle
     * origin (x-y) at the upper left, and width and height specified
     * in terms of pixels.
     */
    public static void getTileBounds(int row, int col, Rectangle bounds) {
        // The arguments are ordered row then col, but x comes from col. For example, row 2, col 3
        // gives bounds (48, 32, 16, 16).
        bounds.setBounds( col * WIDTH, row * HEIGHT, WIDTH, HEIGHT );
    }

    /**
     * Calculates the outer bounds of a tile to contain the given area rectangle. If the
     * roundIn flag is false then the total area covered by the tile could exceed the bounds.
     *
     * @param inRect    the area to convert specified as a rectangle in terms of pixels.
     * origin (x-y) at the upper left, and width and height.
     * @param outRect   the updated area to convert where each of the components represents
     * a location or number of tiles.
     * @param roundIn   true to round the area to the nearest multiple of tile
     * width/height such that the total area does not exceed the
     * source, false for no such rounding
     */
    public static void convertRect(Rectangle inRect, Rectangle outRect,
                                   boolean roundIn) {
        if ( roundIn ) {
            // Round up on both top and left.
            int firstCol = ( inRect.x + WIDTH - 1 ) / WIDTH;
            int firstRow = ( inRect.y + HEIGHT - 1 ) / HEIGHT;

            // Round down on both bottom and right.
            int lastCol = ( inRect.x + inRect.width ) / WIDTH - 1;
            int lastRow = ( inRect.y + inRect.height ) / HEIGHT - 1;

            outRect.setBounds( firstCol, firstRow,
                               lastCol - firstCol + 1, lastRow - firstRow + 1 );
        } else {
            // Round down on both top and left.
            int firstCol = ( inRect.x / WIDTH );
            int firstRow = ( inRect.y / HEIGHT );

            // Round up on both bottom and right.
            int lastCol = ( inRect.x + inRect.width - 1 ) / WIDTH;
            int lastRow = ( inRect.y + inRect.height - 1 ) / HEIGHT;

            outRect.setBounds( firstCol, firstRow,
                               lastCol - firstCol + 1, lastRow - firstRow + 1 );
        }
    }
}
