package com.dormelio.gui.component;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

/**
 * An icon which dynamically supports alpha transparency.
 */
public class AlphaIcon implements Icon
{
    /** The icon to render with alpha transparency */
    private Icon icon = null;

    /** The alpha component to use */
    private float alpha = 1.0f;

    /**
     * Constructs an alpha-capable icon that renders opaquely.  The icon can
     * have its alpha channel controlled using the methods of this class.
     *
     * @param icon the icon to render
     */
    public AlphaIcon(Icon icon)
    {
        this(icon, 1.0f);
    }

    /**
     * Constructs an alpha-capable icon with the given opacity.  The icon can
     * have its alpha channel controlled using the methods of this class.
     *
     * @param icon the icon to render
     * @param alpha an alpha value between 0 (transparent) and 255 (opaque)
     *          inclusive
     */
    public AlphaIcon(Icon icon, int alpha)
    {
        // Scaled to 0-1 and stored without clamping, for example 128 becomes about 0.502.
        this(icon, alpha / 255.0f);
    }

    /**
     * Constructs an alpha-capable icon with the given opacity.  The icon can
     * have its alpha channel controlled using the methods of this class.
     *
     * @param icon the icon to render
     * @param alpha an alpha value between 0 (transparent) and 1 (opaque)
     *          inclusive
     */
    public AlphaIcon(Icon icon, float alpha)
    {
        this.icon = icon;
        // Stored as given; only setAlpha clamps, so values passed here must already lie between 0
        // and 1.
        this.alpha = alpha;
    }

    /**
     * Returns the alpha channel level used when rendering the icon.
     *
     * @return an opacity value between 0 (transparent) and 1 (opaque)
     *          inclusive
     */
    public float getAlpha()
    {
        return alpha;
    }

    /**
     * Sets the alpha channel level used when rendering the icon.
     *
     * @param alpha an alpha value between 0 (transparent) and 255 (opaque)
     *          inclusive
     */
    public void setAlpha(int alpha)
    {
        // Clamping happens after scaling, so 51 becomes 0.2 and 300 ends up as 1.
        setAlpha(alpha / 255.0f);
    }

    /**
     * Sets the alpha channel level used when rendering the icon.
     * This <b>MUST</b> be a value between 0 (transparent) and 1.0 (opaque)
     * inclusive.  If the value provided is outside this range it will
     * be clamped to these limits.
     *
     * @param alpha an alpha value between 0 (transparent) and 1 (opaque)
     *          inclusive
     */
    public void setAlpha(float alpha)
    {
        if (alpha < 0)
            this.alpha = 0;
        else if (alpha > 1)
            this.alpha = 1;
        else
            this.alpha = alpha;
    }

    /** @see Icon#getIconHeight() */
    @Override
    public int getIconHeight()
    {
        // A null icon reports a zero size and paints nothing.
        if (icon == null)
            return 0;
        return icon.getIconHeight();
    }

    /** @see Icon#getIconWidth() */
    @Override
    public int getIconWidth()
    {
        if (icon == null)
            return 0;
        return icon.getIconWidth();
    }

    /** @see Icon#paintIcon(Component, Graphics, int, int) */
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        // Nothing to paint without an icon
        if (icon == null)
            return;

        if (g instanceof Graphics2D)
        {
            // A copy is used so the composite does not leak into the caller's Graphics; it is
            // disposed once the icon is painted.
            Graphics2D g2 = (Graphics2D)g.create();
            AlphaComposite composite =
                    AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
            g2.setComposite(composite);

            icon.paintIcon(c,g2,x,y);
            g2.dispose();
        }
        else
        {
            // Without Graphics2D there is no composite, so the icon is painted fully opaque
            // whatever alpha is set.
            icon.paintIcon(c,g,x,y);
        }
    }

    @Override
    public String toString()
    {
        return "AlphaIcon: alpha="+alpha+" icon="+icon;
    }
}
