package com.dormelio.gui.swing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JToggleButton;

/**
 * Provides the capability to deselect all toggle buttons in the button group.
 */
public class CButtonGroup extends ButtonGroup
{
    /**
     * The hidden button and its model stand for "nothing selected".
     */
    private final JToggleButton noneSelectedButton;
    private final ButtonModel noneSelectedModel;


    /** Creates a new CButtonGroup instance. */
    public CButtonGroup()
    {
        noneSelectedButton = new JToggleButton();
        noneSelectedModel = noneSelectedButton.getModel();

        noneSelectedButton.setVisible(false);
        // Once a button is selected, ButtonGroup always keeps one selected. Selecting this hidden
        // member is what lets clearSelection() deselect all the visible ones.
        add(noneSelectedButton);
    }


    /** Clears the current selection for this ButtonGroup. */
    public void clearSelection()
    {
        super.setSelected(noneSelectedModel, true);
    }


    /**
     * Returns the number of buttons in the group.
     *
     * @return the button count, a non-negative value
     */
    public int getButtonCount()
    {
        // Subtracts the hidden button, so a group with no visible buttons reports 0.
        return super.getButtonCount() - 1;
    }


    /**
     * Returns an Enumeration of the buttons in the group.
     *
     * @return an Enumeration of the buttons
     */
    public Enumeration<AbstractButton> getElements()
    {
        ArrayList<AbstractButton> list =
                new ArrayList<AbstractButton>(getButtonCount());

        Enumeration<AbstractButton> e = super.getElements();
        while ( e.hasMoreElements() )
        {
            AbstractButton b = e.nextElement();
            // The hidden button is left out, so callers only ever see buttons they added.
            if ( b != noneSelectedButton )
            {
                list.add(b);
            }
        }
        return Collections.enumeration(list);
    }

    /**
     * Returns the model of the selected button.
     *
     * @return the selected button model
     */
    public ButtonModel getSelection()
    {
        ButtonModel model = super.getSelection();
        if ( model == noneSelectedModel )
        {
            // A selected hidden model is reported as null, the same as no selection.
            return null;
        }
        return model;
    }


    /**
     * Returns true if the button is selected.
     *
     * @param m the model of the button to check
     *
     * @return true if the button is selected, otherwise false
     */
    public boolean isSelected(ButtonModel m)
    {
        if ( m == noneSelectedModel )
        {
            return false;
        }
        return super.isSelected(m);
    }


    public void remove(AbstractButton b)
    {
        // Removing the hidden button would make clearSelection() select a model outside the group.
        if(b == noneSelectedButton)
        {
            throw new IllegalArgumentException(
                "Cannot remove none selected button");
        }
        super.remove(b);
    }
}
