/*
 * Renders a Percentage cell as localized status text colored by state: a negative value reads as
 * partial in red, exactly 100 as complete in dark green, and any other value as loading in orange,
 * each with the magnitude as its placeholder argument.
 */
package com.dormelio.groupware.transfer.module;

import com.dormelio.util.I18n;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * <p>Title: ServerCellRenderer</p>
 * <p>Description: Status renderer for transfer to or not to server columns</p>
 */
class ServerCellRenderer extends DefaultTableCellRenderer
{

    static Color warn = new Color(255, 102, 0);
    static Color ok = new Color(0, 102, 0);
    private I18n i18n = I18n.create(this);


    /** Override to display colored status based on Percentage value */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // The superclass call sets the text from value and applies the selection or table colors;
        // the branches below then replace the text and, for unselected rows only, the foreground.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        if (value != null)
        {
            // Any non-null value must be a Percentage, otherwise this cast throws
            // ClassCastException.
            int pct = ((Percentage) value).value;
            // The sign marks the partial state only, so -40 is shown as 40 in the partial text.
            Integer percent = new Integer(Math.abs(pct));

            if (pct < 0)                 // partial progress
            {
                if (!isSelected)
                {
                    setForeground(Color.red);
                }

                setText(i18n.getString(StringsProperties.TRANSFERBEAN_PARTIAL, new Object[] { percent }));
            }
            else if (pct == 100)         // operation complete
            {
                if (!isSelected)
                {
                    setForeground(ok);
                }

                setText(i18n.getString(StringsProperties.TRANSFERBEAN_COMPLETE, new Object[] { percent }));
            }
            else                        // operation pending
            {
                if (!isSelected)
                {
                    setForeground(warn);
                }

                setText(i18n.getString(StringsProperties.TRANSFERBEAN_LOADING, new Object[] { percent }));
            }
        }

        return this;
    }
}
