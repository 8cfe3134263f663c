package com.dormelio.gui.component;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.util.Arrays;

import javax.swing.border.AbstractBorder;

/**
 * Drop shadow border. This is an outside border that puts a dropshadow around
 * the indicated component. The component itself will leave the area occupied by
 * the border unclaimed.
 */
public class DropShadowBorder extends AbstractBorder
{
	/**
	 * Default colour for shadow borders.
	 */
	public static final Color	DEFAULT_COLOR	= Color.BLACK;
	/**
	 * Default opacity of shadow borders.
	 */
	public static final float	DEFAULT_ALPHA	= 0.75f;
	/**
	 * Default X offset of the component from the shadow.
	 */
	public static final int		DEFAULT_OFFSET_X	= 3;
	/**
	 * Default Y offset of the component from the shadow.
	 */
	public static final int		DEFAULT_OFFSET_Y	= 4;
	/**
	 * Default blur width of shadow borders.
	 */
	public static final int		DEFAULT_BLUR		= 7;
	/**
	 * Maximum blur width for shadows.
	 */
	public static final int		MAX_BLUR			= 64;
	private static final Color	TRANSPARENT			= new Color(0, 0, 0, 0);

	private Color				colour;
	private float				alpha;
	/**
	 * Offsets and blur are fixed after construction, so the insets they determine never change.
	 * Colour and alpha can change and are read on each paint.
	 */
	private final int			offsetX;
	private final int			offsetY;
	private final int			blurWidth;
	private final float[]		blurMatrix;

	/**
	 * Create a new, default drop shadow border.
	 */
	public DropShadowBorder()
	{
		this(DEFAULT_COLOR, DEFAULT_ALPHA, DEFAULT_OFFSET_X,
				DEFAULT_OFFSET_Y, DEFAULT_BLUR);
	}

	/**
	 * Create a new default drop shadow border of the indicated colour.
	 * 
	 * @param colour
	 *            colour of the shadow
	 */
	public DropShadowBorder(Color colour)
	{
		this(colour, DEFAULT_ALPHA, DEFAULT_OFFSET_X, DEFAULT_OFFSET_Y,
				DEFAULT_BLUR);
	}

	/**
	 * Create a new default drop shadow border with the indicated opacity.
	 * 
	 * @param alpha
	 *            opacity of the shadow (0.0 ... 1.0)
	 */
	public DropShadowBorder(float alpha)
	{
		this(DEFAULT_COLOR, alpha, DEFAULT_OFFSET_X, DEFAULT_OFFSET_Y,
				DEFAULT_BLUR);
	}

	/**
	 * Create a drop shadow border of the indicated colour with the indicated
	 * blur width.
	 * 
	 * @param colour
	 *            colour of the shadow
	 * @param blurWidth
	 *            how wide an area to blur for a "soft" shadow.
	 */
	public DropShadowBorder(Color colour, int blurWidth)
	{
		this(colour, DEFAULT_ALPHA, DEFAULT_OFFSET_X, DEFAULT_OFFSET_Y,
				blurWidth);
	}

	/**
	 * Create a default colour drop shadow border with the indicated opacity
	 * and blur width.
	 * 
	 * @param alpha
	 *            opacity of the shadow (0.0 ... 1.0)
	 * @param blurWidth
	 *            how wide an area to blur for a "soft" shadow.
	 */
	public DropShadowBorder(float alpha, int blurWidth)
	{
		this(DEFAULT_COLOR, alpha, DEFAULT_OFFSET_X, DEFAULT_OFFSET_Y,
				blurWidth);
	}

	/**
	 * Create a new default drop shadow border of the indicated colour and with
	 * the indicated opacity.
	 * 
	 * @param colour
	 *            colour of the shadow
	 * @param alpha
	 *            opacity of the shadow (0.0 ... 1.0)
	 */
	public DropShadowBorder(Color colour, float alpha)
	{
		this(colour, alpha, DEFAULT_OFFSET_X, DEFAULT_OFFSET_Y,
				DEFAULT_BLUR);
	}

	/**
	 * Create a drop shadow border of the indicated colour and with the
	 * indicated opacity and blur width.
	 * 
	 * @param colour
	 *            colour of the shadow
	 * @param alpha
	 *            opacity of the shadow (0.0 ... 1.0)
	 * @param blurWidth
	 *            how wide an area to blur for a "soft" shadow.
	 */
	public DropShadowBorder(Color colour, float alpha, int blurWidth)
	{
		this(colour, alpha, DEFAULT_OFFSET_X, DEFAULT_OFFSET_Y, blurWidth);
	}

	/**
	 * Create a drop shadow border of the indicated colour and with the
	 * indicated X and Y offset.
	 * 
	 * @param colour
	 *            colour of the shadow
	 * @param x
	 *            horizontal offset, positive being right of center, in pixels
	 * @param y
	 *            vertical offset, positive being below center, in pixels
	 */
	public DropShadowBorder(Color colour, int x, int y)
	{
		this(colour, DEFAULT_ALPHA, x, y, DEFAULT_BLUR);
	}

	/**
	 * Create a drop shadow border of the indicated colour and with the
	 * indicated opacity and X and Y offset.
	 * 
	 * @param colour
	 *            colour of the shadow
	 * @param alpha
	 *            opacity of the shadow (0.0 ... 1.0)
	 * @param x
	 *            horizontal offset, positive being right of center, in pixels
	 * @param y
	 *            vertical offset, positive being below center, in pixels
	 */
	public DropShadowBorder(Color colour, float alpha, int x, int y)
	{
		this(colour, alpha, x, y, DEFAULT_BLUR);
	}

	/**
	 * Create a drop shadow border of the indicated colour and with the
	 * indicated X and Y offset specified by angle and distance.
	 * 
	 * @param colour
	 *            colour of the shadow
	 * @param angle
	 *            angle of the offset, in degrees, measured Cartesian positive
	 *            CCW
	 * @param distance
	 *            distance to center of the shadow from the edge of the
	 *            component, in pixels
	 */
	public DropShadowBorder(Color colour, double angle, int distance)
	{
		this(colour, DEFAULT_ALPHA, angle, distance, DEFAULT_BLUR);
	}

	/**
	 * Create a drop shadow border with the indicated opacity and X and Y
	 * offset specified by angle and distance.
	 * 
	 * @param alpha
	 *            opacity of the shadow (0.0 ... 1.0)
	 * @param angle
	 *            angle of the offset, in degrees, measured Cartesian positive
	 *            CCW
	 * @param distance
	 *            distance to center of the shadow from the edge of the
	 *            component, in pixels
	 */
	public DropShadowBorder(float alpha, double angle, int distance)
	{
		this(DEFAULT_COLOR, alpha, angle, distance, DEFAULT_BLUR);
	}

	/**
	 * Create a drop shadow border of the indicated colour and with the
	 * indicated opacity and X and Y offset specified by angle and distance.
	 * 
	 * @param colour
	 *            colour of the shadow
	 * @param alpha
	 *            opacity of the shadow (0.0 ... 1.0)
	 * @param angle
	 *            angle of the offset, in degrees, measured Cartesian positive
	 *            CCW
	 * @param distance
	 *            distance to center of the shadow from the edge of the
	 *            component, in pixels
	 */
	public DropShadowBorder(Color colour, float alpha, double angle, int distance)
	{
		this(colour, alpha, angle, distance, DEFAULT_BLUR);
	}

	/**
	 * Create a drop shadow border of the indicated colour and with the
	 * indicated opacity and X and Y offset specified by angle and distance, and
	 * with the indicated blur width.
	 * 
	 * @param colour
	 *            colour of the shadow
	 * @param alpha
	 *            opacity of the shadow (0.0 ... 1.0)
	 * @param angle
	 *            angle of the offset, in degrees, measured Cartesian positive
	 *            CCW
	 * @param distance
	 *            distance to center of the shadow from the edge of the
	 *            component, in pixels
	 * @param blurWidth
	 *            how wide an area to blur for a "soft" shadow.
	 */
	public DropShadowBorder(Color colour, float alpha, double angle,
			int distance, int blurWidth)
	{
		// Converts angle and distance to rounded pixel offsets. 0 degrees at distance 5 gives (5,
		// 0), and 90 degrees gives (0, 5), which the x/y constructor treats as below the
		// component.
		this(colour, alpha, (int) Math.round(Math.cos(Math
				.toRadians(angle))
				* distance), (int) Math.round(Math.sin(Math.toRadians(angle))
				* distance), blurWidth);
	}

	/**
	 * Create a drop shadow border of the indicated colour and with the
	 * indicated opacity, X and Y offset and blur width.
	 * 
	 * @param colour
	 *            colour of the shadow
	 * @param alpha
	 *            opacity of the shadow (0.0 ... 1.0)
	 * @param x
	 *            horizontal offset, positive being right of center, in pixels
	 * @param y
	 *            vertical offset, positive being below center, in pixels
	 * @param blurWidth
	 *            how wide an area to blur for a "soft" shadow.
	 */
	public DropShadowBorder(Color colour, float alpha, int x, int y,
			int blurWidth)
	{
		this.colour = colour;
		this.alpha = alpha;
		this.offsetX = x;
		this.offsetY = y;
		// Clamped to 0..MAX_BLUR; the result drives both the insets and the kernel size.
		this.blurWidth = Math.max(0, Math.min(blurWidth, MAX_BLUR));

		this.blurMatrix = new float[this.blurWidth];
		// This is a box filter. Every weight is 1/blurWidth (1/7 for the default), so the weights
		// sum to 1 and a solid area keeps its opacity. A width of 0 gives an empty array and no
		// blur.
		Arrays.fill(blurMatrix, 1.0f / (float) this.blurWidth);
	}

	/**
	 * Inquiry of the colour of the shadow.
	 * 
	 * @return the colour of the shadow
	 */
	public Color getColor()
	{
		return colour;
	}

	/**
	 * Set the colour of the shadow.
	 * 
	 * @param color
	 *            the new colour of the shadow
	 */
	public void setColor(Color color)
	{
		this.colour = color;
	}

	/**
	 * Inquiry of the opacity of the shadow.
	 * 
	 * @return the opacity of the shadow
	 */
	public float getAlpha()
	{
		return alpha;
	}

	/**
	 * Set the opacity of a shadow.
	 * 
	 * @param alpha
	 *            opacity of shadow (0.0 ... 1.0)
	 */
	public void setAlpha(float alpha)
	{
		this.alpha = alpha;
	}

	/**
	 * Get the horizontal shadow offset. Positive being east of center, in
	 * pixels.
	 * 
	 * @return the shadow's horizontal position relative to center
	 */
	public int getOffsetX()
	{
		return offsetX;
	}

	/**
	 * Get the vertical shadow offset. Positive being south of center, in
	 * pixels.
	 * 
	 * @return the shadow's vertical position relative to center
	 */
	public int getOffsetY()
	{
		return offsetY;
	}

	/**
	 * Inquiry of the blur width of the shadow.
	 * 
	 * @return the blur width of the shadow
	 */
	public int getBlurWidth()
	{
		return blurWidth;
	}

	/**
	 * A component implementing ShadowShape may supply its own outline. When it does not, or
	 * returns null, the shadow is the plain rectangle.
	 */
	protected Shape getShadowShape(Component c, int x, int y, int w,
			int h)
	{
		Shape result = null;

		if (c instanceof ShadowShape)
		{
			result = ((ShadowShape) c).getShadowShape(x, y, w, h);
		}
		if (result == null)
		{
			result = new Rectangle(x, y, w, h);
		}
		return result;
	}

	private Image shapeToImage(Shape shape, int width, int height)
	{
		if (shape == null)
		{
			return null;
		}

		shape.getBounds();

		BufferedImage image = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_ARGB);

		Graphics2D g = null;
		try
		{
			g = image.createGraphics();
			// With Src, the transparent fill replaces pixels instead of blending over them, and
			// the shape keeps the shadow colour's own alpha.
			g.setComposite(AlphaComposite.Src);
			g.setColor(TRANSPARENT);
			g.fillRect(0, 0, width, height);
			g.setColor(colour);
			g.fill(shape);
		}
		finally
		{
			if (g != null)
			{
				g.dispose();
			}
		}

		// blur the image
		if (blurWidth > 0)
		{
			// Two one-dimensional passes give the same result as a blurWidth-square box blur at
			// less cost. The first is vertical (kernel 1 wide, blurWidth tall) and the second
			// horizontal. EDGE_ZERO_FILL clears destination pixels where the kernel would reach
			// past the image edge.
			ConvolveOp blur = new ConvolveOp(new Kernel(1, blurWidth,
					blurMatrix), ConvolveOp.EDGE_ZERO_FILL, null);
			BufferedImage tmp = blur.filter(image, null);
			blur = new ConvolveOp(new Kernel(blurWidth, 1, blurMatrix),
					ConvolveOp.EDGE_ZERO_FILL, null);
			// Flushing only releases cached copies; the buffer is still valid as the destination
			// below.
			image.flush();
			// ConvolveOp cannot filter an image into itself, so the second pass reads tmp and
			// writes back into the original buffer.
			image = blur.filter(tmp, image);
			tmp.flush();
		}

		return image;
	}

	/**
	 * Inherited from Border
	 */
	@Override
	public Insets getBorderInsets(Component c, Insets ins)
	{
		// Insets are top, left, bottom, right. The side the shadow falls toward gets offset plus
		// blur, and the opposite side gets blur minus offset, never below zero. With the defaults
		// (x 3, y 4, blur 7) this gives top 3, left 4, bottom 11, right 10. An x of -3 gives left
		// 10 and right 4.
		ins.set(offsetY >= 0 ? Math.max(0,
				blurWidth - offsetY) : blurWidth - offsetY,
				offsetX >= 0 ? Math.max(0, blurWidth - offsetX)
						: blurWidth - offsetX, offsetY >= 0 ? offsetY
						+ blurWidth : Math.max(0, blurWidth + offsetY),
				offsetX >= 0 ? offsetX + blurWidth : Math.max(0,
						blurWidth + offsetX));

		return ins;
	}

	/**
	 * Inherited from Border
	 */
	@Override
	public Insets getBorderInsets(Component c)
	{
		return getBorderInsets(c, new Insets(0, 0, 0, 0));
	}

	/**
	 * Inherited from Border
	 */
	@Override
	public void paintBorder(Component c, Graphics g, int x, int y,
			int width, int height)
	{
		Graphics2D g2 = null;
		Insets ins = getBorderInsets(c);
		// The component occupies the area inside the insets, and the shadow is that same rectangle
		// moved by the offsets. Coordinates are relative to (x, y), where the image is drawn.
		int w = width - ins.left - ins.right;
		int h = height - ins.top - ins.bottom;
		int componentX = ins.left;
		int componentY = ins.top;
		int shadowX = componentX + offsetX;
		int shadowY = componentY + offsetY;

		Shape shape = getShadowShape(c, shadowX, shadowY, w, h);
		// A new image is built and blurred on every paint, one pixel larger than the border area
		// in each direction.
		Image shadow = shapeToImage(shape, width + 1, height + 1);

		try
		{
			g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			// Opacity is applied when drawing rather than baked into the image, so setAlpha takes
			// effect on the next paint. AlphaComposite rejects values outside 0..1.
			g2.setComposite(AlphaComposite.getInstance(
					AlphaComposite.SRC_OVER, alpha));
			g2.drawImage(shadow, x, y, c);
		}
		finally
		{
			if (g2 != null)
			{
				g2.dispose();
			}
			if (shadow != null)
			{
				shadow.flush();
			}
		}
	}

	/**
	 * Interface implemented by components that know a better shape than a
	 * rectangle for the shadow.
	 */
	public interface ShadowShape
	{
		/**
		 * Determine the shape of the shadow for the component.
		 * 
		 * @param x
		 *            the actual X location of the component
		 * @param y
		 *            the actual Y location of the component
		 * @param w
		 *            the actual width of the component
		 * @param h
		 *            the actual height of the component
		 * @return the shape of the shadow, where (x, y) is its upper-left
		 *         corner, or null, in which case a rectangular shadow will be
		 *         used
		 */
		public Shape getShadowShape(int x, int y, int w, int h);
	}
}
