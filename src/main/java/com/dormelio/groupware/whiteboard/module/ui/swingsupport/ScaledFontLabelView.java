/*
 * LabelView that reports each setParent call to its ParentChangedListener and, after re-reading
 * its attributes, asks its parent to redo layout.
 */
package com.dormelio.groupware.whiteboard.module.ui.swingsupport;

import javax.swing.text.Element;
import javax.swing.text.LabelView;
import javax.swing.text.View;

/**
 * This simple subclass of LabelView tells its listener when it is added or
 * removed.
 */
public class ScaledFontLabelView extends LabelView {

	private ParentChangedListener pcl;
	public ScaledFontLabelView(Element elem) {
		super(elem);
	}

	public void setParentChangedListener(ParentChangedListener pcl) {
		this.pcl = pcl;
	}

	public void setParent(View parent) {
		View prevParent = getParent();
		super.setParent(parent);
		// pcl must be set before any setParent call, or this throws NullPointerException.
		pcl.parentChanged(this, prevParent, parent);
	}

	public void setPropertiesFromAttributes() {
		super.setPropertiesFromAttributes();
		
		// Both width and height are flagged because a rescaled font changes both.
		if (getParent() != null)
			this.getParent().preferenceChanged(this, true, true);
	}
}
