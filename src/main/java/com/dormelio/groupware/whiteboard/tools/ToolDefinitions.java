/*
 * Shared default constants for the whiteboard tools: four direction codes, stroke settings
 * matching the BasicStroke constructor arguments, font settings, drawing colour and background
 * colour. All values are static finals, so callers read them directly and nothing here holds
 * state.
 */
package com.dormelio.groupware.whiteboard.tools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;

/**
 * This class defines things like the default stroke width for the shape
 * tools, so that the values are only in one place.
 *
 */
public class ToolDefinitions
{
	public static final int LEFT_TO_RIGHT_TOP_TO_BOTTOM = 1;
	public static final int LEFT_TO_RIGHT_BOTTOM_TO_TOP = 2;
	public static final int RIGHT_TO_LEFT_TOP_TO_BOTTOM = 3;
	public static final int RIGHT_TO_LEFT_BOTTOM_TO_TOP = 4;

	public static final float STROKE_WIDTH_DEFAULT = 2.0f;
	public static final int   STROKE_CAP_DEFAULT = BasicStroke.CAP_ROUND;
	public static final int   STROKE_JOIN_DEFAULT = BasicStroke.JOIN_ROUND;
	/**
	 * BasicStroke applies the miter limit only with JOIN_MITER, so under the round join above this
	 * value has no visible effect.
	 */
	public static final float STROKE_MITER_DEFAULT = 10.0f;

	public static final int FONT_SIZE_DEFAULT = 18;
	public static final int FONT_SIZE_EDITOR_DEFAULT = 14;
	public static final int FONT_STYLE_DEFAULT = Font.PLAIN;
	public static final String FONT_NAME_DEFAULT = "Serif";
	public static final boolean FONT_UNDERLINE_DEFAULT = false;

	public static final int COLOR_DEFAULT_ALPHA = 255;
	/**
	 * Alpha byte FF with zero RGB is opaque black, agreeing with COLOR_DEFAULT and alpha 255; held
	 * as a long so the value stays positive.
	 */
	public static final long COLOR_DEFAULT_RGB = 0xFF000000L;
	public static final Color COLOR_DEFAULT = Color.BLACK;

	public static final Color BACKGROUND_COLOR_DEFAULT = Color.WHITE;
}
