package com.dormelio.gui.component;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * Encapsulates the difference between a button's size and its content's size.
 * This allows button sizing to be normalized to a unit which can be shared
 * amongst buttons of a similar type.
 */
public class ButtonMetrics
{
    /** The metrics of a normal toolbar button, for convenience */
    public static final ButtonMetrics TOOLBAR;

    /**
     * Computed once at class load from a rollover button inside a toolbar, using whatever look and
     * feel is active then; later look-and-feel changes are not reflected.
     */
    static
    {
        JButton btn = new JButton();
        RollOverBehavior.install(btn);
        JToolBar bar = new JToolBar();
        bar.add(btn);
        TOOLBAR = new ButtonMetrics(btn,true);
    }

    /** The horizontal offset of the button's content */
    private int hPad = 0;

    /** The vertical offset of the button's content */
    private int vPad = 0;

    /**
     * Constructs button metrics based on horizontal and vertical offsets of a
     * button's content icon.
     *
     * @param h the horizontal offset of the button's content
     * @param v the vertical offset of the button's content
     */
    public ButtonMetrics(int h,int v)
    {
        hPad = h;
        vPad = v;
    }

    /**
     * Constructs button metrics based on a sample button.
     *
     * @param btn the sample button
     * @param normalize if true, the padding will be normalized so that it
     *          becomes the same horizontally and vertically, if such padding
     *          is not already present
     */
    public ButtonMetrics(AbstractButton btn, boolean normalize)
    {
        initialize(btn, normalize);
    }

    /**
     * Constructs button metrics based on a sample button.  This will
     * use the zero-argument constructor of the given class to create the
     * sample.
     *
     * @param btnClass the class of the sample button
     * @param normalize if true, the padding will be normalized so that it
     *          becomes the same horizontally and vertically, if such padding
     *          is not already present
     * @throws IllegalArgumentException if the given button class is not
     *          derived from {@link AbstractButton}
     */
    public ButtonMetrics(Class btnClass, boolean normalize)
    {
        // Checked before instantiation so a non-button class fails with a clear message instead of
        // a cast error.
        if (!AbstractButton.class.isAssignableFrom(btnClass))
            throw new IllegalArgumentException("Not derived from"+
                    " AbstractButton: "+btnClass.getName());

        AbstractButton btn;
        try
        {
            btn = (AbstractButton)btnClass.newInstance();
        }
        catch (Throwable t)
        {
            // Exceptions thrown by the constructor arrive wrapped, so the underlying cause is
            // unwrapped when present.
            Throwable cause = t.getCause();
            if (cause == null)
                cause = t;
            throw new RuntimeException("Failed to instantiate: "+
                    btnClass.getName(),cause);
        }

        initialize(btn, normalize);
    }

    /**
     * Returns the horizontal offset between the button's bounds and the
     * content icon.
     *
     * @return the horizontal offset between the button's bounds and the
     *          content icon
     */
    public int getHorizontalPadding()
    {
        return hPad;
    }

    /**
     * Returns the vertical offset between the button's bounds and the
     * content icon.
     *
     * @return the vertical offset between the button's bounds and the
     *          content icon
     */
    public int getVerticalPadding()
    {
        return vPad;
    }

    /**
     * Initialize this instance based on the given sample button, optionally
     * normalizing the padding around the content icon.
     *
     * @param btn the sample button
     * @param normalize if true, the padding will be normalized so that it
     *          becomes the same horizontally and vertically, if such padding
     *          is not already present
     */
    private void initialize(AbstractButton btn, boolean normalize)
    {
        // Clear the button text
        btn.setText(null);

        // Get the content icon, if any, assigning a 1:1 aspect dummy if
        // the button doesn't have one
        Icon icon = btn.getIcon();
        // The sample button is changed in place: its text is cleared and, if it has no icon, a
        // square 24x24 dummy is installed so padding can be measured.
        if (icon == null)
        {
            icon = new DummyIcon(24,24);
            btn.setIcon(icon);
        }

        // Now get the size of the button with only the icon
        Dimension dim = btn.getPreferredSize();

        // The padding around the content's icon is just the difference
        // between the button's bounds and the icon's bounds
        hPad = dim.width - icon.getIconWidth();
        // For example, a 32x30 preferred size around a 24x24 icon gives hPad 8 and vPad 6, which
        // normalize to 7. Odd sums truncate, so 9 and 6 also give 7.
        vPad = dim.height - icon.getIconHeight();

        // Normalize the padding so the average serves as both
        if (hPad != vPad && normalize)
            hPad = vPad = (hPad + vPad) / 2;
    }

    /**
     * Computes the preferred size of the given button based on the button's
     * content but using the cached padding dimensions.
     *
     * @param btn the button for which to compute a preferred size
     * @return the preferred size of the button
     * @throws NullPointerException if <var>btn</var> is null
     */
    public Dimension computePreferredSize(AbstractButton btn)
    {
        if (btn == null)
            throw new NullPointerException();

        // A button with neither text nor an icon gets just the stored padding.
        Dimension dim = new Dimension(0,0);
        Icon icon = btn.getIcon();
        String text = btn.getText();
        // Empty text counts as no text, and font metrics are only fetched when there is text.
        boolean hasText = text != null && text.length() > 0;
        FontMetrics fm =
                hasText ? btn.getFontMetrics(btn.getFont()) : null;
        int textWidth = fm != null ? fm.stringWidth(text) : 0;
        // The text width is widened by the font ascent, so a 40 pixel string with ascent 12 counts
        // as 52.
        textWidth += fm != null ? fm.getAscent() : 0;
        int textHeight = fm != null ? fm.getHeight() : 0;

        // If it has both text and an icon, use the text position information
        // to work out how big the button has to be
        if (hasText && icon != null)
        {
            int gap = btn.getIconTextGap();

            switch (btn.getVerticalTextPosition())
            {
                case SwingConstants.CENTER:
                    dim.height = Math.max(icon.getIconHeight(),textHeight);
                    break;

                case SwingConstants.TOP:
                case SwingConstants.BOTTOM:
                    dim.height =
                            icon.getIconHeight() + textHeight + gap;
                    break;

                // Other vertical positions leave the height at 0, so only the padding remains on
                // that axis.
                default:
                    break;
            }

            switch (btn.getHorizontalTextPosition())
            {
                case SwingConstants.CENTER:
                    dim.width = Math.max(icon.getIconWidth(),textWidth);
                    break;

                case SwingConstants.LEFT:
                case SwingConstants.RIGHT:
                case SwingConstants.LEADING:
                case SwingConstants.TRAILING:
                    dim.width =  icon.getIconWidth() + textWidth + gap;
                    break;

                // Other horizontal positions likewise leave the width at 0.
                default:
                    break;
            }
        }

        // If the button only has text, that's it
        else if (hasText)
        {
            dim.width = textWidth;
            dim.height = textHeight;
        }

        // If the button only has an icon, that's it
        else if (icon != null)
        {
            // Use the icon to set the button size
            dim.width = icon.getIconWidth();
            dim.height = icon.getIconHeight();
        }

        // Add in the stored padding between the button's edges and its content
        dim.width += hPad;
        dim.height += vPad;

        return dim;
    }

    /**
     * A dummy image used to create material to work with for dimension
     * computations.
     */
    private static class DummyIcon implements Icon
    {
        /** The icon's width */
        private int width;

        /** The icon's height */
        private int height;

        /** Create a dummy icon */
        private DummyIcon(int w, int h)
        {
            width = w;
            height = h;
        }

        @Override
        public int getIconWidth()
        {
            return width;
        }

        @Override
        public int getIconHeight()
        {
            return height;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {}
    }
}
