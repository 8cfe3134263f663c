package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.attributes.ToolColor;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.groupware.whiteboard.tools.AbstractUI;
import com.dormelio.groupware.whiteboard.tools.BoxUIInterface;
import com.dormelio.groupware.whiteboard.tools.RectangleToolModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

public class BoxUI extends AbstractUI implements BoxUIInterface
{
    private static Color fillRectColor;
    /**
     * One instance is shared by every fillRect call.
     */
    private static Rectangle rectangle = new Rectangle();

    public BoxUI()
    {
    }


    /**
     * Custom rendering for the Rectangle shape as specified by the
     * ModuleFactory. Before being called, this call will have been clipped
     */
    public void draw(Graphics g, AbstractToolModel tool)
    {
        // The frame is cached on the tool and rebuilt only when the tool's UI is marked invalid.
        Rectangle2D rectangle = ( Rectangle2D )tool.getUIData();
        if ( rectangle == null )
        {
            tool.setUIData( rectangle = new Rectangle2D.Double() );
        }

        RectangleToolModel rectangleTool = ( RectangleToolModel )( Object )tool;

        if ( tool.isUIInvalid() )
        {
            Rectangle rect = tool.getBounds();

            // Negative sizes are turned into a positive frame. Example: x 50, width -20 gives x
            // 30, width 20.
            int x = ( rect.width < 0 ) ? rect.x + rect.width : rect.x;
            int y = ( rect.height < 0 ) ? rect.y + rect.height : rect.y;
            int w = ( rect.width < 0 ) ? -rect.width : rect.width;
            int h = ( rect.height < 0 ) ? -rect.height : rect.height;

            rectangle.setFrame( x, y, w, h );
            tool.setUIInvalid( false );
        }

        Graphics2D g2 = ( Graphics2D )g;

        ToolColor fillColor;

        // Without a fill color the outline color is used; a fully transparent color draws no fill.
        if ( rectangleTool.getFillColor() != null )
            fillColor = rectangleTool.getFillColor();
        else
            fillColor = rectangleTool.getColor();

        try
        {
            // fill it with a color
            if ( fillColor != null && fillColor.getAlpha() > 0 )
            {
                g2.setColor( ( Color )fillColor.getColor() );
                g2.fill( rectangle );
            }
            // draw border
            g2.setColor( ( Color )tool.getColor().getColor() );
            g2.setStroke( ( BasicStroke )tool.getStroke().getStroke() );
            g2.draw( rectangle );
        }
        catch ( RuntimeException ex )
        {
            ex.printStackTrace();
        }
    } //  end of draw( )

    
    /**
    * Fast fill of a rectangle with transparent color
    * @param g the graphics context
    * @param x a rectangle param
    * @param y a rectangle param
    * @param width a rectangle param
    * @param height a rectangle param
    * @param color the color to be filled
    * @param alpha the alpha value for color
    */
   public static void fillRect(Graphics g, int x, int y, int width, int height , Color color, int alpha )
   {
       Graphics2D g2 = (Graphics2D)g;
       
       // Below 255 the color is rebuilt with the given alpha; otherwise the color is used as is,
       // keeping its own alpha.
       if (alpha < 255)
       {
           fillRectColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
           g2.setColor(fillRectColor);
       }
       else
       {
           g2.setColor(color);
       }
       rectangle.setBounds(x, y, width, height);
       g2.fill(rectangle);       
   }
}
