/*
 * ViewFactory for styled text that builds the standard Swing view for each element name. For
 * content elements it builds a ScaledFontLabelView wired to one shared listener. That listener
 * keeps the views list in step with the view tree: a view is added when it first gets a parent and
 * removed when its parent is cleared. updateViews walks this list and makes each view reload its
 * attributes, which makes the view ask its parent for a new layout.
 */
package com.dormelio.groupware.whiteboard.module.ui.swingsupport;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BoxView;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.IconView;
import javax.swing.text.LabelView;
import javax.swing.text.ParagraphView;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * A view factory that creates the usual styled text views, except that it
 * creates a ScaledFontLabelView instead of a LabelView for content elements
 * and keeps track of those views so they can be updated.
 */
public class ScaledFontViewFactory implements ViewFactory {

    private ArrayList views = new ArrayList();
    private ParentChangedListener pcl = new ParentChangedListener() {
        public void parentChanged(ScaledFontLabelView source, View oldValue,
            View newValue) {
            // Removal is tested first, so moving from one non-null parent to another changes
            // nothing. For example, null to P adds the view, P to Q keeps it, and Q to null
            // removes it.
            if (newValue == null) {
                views.remove(source);
            } else if (oldValue == null) {
                views.add(source);
            }
        }
    };

    public View create(Element elem) {
        String kind = elem.getName();

        if (AbstractDocument.ContentElementName.equals(kind)) {
            ScaledFontLabelView view = new ScaledFontLabelView(elem);
            view.setParentChangedListener(pcl);
            return view;
        } else if (AbstractDocument.ParagraphElementName.equals(kind)) {
            return new ParagraphView(elem);
        } else if (AbstractDocument.SectionElementName.equals(kind)) {
            return new BoxView(elem, View.Y_AXIS);
        } else if (StyleConstants.ComponentElementName.equals(kind)) {
            return new ComponentView(elem);
        } else if (StyleConstants.IconElementName.equals(kind)) {
            return new IconView(elem);
        }

        // default to text display
        return new LabelView(elem);
    }

    public void updateViews() {
        Iterator iter = views.iterator();
        while (iter.hasNext()) {
            ScaledFontLabelView view = (ScaledFontLabelView) iter.next();
            try {
                // An exception from one view is printed and skipped, so the remaining views still
                // refresh.
                view.setPropertiesFromAttributes();
            }catch(Exception ignore) {
				ignore.printStackTrace();
			}
        }
    }
}
