package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.acl.ACLTerm;
import com.dormelio.groupware.whiteboard.dataModel.ACLChangeListener;
import com.dormelio.groupware.whiteboard.dataModel.DisplayNode;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.module.ui.ScreenSizePanel;
import com.dormelio.groupware.whiteboard.module.ui.ScreenSizePanelListener;
import com.dormelio.gui.ModalDialog;
import com.dormelio.gui.swing.CTable;
import com.dormelio.util.I18n;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;

/**
 * Presents a list of the screens selected and provides for changing the screen's parameters.
 * These parameters include the name and size of the screen.  No attempt has been made
 * to constrain the size of the screen name to not exceed the width of the viewport.
 * Screens, and there parameters are only modifiable by the creator of the screen.
 * 
 */
public class ScreenPropertiesPanel extends JPanel
    implements ACLChangeListener, ScreenSizePanelListener
{
    /**
     * Column indexes are model indexes. The number column is pinned to 50 pixels by its min,
     * preferred and max widths.
     */
    final static int NUMBER_COLUMN = 0;
    final static int NUMBER_COLUMN_WIDTH = 50;

    final static int NAME_COLUMN = 1;

    final static int TOTAL_COLUMNS = 2;

    /** I18n support for this class. */
    I18n i18n = I18n.create(this);

    ScreenSizePanel screenSizePanel;
    JPanel centerPanel = new JPanel(new BorderLayout());

    TitledBorder centerBorder;
    /**
     * Starts empty so the table model reports zero rows before populateScreens runs.
     */
    String[] screenNames = new String[0];
    ScreenModel[] screens = null;
    Dimension[] screenSizes;
    String numberColumnHeaderText;
    String nameColumnHeaderText;
    int screenWidth;
    int screenHeight;
    boolean sizeAcquired = false;
    boolean commonWidth = true;
    boolean commonHeight = true;
    JTable screenNameTable = new CTable();
    ScreenNameTableModel tableModel = new ScreenNameTableModel();
    JScrollPane scrollPane;
    ScreenPropertiesPanelListener listener;
    WhiteboardContext context;

    /**
     * Creates a new screen properties panel.
     * 
     * @param context WhiteboardContext
     * @param listener ScreenPropertiesPanelListener
     */
    public ScreenPropertiesPanel(WhiteboardContext context, ScreenPropertiesPanelListener listener)
    {
        this.context = context;
        this.listener = listener;
        setLayout(new BorderLayout(0, 6));

        // Screen size limited to 4200x4200.
        screenSizePanel = new ScreenSizePanel(context, this, 4200, 4200);

        centerBorder = new TitledBorder(i18n
            .getString(StringsProperties.SCREENPROPERTIESPANEL_NAMEPANELTITLE));
        centerPanel.setBorder(BorderFactory.createCompoundBorder(centerBorder, BorderFactory
            .createEmptyBorder(0, 10, 10, 10)));
        numberColumnHeaderText = i18n
            .getString(StringsProperties.SCREENPROPERTIESPANEL_NUMBERCOLUMHEADERTEXT);
        nameColumnHeaderText = i18n
            .getString(StringsProperties.SCREENPROPERTIESPANEL_NAMECOLUMNHEADERTEXT);
        scrollPane = new JScrollPane(screenNameTable, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.getViewport().setBackground(screenNameTable.getBackground());
        // Presses in the empty viewport below the rows move focus to the table, and releases there
        // clear the row selection.
        scrollPane.getViewport().addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent evt)
            {
                screenNameTable.requestFocus();
            }

            public void mouseReleased(MouseEvent evt)
            {
                screenNameTable.clearSelection();
            }
        });
        centerPanel.add(scrollPane, BorderLayout.CENTER);

        add(screenSizePanel, BorderLayout.NORTH);
        add(centerPanel, BorderLayout.CENTER);

        screenNameTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        screenNameTable.setModel(tableModel);
        // Columns are built from the model here. populateScreens later finds them by header text,
        // so those strings must equal what getColumnName returns.
        screenNameTable.createDefaultColumnsFromModel();
        screenNameTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        screenNameTable.setIntercellSpacing(new Dimension(0, 1));
        screenNameTable.setShowHorizontalLines(false);
        screenNameTable.setShowVerticalLines(false);

        TableColumn col = screenNameTable.getColumnModel().getColumn(NUMBER_COLUMN);
        col.setMinWidth(NUMBER_COLUMN_WIDTH);
        col.setPreferredWidth(NUMBER_COLUMN_WIDTH);
        col.setMaxWidth(NUMBER_COLUMN_WIDTH);
        screenNameTable.getTableHeader().setReorderingAllowed(false);
        screenNameTable.getTableHeader().setResizingAllowed(false);
        screenNameTable.addMouseListener(new MouseAdapter()
        {
            public void mouseReleased(MouseEvent evt)
            {
                // A release anywhere in the name column counts as a change, even without an edit.
                // The dialog may then enable Apply if the size is valid.
                if (screenNameTable.columnAtPoint(evt.getPoint()) == NAME_COLUMN)
                {
                    // A click in the name column is reported as a change.
                    onScreenSizePanelChange();
                }
            }
        });
    }

    /**
     * Set the screen to be manipulated by this panel.
     * 
     * @param paths the paths of the selected screens
     */
    public void populateScreens(TreePath[] paths)
    {
        // Clear old listener...
        if (screens != null)
        {
            // Listeners from an earlier call are removed before the new screens are registered.
            // This matters because Apply repopulates the same panel.
            for (int i = 0; i < screens.length; i++)
            {
                screens[i].removeACLChangeListener(this);
            }
        }

        // Acquire new screens.
        screens = new ScreenModel[paths.length];
        // paths must not be null. Each last path component must be a DisplayNode whose
        // whiteboardPeer is a ScreenModel, or the casts throw.
        for (int i = 0; i < screens.length; i++)
        {
            screens[i] = (ScreenModel) ((DisplayNode) paths[i].getLastPathComponent())
                .whiteboardPeer();
            screens[i].addACLChangeListener(this);
        }

        screenNames = new String[screens.length];
        screenSizes = new Dimension[screens.length];

        // Table edits change only screenNames; the screens see new names only when updateScreens
        // runs.
        for (int i = 0; i < screens.length; i++)
        {
            screenNames[i] = screens[i].getScreenName();
            screenSizes[i] = screens[i].getScreenSize();
        }
        tableModel.fireTableDataChanged();
        screenSizePanel.populateScreenSize(screenSizes);

        // The viewport asks for 250 pixels of width and room for the header plus four rows. For
        // example, a 20 pixel header and 16 pixel rows give 20 + 4 * 16 = 84.
        int desiredWidth = 250;
        int desiredHeight = screenNameTable.getTableHeader().getHeight()
            + (4 * screenNameTable.getRowHeight());

        Dimension tableSize = new Dimension(desiredWidth, desiredHeight);
        screenNameTable.setPreferredScrollableViewportSize(tableSize);

        // One renderer serves both columns; it resets alignment and color on every call.
        IconRenderer renderer = new IconRenderer();
        TableColumn nameColumn = screenNameTable.getColumn(nameColumnHeaderText);
        nameColumn.setCellRenderer(renderer);

        TableColumn numberColumn = screenNameTable.getColumn(numberColumnHeaderText);
        numberColumn.setCellRenderer(renderer);

        // Access is re-evaluated because the set of screens has just changed.
        evaluateScreensAccess();
    }

    /**
     * Let's assume that the spinner stays in the valid state if it is the one reporting it
     * was valid.
     * 
     * @return boolean
     */
    public boolean isSizeValid()
    {
        return screenSizePanel.isSizeValid();
    }
    
    /**
     * Checks whether everything is editable or not
     */
    private void evaluateScreensAccess()
    {
        // A single modifiable screen enables editing
        boolean canModify = false;
        // One screen with canCreate enables editing for all of them. An empty selection leaves
        // both controls disabled.
        for (int i = 0; i < screens.length; i++) {
            canModify |= screens[i].canCreate();
        }
        
        screenSizePanel.setEnabled(canModify);
        screenNameTable.setEnabled(canModify);
    }

    /**
     * Tracks the acl changing on our object so that we can know if we are still open.
     */
    public void setVisible(boolean visible)
    {
        // Showing the panel adds listeners to the current screens and hiding removes them.
        // populateScreens has already added one on each screen.
        if (screens != null)
        {
            for (int i = 0; i < screens.length; i++)
            {
                if (visible) {
                    screens[i].addACLChangeListener(this);
                } else {
                    screens[i].removeACLChangeListener(this);
                }
            }
        }
        super.setVisible(visible);
    }

    /**
     * The user has made an adjustment to the screen size.
     */
    public void onScreenSizePanelChange()
    {
        listener.onScreenPropertiesPanel();
    }

    /***************** API for ACL Changes **********************/
    
    public void onACLChange(ACLTerm term)
    {
        // Only the "accessible" term forces a repaint, because cell colors follow isCellEditable,
        // which checks isAccessible. Every term re-evaluates access.
        if (term.getName().equals("accessible")){
            screenNameTable.repaint();
        }
        evaluateScreensAccess();
    }

    /* ************************************************************************************
     * Methods for JTable Customization
     *************************************************************************************/

    private int widestCellInColumn(JTable table, TableColumn column)
    {
        int columnIndex = column.getModelIndex();
        int width = 0, maxWidth = 0;
        for (int rowIndex = 0; rowIndex < table.getRowCount(); rowIndex++)
        {
            TableCellRenderer renderer = table.getCellRenderer(rowIndex, columnIndex);
            if (renderer != null)
            {
                Component comp = renderer.getTableCellRendererComponent(table, table.getValueAt(
                    rowIndex, columnIndex), false, false, rowIndex, columnIndex);
                width = comp.getPreferredSize().width;
            }
            else
            {
                width = 0;
            }
            maxWidth = Math.max(maxWidth, width);
        }
        return maxWidth;
    }
    /**
     * Per cell adjustmets for the table.
     */
    class IconRenderer extends DefaultTableCellRenderer
    {
        public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
        {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            if (column == NUMBER_COLUMN)
            {
                setHorizontalAlignment(SwingConstants.CENTER);
            }
            else
            {
                setHorizontalAlignment(SwingConstants.LEFT);
            }

            // Editable names are drawn black and read-only ones blue.
            if (table.isCellEditable(row, column))
            {
                setForeground(Color.black);
            }
            else
            {
                setForeground(Color.blue);
            }

            // A null value renders as empty text.
            setText(value != null ? value.toString() : "");
            return this;
        }
    }

    /**
     * Apply changes to the screens, if any.
     * @return boolean Always true.
     */
    public boolean updateScreens()
    {
        Dimension size = null;
        // An in-progress cell edit is committed first, so the typed name reaches screenNames
        // before the comparison below.
        if (screenNameTable.isEditing())
        {
            TableCellEditor cellEditor = screenNameTable.getCellEditor();
            cellEditor.stopCellEditing();
        }
        for (int i = 0; i < screens.length; i++)
        {
            // Screens without an object ID, not editable, or without canCreate are skipped without
            // notice.
            if (screens[i].getObjectID() != null && screens[i].isEditable() && 
                screens[i].canCreate())
            {
                // Change the name?
                if (!screenNames[i].equals(screens[i].getScreenName()))
                {
                    screens[i].setScreenNameFromUi(screenNames[i]);
                }
            
                // Change the screen size?
                size = screenSizePanel.getSize(screens[i].getScreenSize());
                if (size != null)
                { // Valid size?
                    screens[i].setScreenSize(size);
                }
            }
        }
        return true;
    }

    /**
     * The actual table model used in this panel.
     */
    class ScreenNameTableModel extends AbstractTableModel
    {
        /**
         * Returns the total number of rows.
         * 
         * @return the number of rows
         */
        public int getRowCount()
        {
            // The row count follows screenNames, so it is zero until populateScreens runs.
            return screenNames.length;
        }

        /**
         * Returns the number of columns.
         * 
         * @return the number of columns
         */
        public int getColumnCount()
        {
            return TOTAL_COLUMNS;
        }

        /**
         * Returns the value for a cell.
         * 
         * @param row the row
         * @param column the column
         * @return the item value
         */
        public Object getValueAt(int row, int column)
        {
            // Any failure, such as a row past the end after a repopulate, yields null, which the
            // renderer shows as empty text.
            try
            {
                switch (column)
                {
                    case NUMBER_COLUMN:
                        // Rows are numbered from 1 for display.
                        return new Integer(row + 1);
                    case NAME_COLUMN:
                        return screenNames[row];
                    default:
                        return null;
                }
            }
            catch (Exception ex)
            {
                return null;
            }
        }

        /**
         * Sets the value for a cell.
         * 
         * @param value the value
         * @param row the row
         * @param column the column
         */
        public void setValueAt(Object value, int row, int column)
        {
            if (column == NAME_COLUMN && value instanceof String)
            {
                // An empty name is refused with an error dialog and the old name is kept.
                // Whitespace-only names are accepted.
                if (((String) value).length() <= 0)
                {
                    ModalDialog.showMessageDialog(scrollPane, i18n
                        .getString(StringsProperties.SCREENPROPERTIESPANEL_EMPTYNAME), i18n
                        .getString(StringsProperties.SCREENPROPERTIESPANEL_EMPTYNAMETITLE),
                        JOptionPane.ERROR_MESSAGE);
                    return;
                }
                screenNames[row] = (String)value;
                // Each accepted name notifies the dialog, which may then enable Apply.
                listener.onScreenPropertiesPanel();
            }
        }

        /**
         * Returns the name for a column.
         * 
         * @param column the column
         * @return the name of the column
         */
        public String getColumnName(int column)
        {
            switch (column)
            {
                case NUMBER_COLUMN:
                    return numberColumnHeaderText;
                case NAME_COLUMN:
                    return nameColumnHeaderText;
                default:
                    return "unknown";
            }
        }

        /**
         * Returns the class for a column.
         * 
         * @param column the column
         * @return the class of the column
         */
        public Class getColumnClass(int column)
        {
            switch (column)
            {
                case NUMBER_COLUMN:
                    return Integer.class;
                case NAME_COLUMN:
                    return String.class;
                default:
                    return Object.class;
            }
        }

        /**
         * Determines if a cell can be edited. Only the name column is editable.
         * 
         * @param row the row
         * @param column the column
         */
        public boolean isCellEditable(int row, int column)
        {
            // A name is editable only if the screen has an object ID, is editable, is accessible
            // and allows canCreate.
            if (column == NAME_COLUMN && screens[row].getObjectID() != null) {
                return screens[row].isEditable() && screens[row].isAccessible() &&
                    screens[row].canCreate();
            }
            return false;
        }
    }
}
