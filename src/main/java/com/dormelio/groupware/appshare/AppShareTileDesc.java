package com.dormelio.groupware.appshare;

/**
 * CLASS INFORMATION
 * ---------------------------------------------------------------------------
 *
 * Description:   Location and definition of a screen tile.
 *
 * References:    --
 *
 * Module:        AppShareTileDesc.java
 */
public final class AppShareTileDesc
{
   /** The tile column. */
   public int col = -1;
   /** The tile row. */
   public int row = -1;
   /** The tile definition. */
   public AppShareTileDefn defn = null;
}
