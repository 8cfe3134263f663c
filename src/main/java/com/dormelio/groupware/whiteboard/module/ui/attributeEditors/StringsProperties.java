/*
 * Lists the localized resource keys used with I18n.getString, each constant carrying the key
 * string that propName returns. Constants are grouped by the prefix of their key, such as
 * ToolFontEditorUI, ToolColorEditorUI, editors, imageAlpha and the Quick pickers, and every
 * constant shown passes its key explicitly.
 */
package com.dormelio.groupware.whiteboard.module.ui.attributeEditors;

import com.dormelio.util.PropertiesEnum;

public enum StringsProperties implements PropertiesEnum
{
	TOOLFONTEDITORUI_BOLDICON("ToolFontEditorUI.boldIcon"),
	TOOLFONTEDITORUI_BOLDICONROLLOVER("ToolFontEditorUI.boldIcon.rollover"),
	TOOLFONTEDITORUI_BOLDICONSELECTED("ToolFontEditorUI.boldIcon.selected"),
	TOOLFONTEDITORUI_ITALICICON("ToolFontEditorUI.italicIcon"),
	TOOLFONTEDITORUI_ITALICICONROLLOVER("ToolFontEditorUI.italicIcon.rollover"),
	TOOLFONTEDITORUI_ITALICICONSELECTED("ToolFontEditorUI.italicIcon.selected"),
	TOOLFONTEDITORUI_UNDERLINEICON("ToolFontEditorUI.underlineIcon"),
	TOOLFONTEDITORUI_UNDERLINEICONROLLOVER("ToolFontEditorUI.underlineIcon.rollover"),
	TOOLFONTEDITORUI_UNDERLINEICONSELECTED("ToolFontEditorUI.underlineIcon.selected"),
	TOOLFONTEDITORUI_FONTTIP("ToolFontEditorUI.fontTip"),
	TOOLFONTEDITORUI_SIZETIP("ToolFontEditorUI.sizeTip"),
	TOOLFONTEDITORUI_BOLDTIP("ToolFontEditorUI.boldTip"),
	TOOLFONTEDITORUI_ITALICTIP("ToolFontEditorUI.italicTip"),
	TOOLFONTEDITORUI_UNDERLINETIP("ToolFontEditorUI.underlineTip"),
	TOOLFONTEDITORUI_BADSIZE("ToolFontEditorUI.badSize"),
	TOOLFONTEDITORUI_BADSIZETITLE("ToolFontEditorUI.badSizeTitle"),
	TOOLFONTEDITORUI_SIZEMENUTEXT("ToolFontEditorUI.sizeMenuText"),


	/**
	 * Key of the border title that ToolColorEditorUI puts on its panel.
	 */
	TOOLCOLOREDITORUI_PANELBORDERTITLE("ToolColorEditorUI.panelBorderTitle"),
	TOOLCOLOREDITORUI_CHOOSECOLOR("ToolColorEditorUI.chooseColor"),

	EDITORS_CUSTOM("editors.custom"),
	EDITORS_NOCHANGE("editors.noChange"),

	EDITORS_BLACK("editors.Black"),
	EDITORS_GRAY("editors.Gray"),
	EDITORS_MAROON("editors.Maroon"),
	EDITORS_OLIVE("editors.Olive"),
	EDITORS_FOREST("editors.Forest"),
	EDITORS_TEAL("editors.Teal"),
	EDITORS_NAVY("editors.Navy"),
	EDITORS_PURPLE("editors.Purple"),
	EDITORS_PEACH("editors.Peach"),
	EDITORS_WHITE("editors.White"),
	EDITORS_LIGHTGRAY("editors.LightGray"),
	EDITORS_RED("editors.Red"),
	EDITORS_YELLOW("editors.Yellow"),
	EDITORS_GREEN("editors.Green"),
	EDITORS_CYAN("editors.Cyan"),
	EDITORS_BLUE("editors.Blue"),
	EDITORS_MAGENTA("editors.Magenta"),
	EDITORS_BROWN("editors.Brown"),

	IMAGEALPHA_HIDEFRAME("imageAlpha.hideFrame"),
	IMAGEALPHA_SHOWFRAME("imageAlpha.showFrame"),

	QUICKALPHAPICKER_GENERICALPHATEXT("QuickAlphaPicker.genericAlphaText"),
	QUICKALPHAPICKER_PULLDOWNICON("QuickAlphaPicker.pullDownIcon"),
	QUICKALPHAPICKER_PULLDOWNROLLOVERICON("QuickAlphaPicker.pullDownRolloverIcon"),
	QUICKALPHAPICKER_PULLDOWNSELECTEDICON("QuickAlphaPicker.pullDownSelectedIcon"),

	/**
	 * The constant names start with QUICKCOLORPANEL while the keys start with QuickColorPicker;
	 * lookups use the key string, not the constant name.
	 */
	QUICKCOLORPANEL_COLORPICKERTIP("QuickColorPicker.colorPickerTip"),
	QUICKCOLORPANEL_ALPHAPICKERTIP("QuickColorPicker.alphaPickerTip"),

	QUICKCOLORPICKER_SELECTBUTTONTEXT("QuickColorPicker.selectButtonText"),
	QUICKCOLORPICKER_CANCELBUTTONTEXT("QuickColorPicker.cancelButtonText"),
	QUICKCOLORPICKER_ORIGINALLABELTEXT("QuickColorPicker.originalLabelText"),
	QUICKCOLORPICKER_SELECTIONLABELTEXT("QuickColorPicker.selectionLabelText"),

	QUICKMENIPICKER_BACKGROUNDLEFT("QuickMenuPicker.backgroundLeft"),
	QUICKMENIPICKER_BACKGROUNDMID("QuickMenuPicker.backgroundMid"),
	QUICKMENIPICKER_BACKGROUNDRIGHT("QuickMenuPicker.backgroundRight"),

	/**
	 * Keys for QuickStrokePanel: the picker tooltip and the item text, which is formatted with the
	 * item's width as its only argument.
	 */
	QUICKSTROKEPANEL_STROKETIP("QuickStrokePanel.strokeTip"),
	QUICKSTROKEPANEL_STROKEITEMTEXT("QuickStrokePanel.strokeItemText");

	/**
	 * Key string for this constant; it stays null only when the no-argument constructor is used.
	 */
	private String propertyName;
	/**
	 * Leaves propertyName null so that propName falls back to the constant's own name.
	 */
	StringsProperties()
	{
	}
	StringsProperties(String propName)
	{
		this.propertyName = propName;
	}

	@Override
	public String propName()
	{
		// Returns the explicit key, or the enum name for a constant built without one.
		return (propertyName == null) ? name() : propertyName;
	}
}
