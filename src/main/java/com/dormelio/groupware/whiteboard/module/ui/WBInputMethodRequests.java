/*
 * Answers input method queries for a component with fixed values: the text location is always a
 * 500x23 rectangle at the component's top-left corner in screen coordinates. Every query about
 * committed or selected text reports empty text.
 */
package com.dormelio.groupware.whiteboard.module.ui;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.TextHitInfo;
import java.awt.im.InputMethodRequests;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

import javax.swing.SwingUtilities;

public class WBInputMethodRequests implements InputMethodRequests {

    private Component comp;

    public WBInputMethodRequests(Component comp)
    {
        this.comp = comp;
    }

    public Rectangle getTextLocation(TextHitInfo offset)
    {
        Point point = new Point();
        // Converts the component's origin (0,0) to screen coordinates; the offset argument is
        // ignored.
        SwingUtilities.convertPointToScreen(point, comp);
        return new Rectangle(point.x, point.y, 500, 23);
    }

    public TextHitInfo getLocationOffset(int x, int y)
    {
        // Every point maps to the position after offset 0.
        return TextHitInfo.afterOffset( 0 );
    }

    public int getInsertPositionOffset()
    {
        return 0;
    }

    public AttributedCharacterIterator getCommittedText(int beginIndex,
            int endIndex, AttributedCharacterIterator.Attribute[] attributes)
    {
        AttributedString text = new AttributedString( "" );
        // The text is empty, so any range other than 0 to 0 makes getIterator throw
        // IllegalArgumentException.
        return text.getIterator( attributes, beginIndex, endIndex );
    }

    public int getCommittedTextLength()
    {
        return 0;
    }

    public AttributedCharacterIterator cancelLatestCommittedText(AttributedCharacterIterator.Attribute[] attributes)
    {
        AttributedString text = new AttributedString( "" );
        return text.getIterator( attributes );
    }

    public AttributedCharacterIterator getSelectedText(AttributedCharacterIterator.Attribute[] attributes)
    {
        AttributedString text = new AttributedString( "" );
        return text.getIterator( attributes );
    }


}
