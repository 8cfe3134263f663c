/*
 * Callback told when a ScaledFontLabelView moves from one parent View to another.
 */
package com.dormelio.groupware.whiteboard.module.ui.swingsupport;

import javax.swing.text.View;

public interface ParentChangedListener {
    public void parentChanged(ScaledFontLabelView source, View oldValue, View newValue);
}
