package com.dormelio.groupware.transfer.module;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * <p>Title: ProgressCellRenderer</p>
 * <p>Description: Renderer that draws a short[] as a stacked horizontal progress bar.</p>
 * <p>The category sequence corresponds to the value sequence.</p>
 */
class ProgressCellRenderer extends DefaultTableCellRenderer
{
   Color[] colors;               // Category colors
   short[] values;               // Category values
   /**
    * A short, so the category values must sum to at most 32767.
    */
   short total;                  // Total of all categories

   /** Constructor taking category colors */
   public ProgressCellRenderer(Color[] colors)
   {
      this.colors = colors;
   }

   /** Override setValue to capture short[] values */
   public void setValue(Object o)
   {
      try
      {
         // A null or non-short[] value leaves values null, and only the background is painted.
         values = (short[])o;
         total = 0;
         for (int i=0; i<values.length; ++i)
         {
            total += values[i];             // accumulate categories into total
         }
      }
      catch (Throwable t)
      {
         values = null;
      }
   }

   /** Override paintComponent to draw the progress bar */
   public void paintComponent(Graphics g)
   {
      g.setColor(getBackground());
      g.fillRect(0, 0, getWidth(), getHeight());

      if (values != null)
      {
         int w = getWidth() - 4;
         int h = getHeight() - 4;
         int x = 2;

         if (total == 0)             // no data so just draw black box
         {
            g.setColor(Color.black);
            g.fillRect(x, 2, w, h);
         }
         else                        // draw stacked categories
         {
            int n = 0;
            // Segments are laid out from the last category to the first, each ending at 2 +
            // running sum * w / total. With values {1, 3} and w = 100, colors[1] fills 2..77 and
            // colors[0] fills 77..102.
            for (int i=values.length-1; i>=0; --i)
            {
               n += values[i];
               int nx = 2 + (n * w / total);

               // Zero-width segments are skipped; colors needs an entry for every value.
               if (nx != x)
               {
                  g.setColor(colors[i]);
                  g.fillRect(x, 2, nx - x, h);
                  x = nx;
               }
            }
         }

         // Add tick marks
         paintTicks(g);

         // Complete border
         g.setColor(Color.gray);
         g.drawRect(2, 2, w, h);
      }
   }

   /**
    * paint ticks
    * <p>Paints ticks on progress bar corresponding to meter scale.</p>
    *
    * @param g Graphics context
    */
   private void paintTicks(Graphics g)
   {
      int w = getWidth() - 4;
      int h = getHeight() - 4;
      // Multiples of 100, 25 and 5 get longer ticks, all ending just above the bottom border.
      int y1 = 2 + (6 * h / 8);
      int y5 = 2 + (4 * h / 8);
      int y25 = 2 + (3 * h / 8);
      int y100 = 2 + (2 * h / 8);

      int n = total;
      int inc = 1;

      // Picks the tick step so ticks stay over 4 pixels apart. A total of 50 with w = 100 gives
      // step 5: nine ticks, 10 pixels apart.
      if (n * 4 < w) inc = 1;
      else if (n * 4 / 5 < w) inc = 5;
      else if (n * 4 / 25 < w) inc = 25;
      else inc = 100;

      for(int i=inc; i<n; i += inc)
      {
         int y;               // Y coordinate of this tick

         if (i % 100 == 0) y = y100;
         else if (i % 25 == 0) y = y25;
         else if (i % 5 == 0) y = y5;
         else y = y1;

         int x = (w * i / n) + 1;

         g.setColor(Color.white);
         g.drawLine(x + 1, y, x + 1, 1 + h);

         g.setColor(Color.black);
         g.drawLine(x, y, x, 1 + h);
      }
   }
}
