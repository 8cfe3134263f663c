/*
 * Renders screen tree rows with a per-screen icon and a font that marks root screens by kind, and
 * shows the row disabled unless its screen is visible. The icon field is shared state: each render
 * sets it from the row's screen, and every icon getter returns it, so the superclass picks up that
 * icon for the row. The preferred height gets an extra bottom gap.
 */
package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.DisplayNode;
import com.dormelio.groupware.whiteboard.dataModel.ObjectUID;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

public class ScreenCellRenderer extends DefaultTreeCellRenderer
{
    private WhiteboardContext context;
    /**
     * Overwritten with each screen rendered and never cleared.
     */
    private ScreenModel screen = null;
    /**
     * Keeps the icon of the last screen rendered; a row without a screen peer reuses it.
     */
    protected Icon icon = ScreenModel.getStaticIcon();
    /**
     * Extra pixels added to the preferred height; changed through setCellGap.
     */
    private int bottomGap = 8;
    private int depth = 0;
    private Font defaultFont = UIManager.getFont("Tree.font");
    private Font clientRootFont;
    private Font serverRootFont;
    private Font privateRootFont;

    public ScreenCellRenderer(WhiteboardContext context)
    {
        super();
        this.context = context;
        defaultFont.getName();
        defaultFont.getSize();
        // Bold marks client roots, bold italic the server root and italic private roots, all in
        // the tree font's family and size.
        clientRootFont = new Font(defaultFont.getName(), Font.BOLD, defaultFont.getSize());
        serverRootFont = new Font(defaultFont.getName(), Font.BOLD | Font.ITALIC, defaultFont.getSize());
        privateRootFont = new Font(defaultFont.getName(), Font.ITALIC, defaultFont.getSize());
    }

    public Dimension getPreferredSize()
    {
        Dimension prefferedSize = super.getPreferredSize();
        // A row whose natural height is 18 is reported as 18 + 8 = 26 with the default gap.
        return new Dimension(prefferedSize.width, prefferedSize.height + bottomGap);
    }

    public Component getTreeCellRendererComponent(JTree tree,
        Object value, boolean selected, boolean expanded,
        boolean leaf, int row, boolean hasFocus)
    {
        // Defaults apply to anything that is not a DisplayNode with a ScreenModel peer in a
        // visible tree, so such rows render disabled in the tree font.
        boolean enabled = false;
        Font font = defaultFont;

        if (value instanceof DisplayNode && tree.isVisible())
        {
            DisplayNode dNode = (DisplayNode) value;
            Object peer = dNode.whiteboardPeer();

            if (peer instanceof ScreenModel)
            {
                screen = (ScreenModel) peer;
                enabled = screen.isVisible();

                //
                // Determine the proper font.
                //
                if (screen instanceof ScreenRoot)
                {
                    if (((ScreenRoot) screen).isPrivate())
                        font = privateRootFont;
                    else
                    {
                        // A client id of 1 decoded from the object id selects the server font; any
                        // other id selects the client font.
                        if (ObjectUID.decodeClientId(screen.getObjectID()) == 1)
                            font = serverRootFont;
                        else
                            font = clientRootFont;
                    }
                }

                // Screens without their own icon fall back to the shared static screen icon.
                icon = (screen.getIcon() == null) ? ScreenModel.getStaticIcon() : screen.getIcon();
            }
        }

        // The icon must be set before this call because the superclass takes its icon from the
        // getters below; font and enabled are set after it so they take precedence over its
        // settings.
        JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        label.setFont(font);
        label.setEnabled(enabled);

        return label;
    }

    public Icon getIcon()
    {
        return icon;
    }

    public Icon getLeafIcon()
    {
        return icon;
    }

    public Icon getOpenIcon()
    {
        return icon;
    }

    public Icon getClosedIcon()
    {
        return icon;
    }

    @Override
    public Icon getDefaultLeafIcon()
    {
        return icon;
    }

    @Override
    public Icon getDefaultOpenIcon()
    {
        return icon;
    }

    @Override
    public Icon getDefaultClosedIcon()
    {
        return icon;
    }

    /**
     * Disabled rows show the same icon as enabled ones.
     */
    public Icon getDisabledIcon()
    {
        return icon;
    }

    /**
     * Takes effect on the next getPreferredSize call.
     */
    public void setCellGap(int bottomGap)
    {
        this.bottomGap = bottomGap;
    }
}
