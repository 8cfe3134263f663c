package com.dormelio.gui.component;

import com.dormelio.gui.FontUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;

/**
 * A border decoration that supports an icon and a title. When painted the border area is shown as
 * a shaded block where the icon and title are shown left justified in the upper left area of
 * the specified interior border.
 */
public class LabeledBorder extends AbstractBorder
{
    protected String title;
    protected Icon icon;
    protected Border border;

    protected Font titleFont;
    protected Color titleColor;

    /** Flag that will show a paint color to indicate the focused border condition */
    private boolean haloShown = false;
    /**
     * Null means the default; getHaloColor creates it lazily, so setHaloColor(null) restores it.
     */
    private Color haloColor = null;

    /** Vertical border space in pixels to reserve for display of text (only if showing a title) */
    protected static final int TEXT_BORDER_V = 4;

    /** Horizontal inset in pixels to reserve for display of text (only if showing a title) */
    protected static final int TEXT_INSET_H = 8;

    /** Pixels used to separate icon from the title text */
    protected static final int ICON_TEXT_SPACING = 4;

    /**
     * Construct a labeled border with the given icon and no title.
     * @param icon the icon of the border
     */
    public LabeledBorder(Icon icon)
    {
        this(icon, null);
    }

    /**
     * Construct a labeled border with the given icon and title.
     * @param icon the icon of the border
     * @param title the plain text title of the border
     */
    public LabeledBorder(Icon icon, String title)
    {
        this.icon = icon;
        setTitle(title);
    }

    // --------------------------------------------------------------- public methods

    /**
     * Get the state that reflects whether the border is painting with a halo color that defaults to
     * a translucent yellow.
     * @return true if the halo color will be drawn
     */
    public boolean isHaloShown()
    {
        return haloShown;
    }

    /**
     * Set the state that reflects whether the border is painting with a halo color that defaults to
     * a translucent yellow.
     * @param b the state to set for painting a halo color
     */
    public void setHaloShown(boolean b)
    {
        haloShown = b;
    }

    /**
     * Get the current color use to alert the user when this control has focus.
     * @return a non-null color value
     */
    public Color getHaloColor()
    {
        if (haloColor == null)
        {
            // Yellow at alpha 127 of 255, about half transparent, so what lies beneath still shows
            // through.
            haloColor = new Color(255, 255, 31, 127);
        }
        return haloColor;
    }

    /**
     * Set the focus color to paint when this panel or one of its children has focus.
     * @param c a color to paint the border, if set to <code>null</code> the default color is used
     */
    public void setHaloColor(Color c)
    {
        haloColor = c;
    }

    /**
     * Draw the halo color over the borders.
     */
    private void paintHalo(Component c, Graphics g, int x, int y, int width, int height)
    {
        // These insets include the title band, so the halo covers it too.
        Insets ins = getBorderInsets(c);
        // top edge
        g.fillRect(x, y, width, ins.top);
        // left/right edges
        g.fillRect(x, y + ins.top, ins.left, height - ins.top);
        // The strips never overlap: the sides start below the top strip, and the bottom strip runs
        // between the sides. A translucent color filled twice at a corner would come out darker.
        g.fillRect(x + width - ins.right, y + ins.top, ins.right, height - ins.top);
        // bottom edge
        g.fillRect(x + ins.left, y + height - ins.bottom, width - ins.left - ins.right, ins.bottom);
    }

    /**
     * Paint the border for the specified component with the specified position and size.
     * @param     c the component for which this border is being painted
     * @param     g the paint graphics
     * @param     x the x position of the painted border
     * @param     y the y position of the painted border
     * @param     width the width of the painted border
     * @param     height the height of the painted border
     */
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        // The Graphics is shared with the component's own painting, so font and color are saved
        // here and restored at the end.
        Font oldFont = g.getFont();
        Color oldColor = g.getColor();

        Border border = getBorder();
        Icon icon = getIcon();
        String title = getTitle();

        // The halo goes down first, so the inner border and title band paint over it.
        if (border != null && haloShown)
        {
            g.setColor(getHaloColor());
            paintHalo(c, g, x, y, width, height);
            g.setColor(oldColor);
        }

        /*
         * We calculate the current ascent to determine the image and title label
         * positioning based on the parameterized constants, so that the layout
         * adapts when the font changes.
         */
        g.setFont(getFont(c));
        FontMetrics fm = g.getFontMetrics();
        int ascent = fm.getAscent();

        Insets insets;
        if (border != null)
        {
            insets = border.getBorderInsets(c);
        }
        else
        {
            insets = new Insets(0, 0, 0, 0);
        }

        Point labelLoc = new Point();
        // The baseline sits TEXT_BORDER_V below the top plus the ascent; with ascent 12 it is y +
        // 16. Text starts TEXT_INSET_H right of the inner border's left inset.
        labelLoc.y = y + TEXT_BORDER_V + ascent;
        labelLoc.x = x + TEXT_INSET_H + insets.left;

        if (border != null)
        {
            border.paintBorder(c, g, x, y, width, height);
        }

        if (icon != null || title != null)
        {
            // Band colors derive from the background. A channel of 200 darkens 15% to 170 for the
            // lower half, then lightens 40% of the way to white, 170 + 34 = 204, for the upper
            // half.
            Color co = darkenColor(c.getBackground(), 0.15);
            Color topColor = lightenColor(co, 0.4);
            Color bottomColor = co;

            // Height uses the same expression getBorderInsets adds to the top inset; ascent 12 and
            // descent 3 give 8 + 15 = 23 pixels. The two must stay equal, or the band overlaps the
            // content.
            Rectangle bounds = new Rectangle(
                x + insets.left,
                y + insets.top,
                width - insets.left - insets.right,
                TEXT_BORDER_V * 2 + fm.getAscent() + fm.getDescent());

            // paint the top half of the insets area in the lighter color
            int midy = bounds.height / 2;
            g.setColor(topColor);
            g.fillRect(bounds.x, bounds.y, bounds.width, midy);

            // paint the bottom half of the insets area in the darker color
            g.setColor(bottomColor);
            // For an odd height the lower half gets the extra row: 23 splits into 11 and 12.
            g.fillRect(bounds.x, bounds.y + midy, bounds.width, bounds.height - midy);

            // paint the bottom border line in gray
            g.setColor(Color.GRAY);
            g.drawLine(bounds.x, bounds.y + bounds.height - 1, bounds.x + bounds.width - 1,
                bounds.y + bounds.height - 1);
        }

        if (icon != null)
        {
            // Centers the icon on a line half the ascent above the baseline. Baseline y + 16,
            // ascent 12 and a 16 pixel icon give y + 16 - 6 - 8 = y + 2.
            int icony = labelLoc.y - ascent / 2 - icon.getIconHeight() / 2;
            icon.paintIcon(c, g, labelLoc.x, icony);
        }

        if (title != null)
        {
            int titlex = labelLoc.x;
            if (icon != null)
            {
                titlex += icon.getIconWidth() + ICON_TEXT_SPACING;
            }

            // A light gray copy one pixel lower is drawn first, then the title color on top,
            // leaving a one-pixel shadow under the text.
            g.setColor(new Color(224, 224, 224));
            g.drawString(title, titlex, labelLoc.y + 1);
            g.setColor(getTitleColor());
            g.drawString(title, titlex, labelLoc.y);
        }

        g.setFont(oldFont);
        g.setColor(oldColor);
    }

    /**
     * Moves each channel the given fraction toward 255; factors from 0 to 1 keep channels within
     * 0..255. Alpha is dropped, so the result is opaque.
     */
    private static Color lightenColor(Color color, double factor)
    {
        return new Color(
            color.getRed() + (int) ((255 - color.getRed()) * factor),
            color.getGreen() + (int) ((255 - color.getGreen()) * factor),
            color.getBlue() + (int) ((255 - color.getBlue()) * factor));
    }

    /**
     * Scales each channel by 1 - factor toward 0; alpha is dropped here as well.
     */
    private static Color darkenColor(Color color, double factor)
    {
        return new Color(
            (int) (color.getRed() * (1 - factor)),
            (int) (color.getGreen() * (1 - factor)),
            (int) (color.getBlue() * (1 - factor)));
    }

    /**
     * Returns this Border's current Insets.
     * @param c the component for which this border insets value applies
     * @return the <code>Insets</code> object
     */
    public Insets getBorderInsets(Component c)
    {
        return getBorderInsets(c, new Insets(0, 0, 0, 0));
    }

    /**
     * Reinitialize the insets parameter with this Border's current Insets.
     * @param c the component for which this border insets value applies
     * @param insets the <code>Insets</code> object
     * @return the <code>insets</code> parameter
     */
    public Insets getBorderInsets(Component c, Insets insets)
    {
        // The caller's Insets object is filled in place and returned.
        Border border = getBorder();
        if (border != null)
        {
            if (border instanceof AbstractBorder)
            {
                ((AbstractBorder) border).getBorderInsets(c, insets);
            }
            else
            {
                // Can't reuse border insets because the Border interface
                // can't be enhanced.
                Insets i = border.getBorderInsets(c);
                insets.top = i.top;
                insets.right = i.right;
                insets.bottom = i.bottom;
                insets.left = i.left;
            }
        }
        else
        {
            insets.bottom = insets.right = insets.top = insets.left = 0;
        }

        // The band is reserved only with a component to measure and an icon or title. Without c,
        // the insets are the inner border's alone.
        if (c != null && ((getIcon() != null) || (getTitle() != null)))
        {
            Font font = getFont(c);
            FontMetrics fm = c.getFontMetrics(font);
            if (fm != null)
            {
                insets.top += TEXT_BORDER_V * 2 + fm.getAscent() + fm.getDescent();
            }
        }
        return insets;
    }

    /**
     * Returns whether or not the border is opaque.
     * @return false
     */
    public boolean isBorderOpaque()
    {
        // The default border paints only a one-pixel line on two sides, and the halo is
        // translucent, so the component must paint behind it.
        return false;
    }

    /**
     * Returns the text of the border.
     * @return a String containing the border's text
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * Returns the icon of the border.
     * @return an Icon that shows if this border decoration has an icon
     */
    public Icon getIcon()
    {
        return icon;
    }

    /**
     * Returns the border object of the component.
     * @return this.border if it's non-null; otherwise a default border
     * @see #setBorder
     */
    public Border getBorder()
    {
        // The default matte border, one gray pixel on the bottom and right, is built on each call
        // and never stored, so the field stays null until setBorder.
        Border b = border;
        if (b == null)
        {
            b = BorderFactory
                .createMatteBorder(0, 0, 1, 1, Color.GRAY);
        }
        return b;
    }

    /**
     * Returns the font of the border.
     * @return the font of the title
     */
    public Font getTitleFont()
    {
        Font f = titleFont;
        if (f == null)
        {
            // The UIManager default can itself be null; getFont then falls back further.
            f = UIManager.getFont("Label.font");
        }
        return f;
    }

    /**
     * Returns the title color of the border.
     * @return this.titleColor if it's non-null; or the label foreground color
     */
    public Color getTitleColor()
    {
        Color c = titleColor;
        if (c == null)
        {
            c = UIManager.getColor("Label.foreground");
        }
        return c;
    }

    /**
     * Sets the text of the border.
     * @param title the text to set the title to
     */
    public void setTitle(String title)
    {
        // An empty title counts as no title, so neither the insets nor the painting reserve a band
        // for it.
        if (title == null || title.length() == 0)
        {
            this.title = null;
        }
        else
        {
            this.title = title;
        }
    }

    /**
     * Sets the border's icon with the specified icon.
     * @param icon the icon to display
     */
    public void setIcon(Icon icon)
    {
        this.icon = icon;
    }

    /**
     * Sets the border of the component.
     * @param border the border to be rendered for the component
     */
    public void setBorder(Border border)
    {
        this.border = border;
    }

    /**
     * Set the font of the title string.
     * @param titleFont the font of the text
     */
    public void setTitleFont(Font titleFont)
    {
        this.titleFont = titleFont;
    }

    /**
     * Set the title color of the border.
     * @param titleColor the title color of the border
     */
    public void setTitleColor(Color titleColor)
    {
        this.titleColor = titleColor;
    }

    /**
     * Returns the minimum size of the border (insets plus title size if set).
     * @param c the component where this border will be drawn
     * @return a <code>Dimension</code> object whose width and height specify the minimum width and
     *         height of the titled border
     */
    public Dimension getMinimumSize(Component c)
    {
        Insets insets = getBorderInsets(c);
        // Width adds title, spacing and icon widths to the side insets. Side insets 0 and 1, a 60
        // pixel title and a 16 pixel icon give 1 + 60 + 4 + 16 = 81. Height is insets only, since
        // the top inset already holds the band.
        Dimension minSize = new Dimension(
            insets.right + insets.left,
            insets.top + insets.bottom);
        Font font = getFont(c);
        // c must be non-null here, unlike in getBorderInsets.
        FontMetrics fm = c.getFontMetrics(font);

        String title = getTitle();
        if (title != null)
        {
            minSize.width += fm.stringWidth(title);
        }

        if ((title != null) && icon != null)
        {
            minSize.width += ICON_TEXT_SPACING;
        }

        Icon icon = getIcon();
        if (icon != null)
        {
            minSize.width += icon.getIconWidth();
        }

        return minSize;
    }

    /**
     * General utility routine to get the border title and icon font. Uses the title font, then
     * the component's font, and otherwise falls back to a plain 12 point font.
     */
    protected Font getFont(Component c)
    {
        Font font;
        if ((font = getTitleFont()) != null)
        {
            return font;
        }
        else if ((c != null) && (font = c.getFont()) != null)
        {
            return font;
        }
        else
        {
            return FontUtils.setFontStyleAndSize(null, Font.PLAIN, 12);
        }
    }

    // --------------------------------------------------------------- private methods

    private static boolean computeIntersection(Rectangle dest, int rx, int ry, int rw, int rh)
    {
        int x1 = Math.max(rx, dest.x);
        int x2 = Math.min(rx + rw, dest.x + dest.width);
        int y1 = Math.max(ry, dest.y);
        int y2 = Math.min(ry + rh, dest.y + dest.height);
        dest.x = x1;
        dest.y = y1;
        dest.width = x2 - x1;
        dest.height = y2 - y1;

        if (dest.width <= 0 || dest.height <= 0)
        {
            return false;
        }
        return true;
    }
}
