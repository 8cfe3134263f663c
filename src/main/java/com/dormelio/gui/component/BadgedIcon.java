package com.dormelio.gui.component;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A combining icon which can badge another icon.  The badge will be
 * positioned in the lower right of the enclosed image by default.  This may
 * be changed to the other corners by using an alternate constructor or
 * method.
 */
public class BadgedIcon implements Icon
{
    /** Badge located in the lower-left corner of the base icon */
    public static final int BADGE_IN_LOWER_LEFT = 0;

    /** Badge located in the lower-right corner of the base icon */
    public static final int BADGE_IN_LOWER_RIGHT = 1;

    /** Badge located in the upper-left corner of the base icon */
    public static final int BADGE_IN_UPPER_LEFT = 2;

    /** Badge located in the upper-right corner of the base icon */
    public static final int BADGE_IN_UPPER_RIGHT = 3;

    /** Badge located relative to the base icon at a given offset */
    private static final int BADGE_MANUALLY = 4;

    /** The base icon */
    private Icon base = null;

    /** The icon used to badge the base icon */
    private Icon badge = null;

    /** The desired positioning of the badge */
    private int positioning = BADGE_IN_LOWER_RIGHT;

    /** The horizontal icon offset */
    private int offsetX = 0;

    /** The vertical icon offset */
    private int offsetY = 0;

    /**
     * Construct a badged icon.  The badge can be added later.  The default
     * positioning will be the lower-right corner.
     *
     * @param icon the base icon
     */
    public BadgedIcon(Icon icon)
    {
        this(icon, null, BADGE_IN_LOWER_RIGHT);
    }

    /**
     * Construct a badged icon.  The default positioning of the badge will be
     * the lower-right corner.
     *
     * @param base the base icon
     * @param badge the badge icon
     */
    public BadgedIcon(Icon base, Icon badge)
    {
        this(base, badge, BADGE_IN_LOWER_RIGHT);
    }

    /**
     * Construct a badged icon.
     *
     * @param base the base icon
     * @param badge the badge icon
     * @param positioning where to place to the badge with respect to the base
     *          icon
     */
    public BadgedIcon(Icon base, Icon badge, int positioning)
    {
        this.base = base;
        this.badge = badge;
        // positioning is not checked; unknown values fall into the default branches, which place
        // things as for the lower-left corner.
        this.positioning = positioning;
    }

    /**
     * Construct a manually-positioned badged icon.
     *
     * @param base the base icon
     * @param badge the badge icon
     * @param x the horizontal position of the badge
     * @param y the vertical position of the badge
     */
    public BadgedIcon(Icon base, Icon badge, int x, int y)
    {
        this.base = base;
        this.badge = badge;
        // BADGE_MANUALLY is private, so manual placement is only reachable through the x,y
        // constructor and setter.
        this.positioning = BADGE_MANUALLY;
        this.offsetX = x;
        this.offsetY = y;
    }

    /**
     * Returns the base icon for this badged icon.
     *
     * @return the base icon for this badged icon
     */
    public Icon getBase()
    {
        return base;
    }

    /**
     * Sets the base icon for this badged icon.
     *
     * @param base the base icon for this badged icon
     */
    public void setBase(Icon base)
    {
        this.base = base;
    }

    /**
     * Returns true is this icon has a badge.
     *
     * @return true if this icon has a badge
     */
    public boolean isBadged()
    {
        return badge != null;
    }

    /**
     * Returns the badge icon for this badged icon.
     *
     * @return he badge icon for this badged icon.
     */
    public Icon getBadge()
    {
        return badge;
    }

    /**
     * Sets the badge icon for this badged icon
     *
     * @param badge the badge icon for this badged icon
     */
    public void setBadge(Icon badge)
    {
        this.badge = badge;
    }

    /**
     * Sets the badge icon for this badged icon.
     *
     * @param badge the badge icon for this badged icon
     * @param positioning the desired positioning of the badge
     */
    public void setBadge(Icon badge, int positioning)
    {
        this.badge = badge;
        this.positioning = positioning;
    }

    /**
     * Sets the badge icon for this badged icon at a given offset from the
     * top-left corner of the base icon.
     *
     * @param badge the badge icon for this badged icon
     * @param x the horizontal position of the badge
     * @param y the vertical position of the badge
     */
    public void setBadge(Icon badge, int x, int y)
    {
        this.badge = badge;
        this.positioning = BADGE_MANUALLY;
        this.offsetX = x;
        this.offsetY = y;
    }

    /** @see Icon#getIconHeight() */
    @Override
    public int getIconHeight()
    {
        int h = base == null ? 0 : base.getIconHeight();

        // If badged, add more height
        if (badge != null)
        {
            switch (positioning)
            {
                // A negative offset puts the badge above the base, so the base is pushed down by
                // that amount. With base 16, badge 8 and offsetY -4 the height is 20; with offsetY
                // 12 the badge bottom at 20 wins instead.
                case BADGE_MANUALLY:    // If the position is less than zero
                                        // offset the answer
                    if (offsetY < 0)
                        h -= offsetY;

                    // Extend to cover the badge's bottom edge
                    int h2 = offsetY + badge.getIconHeight();
                    if (h2 > h)
                        h = h2;
                    break;

                default:                // Adds 1/3 height on badged
                    // Corner badges overhang by a third of their size, using integer division. A
                    // 16 pixel base with a 9 pixel badge gives 19, and an 8 pixel badge adds only
                    // 2.
                    h += badge.getIconHeight() / 3;
                    break;
            }
        }

        return h;
    }

    /** @see Icon#getIconWidth() */
    @Override
    public int getIconWidth()
    {
        int w = base == null ? 0 : base.getIconWidth();

        // If badged, add more width
        if (badge != null)
        {
            switch (positioning)
            {
                case BADGE_MANUALLY:    // If the position is less than zero
                                        // offset the answer
                    if (offsetX < 0)
                        w -= offsetX;

                    // Extend to cover the badge's right edge
                    int w2 = offsetX + badge.getIconWidth();
                    if (w2 > w)
                        w = w2;
                    break;

                default:                // Adds 1/3 width on badged
                    w += badge.getIconWidth() / 3;
                    break;
            }
        }

        return w;
    }

    /** @see Icon#paintIcon(Component, Graphics, int, int) */
    @Override
    public void paintIcon(Component component, Graphics g, int x, int y)
    {
        // The total size is computed once; both the base and the badge are placed relative to it.
        int  w  =  getIconWidth();
        int  h  =  getIconHeight();

        if (base != null)
        {
            int w1 = base.getIconWidth();
            int h1 = base.getIconHeight();
            int dx, dy;

            switch (positioning)
            {
                // The base sits in the corner opposite the badge. With a lower-left badge the base
                // is pushed right, for example by 3 when the base is 16 wide and the badge 9.
                case BADGE_IN_LOWER_LEFT:
                    dx = w - w1;
                    dy = 0;
                    break;
                case BADGE_IN_LOWER_RIGHT:
                    dx = 0;
                    dy = 0;
                    break;
                case BADGE_IN_UPPER_LEFT:
                    dx = w - w1;
                    dy = h - h1;
                    break;
                case BADGE_IN_UPPER_RIGHT:
                    dx = 0;
                    dy = h - h1;
                    break;
                case BADGE_MANUALLY:
                    // Negative manual offsets shift the base right or down instead, so the badge
                    // can be painted at zero.
                    dx = 0;
                    dy = 0;
                    if (offsetX < 0)
                        dx = -offsetX;
                    if (offsetY < 0)
                        dy = -offsetY;
                    break;
                default:
                    dx = w - w1;
                    dy = 0;
                    break;
            }

            base.paintIcon(component, g, x + dx, y + dy);
        }

        // The badge is painted after the base so it draws on top.
        if (badge != null)
        {
            int w1 = badge.getIconWidth();
            int h1 = badge.getIconHeight();
            int dx, dy;

            switch (positioning)
            {
                case BADGE_IN_LOWER_LEFT:
                    dx = 0;
                    dy = h - h1;
                    break;
                case BADGE_IN_LOWER_RIGHT:
                    dx = w - w1;
                    dy = h - h1;
                    break;
                case BADGE_IN_UPPER_LEFT:
                    dx = 0;
                    dy = 0;
                    break;
                case BADGE_IN_UPPER_RIGHT:
                    dx = w - w1;
                    dy = 0;
                    break;
                case BADGE_MANUALLY:
                    dx = 0;
                    dy = 0;
                    // Only positive offsets move the badge; for negative ones the base was shifted
                    // instead.
                    if (offsetX > 0)
                        dx = offsetX;
                    if (offsetY > 0)
                        dy = offsetY;
                    break;
                default:
                    dx = 0;
                    dy = h - h1;
                    break;
            }

            badge.paintIcon(component, g, x + dx, y + dy);
        }
    }

    @Override
    public String toString()
    {
        String posInfo;
        switch (positioning)
        {
            case BADGE_IN_LOWER_LEFT:
                posInfo = "LL";
                break;
            case BADGE_IN_LOWER_RIGHT:
                posInfo = "LR";
                break;
            case BADGE_IN_UPPER_LEFT:
                posInfo = "UL";
                break;
            case BADGE_IN_UPPER_RIGHT:
                posInfo = "UR";
                break;
            case BADGE_MANUALLY:
                posInfo = "@"+offsetX+","+offsetY;
                break;
            default:
                posInfo = "LL";
                break;
        }

        return "BadgedIcon: base="+base+" badge="+badge+" position="+posInfo;
    }
}
