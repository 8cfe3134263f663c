/*
 * Presents a titled group of radio buttons for choosing where a new screen is placed relative to
 * the current one, each placement coded as a bit: 1 after, 2 at end, 4 before, plus
 * ActionUtilities.SUBTOPIC. Callers pass bit masks to enable or pre-select buttons and read back a
 * single relation value from getSelectedRelation. All four buttons share one ButtonGroup, so
 * selecting one clears the others. saveSettings and restoreSettings snapshot and reapply that
 * group selection.
 */
package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;

import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

public class ScreenRelationPanel extends JPanel
{
	private static I18n i18n = I18n.create(new Object(){});

	/**
	 * Fixes the search order for setButtonSelected: after, at end, before, subtopic.
	 */
	private static int[] buttonList = {
		1,
		2,
		4,
		ActionUtilities.SUBTOPIC
	};

	private TitledBorder	screenCreationBorder;
	private ButtonGroup	creationButtonGroup = new ButtonGroup();
	private JRadioButton createAfter = new JRadioButton();
	private JRadioButton createAtEnd = new JRadioButton();
    private JRadioButton createBefore = new JRadioButton();
    private JRadioButton createSubTopic = new JRadioButton();
    /**
     * Captured in jbInit before any button is selected, so it holds null until saveSettings is
     * called.
     */
    private ButtonModel savedButtonModel;
    /**
     * Read by jbInit, so the constructor must assign it before calling jbInit.
     */
    private boolean twoLine = false;

    private LinkedList listeners = new LinkedList();

    /**
     * Construct a new instance
     *
     * @param title The title for the border
     * @param def The default relation
     * @param twoLine If true use a two line layout; otherwise use a one line
     *   layout
     */
    public ScreenRelationPanel(String title, int def, boolean twoLine)
    {
        try
        {
        	this.twoLine = twoLine;
        	jbInit();
        	setTitle(title);
			setButtonSelected (def);
        }
        catch(Exception ex)
        {
        	LogSupport.exception(this, "constructor", ex, true);  //$NON-NLS-1$
        }
    }

    void jbInit() throws Exception
    {
    	if (twoLine)
    	{
    		// Two rows of two cells, with 6 pixels between columns and none between rows.
    		setLayout(new GridLayout(2, 2, 6, 0));
    	}
    	else
    	{
    		// A single row of four cells with the same 6-pixel column gap.
    		setLayout(new GridLayout(1, 4, 6, 0));
    	}

        screenCreationBorder = new TitledBorder("");
        // The titled border is kept in a field so setTitle can change its text later; the inner
        // empty border pads 10 pixels left, right and bottom.
        setBorder(BorderFactory.createCompoundBorder(screenCreationBorder,
        		BorderFactory.createEmptyBorder (0, 10, 10, 10)));
        createAfter.setText(i18n.getString(StringsProperties.SCREENRELATIONPANEL_AFTERCURRENT));
        createAtEnd.setText(i18n.getString(StringsProperties.SCREENRELATIONPANEL_ATEND));
        createBefore.setText(i18n.getString(StringsProperties.SCREENRELATIONPANEL_BEFORECURRENT));
        creationButtonGroup.add(createAfter);
        creationButtonGroup.add(createBefore);
        creationButtonGroup.add(createAtEnd);
        creationButtonGroup.add(createSubTopic);
        add(createAfter);
        add(createBefore);
        add(createAtEnd);
        savedButtonModel = creationButtonGroup.getSelection();
    }

    public int getSelectedRelation()
   	{
   		// Checked in the order after, at end, before; if none of those is selected, including when
   		// nothing is selected at all, SUBTOPIC is returned.
   		if (createAfter.isSelected())
			return 1;
		else if (createAtEnd.isSelected())
			return 2;
		else if (createBefore.isSelected())
			return 4;
		else
			return ActionUtilities.SUBTOPIC;
    }

	/**
	 * relation must be exactly one value (1, 2, 4 or 8), not a mask; a combined value such as 3
	 * reaches the default branch and changes nothing.
	 */
	public void setButtonText(String text, int relation)
	{
		JRadioButton button;

		// Get the right button to set
		switch (relation)
		{
			case 1:
				button = createAfter;
				break;
			case 2:
				button = createAtEnd;
				break;
			case 4:
				button = createBefore;
				break;
			case 8:
				button = createSubTopic;
				break;
			default:
				return;
		}

		// Set the text for the button
		button.setText(text);
	}

	/**
	 * def is a bit mask; the first requested and enabled button is selected, and -1 is returned.
	 * Example: def = 6, with after enabled, at end disabled and before enabled. At i=0, index 0 is
	 * recorded because after is enabled but not requested; i=1 keeps 0; i=2 selects before and
	 * returns -1. A non-negative result is an index into buttonList, not a relation value.
	 */
	public int setButtonSelected (int def)
	{
		// Select the first requested button that is enabled and return -1;
		// otherwise return the index in buttonList of the first fallback found,
		// or -1 if there is none
		int firstEnabledButton = -1;

		// Check the buttons in this order: after, at end, before, subtopic
		for (int i = 0; i < buttonList.length; i++)
		{
			switch (buttonList [i])
			{
				// This case tests isEnabled before the mask, so an enabled but unrequested after
				// button becomes the recorded index.
				case 1:
					if (createAfter.isEnabled ())
					{
						if ((def & buttonList [i]) != 0)
						{
							createAfter.setSelected (true);
							return -1;
						}
						else if (firstEnabledButton < 0)
						{
							firstEnabledButton = i;
						}
					}
					break;

				case 2:
					if ((def & buttonList [i]) != 0)
					{
						if (createAtEnd.isEnabled ())
						{
							createAtEnd.setSelected (true);
							return -1;
						}
						else if (firstEnabledButton < 0)
						{
							firstEnabledButton = i;
						}
					}
					break;

				case 4:
					if ((def & buttonList [i]) != 0)
					{
						if (createBefore.isEnabled ())
						{
							createBefore.setSelected (true);
							return -1;
						}
						else if (firstEnabledButton < 0)
						{
							firstEnabledButton = i;
						}
					}
					break;

				case 8:
					if ((def & buttonList [i]) != 0)
					{
						if (createSubTopic.isEnabled ())
						{
							createSubTopic.setSelected (true);
							return -1;
						}
						else if (firstEnabledButton < 0)
						{
							firstEnabledButton = i;
						}
					}
					break;
			}
		}

		return firstEnabledButton;
	}

	public void enableButtons(boolean enable, int relation)
   	{
   		// relation is a mask, so one call can change several buttons; for example, 6 sets the
   		// enabled state of both at end and before.
   		if ((relation & 1) != 0)
			createAfter.setEnabled(enable);

		if ((relation & 2) != 0)
			createAtEnd.setEnabled(enable);

		if ((relation & 4) != 0)
			createBefore.setEnabled(enable);

		if ((relation & ActionUtilities.SUBTOPIC) != 0)
			createSubTopic.setEnabled(false);
   	}

	/**
	 * createSubTopic does not receive the listener, so choosing it fires no event to listeners
	 * added here; removeActionListener covers the same three buttons.
	 */
	public void addActionListener (ActionListener listener)
	{
		// Add the listener to the buttons that have one
		createAfter.addActionListener (listener);
		createAtEnd.addActionListener (listener);
		createBefore.addActionListener (listener);
	}

	public void removeActionListener (ActionListener listener)
	{
		// Remove the listener from the buttons that have one
		createAfter.removeActionListener (listener);
		createAtEnd.removeActionListener (listener);
		createBefore.removeActionListener (listener);
	}

   	public void setTitle(String title)
   	{
   		screenCreationBorder.setTitle(title);
   	}

    public void saveSettings()
    {
    	// Stores the group's current ButtonModel, which restoreSettings reapplies.
    	savedButtonModel = creationButtonGroup.getSelection();
    }

    public void restoreSettings()
    {
    	creationButtonGroup.setSelected(savedButtonModel, true);
    }
}
