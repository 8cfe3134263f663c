/*
 * A CTree that sets a BorderLayout on itself at construction; a failure during that setup is
 * logged rather than thrown, so the constructor still returns a tree.
 */
package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.gui.swing.CTree;
import com.dormelio.util.log.LogSupport;

import java.awt.BorderLayout;

public class WhiteboardNavigator extends CTree
{
    BorderLayout borderLayout = new BorderLayout();
    /**
     * Construct an instance of this component.
     */
    public WhiteboardNavigator()
    {
        super();
        try
        {
            jbInit();
        }
        catch(Exception ex)
        {
            LogSupport.exception(this,"constructor", ex, true);
        }
    }

    private void jbInit() throws Exception
    {
        this.setLayout(borderLayout);
    }

}
