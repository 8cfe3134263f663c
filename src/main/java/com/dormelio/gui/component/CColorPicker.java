package com.dormelio.gui.component;

import com.dormelio.platform.Platform;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.SwingUtilities;

/**
 * A button that displays a popup to pick a color from a color chooser.
 */
public class CColorPicker extends JButton
{
    /** The bound property for a change to the color */
    public static final String COLOR_PROPERTY = "color";

    /** The default color for the swatch */
    private static final Color DEFAULT_COLOR = Color.GRAY;

    /** The color selected by the user, null for no selection yet */
    private Color color;

    /** The color swatch size */
    private Dimension swatchSize;

    /**
     * Construct a color picker with a default swatch size and an initial
     * selection of {@link #DEFAULT_COLOR}.
     */
    public CColorPicker()
    {
        this(DEFAULT_COLOR);
    }

    /**
     * Construct a color picker with a given initial color and a default swatch
     * size.
     *
     * @param color the initial color, may be null
     */
    public CColorPicker(Color color)
    {
        // Default swatch is 42x14.
        this(color,new Dimension(42,14));
    }

    /**
     * Construct a color picker.
     *
     * @param color the initial color, may be null
     * @param swatchSize the size of the color swatch
     */
    public CColorPicker(Color color, Dimension swatchSize)
    {
        // The button is filled only with a color swatch
        setIcon(new Swatch());

        // Save the color and swatch size
        this.color = color;
        // Swatch reads swatchSize on every call, so it must be set before any size query such as
        // getPreferredSize below; a null size fails there.
        this.swatchSize = swatchSize;

        // Pick the button type through its client property on the Aqua
        // look and feel (502)
        if (Platform.getLAF() == 502)
        {
            // Java 5+ on MacOS (202) 10.5+ uses the square button type,
            // anything older the toolbar button type
            boolean leopard15 =
                    Platform.checkJavaVersion("1.5+") &&
                    Platform.checkOSVersion(202,"10.5+");
            if (leopard15)
            {
                putClientProperty("JButton.buttonType","square");
                setMargin(new Insets(4,4,4,4));
            }
            else
            {
                putClientProperty("JButton.buttonType","toolbar");
            }
        }

        // Fix the button's size to the icon plus the smaller of the
        // horizontal and vertical padding
        Dimension s = super.getPreferredSize();
        Icon ic = getIcon();
        int hpad = s.width - ic.getIconWidth();
        int vpad = s.height - ic.getIconHeight();
        // Only the smaller padding is kept so the swatch is framed evenly. For example, 58x22
        // around a 42x14 swatch gives pads of 16 and 8, so the size becomes 50x22.
        if (hpad != vpad)
        {
            int pad = Math.min(hpad,vpad);
            s.width = ic.getIconWidth() + pad;
            s.height = ic.getIconHeight() + pad;
        }
        // Preferred, minimum and maximum sizes are all equal, so layouts cannot stretch the
        // button.
        setPreferredSize(s);
        setMaximumSize(s);
        setMinimumSize(s);

        // Show the chooser dialog when clicked
        addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                showColorChooser();
            }
        });
    }

    /**
     * Sets the color held by this picker.
     *
     * @param color the new color, or null for no color
     */
    public void setColor(Color color)
    {
        Color oldColor = this.color;
        this.color = color;
        repaint();

        // The repaint always happens, but firePropertyChange sends no event when the old and new
        // colors are equal and non-null.
        firePropertyChange(COLOR_PROPERTY,oldColor,color);
    }

    /**
     * Returns the color held by this picker.
     *
     * @return the color held by this picker, or null if none selected
     */
    public Color getColor()
    {
        return color;
    }

    /**
     * Action taken to initiate a selection.
     */
    protected void showColorChooser()
    {
        // With no current color the dialog starts at the default. A cancelled dialog returns null
        // and leaves the color unchanged.
        Color c = JColorChooser.showDialog(SwingUtilities.getWindowAncestor(this),
                null, color != null ? color : DEFAULT_COLOR);
        if (c != null)
            setColor(c);
    }

    /**
     * The icon for the button
     */
    private class Swatch implements Icon
    {
        /** @see Icon#getIconWidth() */
        @Override
        public int getIconWidth()
        {
            return swatchSize.width;
        }

        /** @see Icon#getIconHeight() */
        @Override
        public int getIconHeight()
        {
            return swatchSize.height;
        }

        /** @see Icon#paintIcon(Component,Graphics,int,int) */
        @Override
        public void paintIcon(Component component, Graphics g, int x, int y)
        {
            // A null color paints nothing, leaving the swatch area empty.
            if (color != null)
            {
                g.setColor(color);
                g.fillRect(x, y, swatchSize.width, swatchSize.height);
            }
        }
    }
}
