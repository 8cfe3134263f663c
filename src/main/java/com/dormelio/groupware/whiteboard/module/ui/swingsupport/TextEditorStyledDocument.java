/*
 * Styled document that caps the text at 10000 characters and replaces unknown font families with
 * Serif. insertString cuts text that would pass the cap and adds the dropped count to a running
 * total. Unless a warning is already pending, it schedules one on the Swing thread. That warning
 * reports the cap and the running total, then resets both the flag and the total.
 * superInsertString skips the cap but still applies the font check.
 */
package com.dormelio.groupware.whiteboard.module.ui.swingsupport;

import com.dormelio.gui.FontUtils;
import com.dormelio.gui.ModalDialog;
import com.dormelio.gui.textparser.TextParserStyledDocument;
import com.dormelio.util.I18n;
import com.dormelio.util.SwingRunnerSupport;

import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Extra functions to the DefaultStyledDocument to ensure that we stay within
 * the maximum text length, and that only available fonts are used.
 */
public class TextEditorStyledDocument
	extends TextParserStyledDocument {

    /** string resources */
    protected static final I18n I18N = I18n.create(TextEditorStyledDocument.class);

    /**
     * Characters dropped by the most recent over-limit insert.
     */
    int ignored = 0;
    boolean warningOverlimit = false;
    /**
     * Characters dropped across all inserts since the last warning dialog.
     */
    int commulativeIgnored = 0;
    public static final int PAUSE_FOR_MULTIPLE_PASTES_MILLISECONDS = 20;
    
	public TextEditorStyledDocument(boolean parseSmileys) {
		super(parseSmileys);
	}
	
    public void insertString(int offset, String text, AttributeSet attr)
        throws BadLocationException{
        // The limit applies to getRawText's length plus the new text. For example, 9990 existing
        // characters and a 25-character paste give availableSpace 10, so 15 characters are ignored
        // and only the first 10 are inserted.
        int rawTextLength = getRawText().length();
        if( ( rawTextLength + text.length() ) > 10000 ){
            int availableSpace = 10000 - rawTextLength;
            // Clamped at 0 when the document is already over the cap, so substring(0, 0) yields an
            // empty string instead of throwing.
            if( availableSpace < 0 )
                availableSpace = 0;

            ignored = text.length() - availableSpace;
            commulativeIgnored = commulativeIgnored + ignored;
            // truncate the new text to fit into available space.
            text = text.substring( 0, availableSpace );
            // Overflows that arrive while a warning is pending only add to commulativeIgnored, so
            // one dialog reports them together.
            if( !warningOverlimit ){
                warningOverlimit = true;
                SwingRunnerSupport.invokeLater( new Runnable(){
                    public void run(){
                        try{

                            // this sleep is here to pause the thread, in case of multiple
                            // pastes so that there will only be one warning
                            Thread.sleep( PAUSE_FOR_MULTIPLE_PASTES_MILLISECONDS );
                        }catch( InterruptedException e ){
                            e.printStackTrace();
                        }
                        ModalDialog.showMessageDialog( null,
                            I18N.getString( StringsProperties.DOC_CHARSOVERLIMIT,
                            new Object[]{  new Long( 10000L ),
                            new Integer( commulativeIgnored ) } ),
                            I18N.getString( StringsProperties.DOC_CHARSOVERLIMITTITLE ),
                            JOptionPane.WARNING_MESSAGE );
                        // Reset only after the modal dialog has been closed.
                        warningOverlimit = false;
                        commulativeIgnored = 0;
                    }
                } );
            }
        }
        // The insert still happens after truncation, with attributes checked by validateFont.
        super.insertString(offset, text, validateFont(attr));
    }
        /** overridden for test only ... don't trap on overlimit problem. */
    public void superInsertString(int offset, String text, AttributeSet attr)
    throws BadLocationException{
      super.superInsertString(offset, text, validateFont(attr));
    }
    private AttributeSet validateFont(AttributeSet attr){
        // tackle localisation font as well.
        String fontName = StyleConstants.getFontFamily(attr);
        // The family is looked up among FontUtils.getFontNames. A missing family is set to Serif
        // on the copy, so the caller's AttributeSet stays untouched.
        List availableFonts = Arrays.asList( FontUtils.getFontNames());
        MutableAttributeSet mAttr = new SimpleAttributeSet();
        mAttr.addAttributes( attr );
        if( !availableFonts.contains( fontName ) )
            StyleConstants.setFontFamily(mAttr, "Serif");
        return mAttr;
    }

    protected int getSmileySpacePadding( String smileyPattern ){
        // Padding is one less than the pattern length, for example 1 for a two-character pattern.
        return smileyPattern.length() - 1;
    }
}
