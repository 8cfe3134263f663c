package com.dormelio.framework.feature;

import java.awt.Image;

/**
 * A true/false feature with texts and icons for each state, shown by a toggle button or check
 * box.
 */
public class BooleanFeature
	extends ValueFeature<Boolean>
{
	private String trueText;
	private String falseText;
	private Image trueIcon;
	private Image falseIcon;
	private Image pressedIcon;
	private Image disabledTrueIcon;
	private Image disabledFalseIcon;
	private Image rolloverTrueIcon;
	private Image rolloverFalseIcon;
	private String keyStroke;

	/**
	 * Creates a feature of type Boolean whose value is false.
	 */
	public BooleanFeature()
	{
		initType(Boolean.class);
		setValue(Boolean.FALSE);
	}

	/** @return text shown while true, null for the name */
	public String getTrueText()
	{
		return trueText;
	}

	/** @param text text shown while true */
	public void setTrueText(String text)
	{
		String old = trueText;
		trueText = text;
		fireIfChanged("BooleanFeature.trueText", old, text);
	}

	/** @return text shown while false, null for the name */
	public String getFalseText()
	{
		return falseText;
	}

	/** @param text text shown while false */
	public void setFalseText(String text)
	{
		String old = falseText;
		falseText = text;
		fireIfChanged("BooleanFeature.falseText", old, text);
	}

	/** @return icon while true */
	public Image getTrueIcon()
	{
		return trueIcon;
	}

	/** @param img icon while true */
	public void setTrueIcon(Image img)
	{
		Image old = trueIcon;
		trueIcon = img;
		fireIfChanged("BooleanFeature.trueIconImage", old, img);
	}

	/** @return icon while false */
	public Image getFalseIcon()
	{
		return falseIcon;
	}

	/** @param img icon while false */
	public void setFalseIcon(Image img)
	{
		Image old = falseIcon;
		falseIcon = img;
		fireIfChanged("BooleanFeature.falseIconImage", old, img);
	}

	/** @return icon while pressed */
	public Image getPressedIcon()
	{
		return pressedIcon;
	}

	/** @param img icon while pressed */
	public void setPressedIcon(Image img)
	{
		Image old = pressedIcon;
		pressedIcon = img;
		fireIfChanged("BooleanFeature.pressedIconImage", old, img);
	}

	/** @return icon while disabled and true */
	public Image getDisabledTrueIcon()
	{
		return disabledTrueIcon;
	}

	/** @param img icon while disabled and true */
	public void setDisabledTrueIcon(Image img)
	{
		Image old = disabledTrueIcon;
		disabledTrueIcon = img;
		fireIfChanged("BooleanFeature.disabledTrueIconImage", old, img);
	}

	/** @return icon while disabled and false */
	public Image getDisabledFalseIcon()
	{
		return disabledFalseIcon;
	}

	/** @param img icon while disabled and false */
	public void setDisabledFalseIcon(Image img)
	{
		Image old = disabledFalseIcon;
		disabledFalseIcon = img;
		fireIfChanged("BooleanFeature.disabledFalseIconImage", old, img);
	}

	/** @return icon under the mouse while true */
	public Image getRolloverTrueIcon()
	{
		return rolloverTrueIcon;
	}

	/** @param img icon under the mouse while true */
	public void setRolloverTrueIcon(Image img)
	{
		Image old = rolloverTrueIcon;
		rolloverTrueIcon = img;
		fireIfChanged("BooleanFeature.rolloverTrueIconImage", old, img);
	}

	/** @return icon under the mouse while false */
	public Image getRolloverFalseIcon()
	{
		return rolloverFalseIcon;
	}

	/** @param img icon under the mouse while false */
	public void setRolloverFalseIcon(Image img)
	{
		Image old = rolloverFalseIcon;
		rolloverFalseIcon = img;
		fireIfChanged("BooleanFeature.rolloverFalseIconImage", old, img);
	}

	/** @return key stroke text shown in the tooltip, or null */
	public String getKeyStroke()
	{
		return keyStroke;
	}

	/** @param keyStroke key stroke text shown in the tooltip */
	public void setKeyStroke(String keyStroke)
	{
		String old = this.keyStroke;
		this.keyStroke = keyStroke;
		fireIfChanged("BooleanFeature.keystroke", old, keyStroke);
	}
}
