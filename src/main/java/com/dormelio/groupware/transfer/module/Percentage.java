package com.dormelio.groupware.transfer.module;

/**
 * <p>Title: Percentage</p>
 * <p>Description: Holder for a percentage</p>
 */
class Percentage
{
   /**
    * Negative marks partial progress and 100 means complete; see ServerCellRenderer.
    */
   public int value;

   public Percentage(int value)
   {
      this.value = value;
   }
}
