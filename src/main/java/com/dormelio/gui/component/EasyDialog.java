package com.dormelio.gui.component;

import com.dormelio.extra.ExTRA;
import com.dormelio.gui.swing.CDialog;
import com.dormelio.platform.Platform;
import com.dormelio.util.I18n;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * EasyDialog class, for simple dialogs.
 * <p>
 * The dialog consists of a content area in the center and a bottom panel. The
 * bottom panel holds passive components on its left side and the dismiss
 * buttons (action, alternate action and cancel) on its right side. Insets
 * separate the contents from the dialog edges, and the panel gap separates the
 * contents from the bottom panel.
 */
public class EasyDialog extends CDialog
{
	/**
	 * ID code for a cancel button.
	 */
	public static final int CANCEL = 0;
	/**
	 * ID code for an "O.K." button.
	 */
	public static final int OK = 1;
	/**
	 * ID code for a "Yes" button.
	 */
	public static final int YES = 2;
	/**
	 * ID code for a "No" button.
	 */
	public static final int NO = 3;
	/**
	 * ID code for a "Done" button.
	 */
	public static final int DONE = 4;

	private static final int MIN_BUTTON_WIDTH = 65;

	private I18n i18n = I18n.create(this);

	// Pieces of the dialog.
	private JPanel contentPanel;
	private JPanel bottomPanel;
	private JPanel passivePanel;
	private JPanel dismissPanel;

	// HIG spacing parameters
	private BorderLayout dialogLayout;
	private int componentSpace; // horizontal pixel inset of buttons
	private Insets insets;

	// Miscellaneous state
	private Component owner; // used for initial positioning

	// Buttons
	private JButton actionButton;
	private JButton cancelButton;
	private ArrayList alternateActionButtons = new ArrayList();
	private ArrayList passiveComponents = new ArrayList();
	private JButton defaultButton;

	// Initial focus to be defined once window appears
	private Component initialFocusComponent;
	private boolean canceled = false;

	// catch cancel operations
	private ActionListener cancelButtonListener = new ActionListener()
	{
		// A modal dialog only records the cancel here; a non-modal one is also closed.
		public void actionPerformed(ActionEvent e)
		{
			canceled = true;

			if (!isModal())
			{
				performDefaultCloseOperation();
			}
		}
	};

	private PropertyChangeListener buttonTextListener = new PropertyChangeListener()
	{
		public void propertyChange(PropertyChangeEvent e)
		{
			// A button is re-measured whenever its label changes, so a new label is never cut off
			// or left below the minimum width.
			if (e.getPropertyName().equals("text"))
			{
				Object src = e.getSource();

				if (src instanceof JButton)
				{
					normalizeButtonWidth((JButton) src);
				}
			}
		}
	};

	// figure out what's been done and what's pending
	private boolean initialShowDone = false;
	private boolean initialFocusSet = false;
	private boolean placedManually = false;
	private boolean sizedManually = false;

	/**
	 * Create a new easy dialog box. This is a modal dialog.
	 * 
	 * @param owner
	 *            the UI element that "owns" this dialog. The dialog will be
	 *            transient to this element's containing frame
	 * @param title
	 *            title for the dialog frame
	 */
	public EasyDialog(Component owner, String title)
	{
		this(owner, title, true);
	}

	/**
	 * Create a new easy dialog box.
	 * 
	 * @param owner
	 *            the UI element that "owns" this dialog. The dialog will be
	 *            transient to this element's containing frame
	 * @param title
	 *            title for the dialog frame
	 * @param modal
	 *            whether or not the dialog is modal
	 */
	public EasyDialog(Component owner, String title, boolean modal)
	{
		// JOptionPane picks the frame containing owner, or its shared root frame when owner is
		// null or not inside a frame.
		super(getParentFrame(owner), title, modal);
		this.owner = owner;

		setResizable(false);

		JPanel c = (JPanel) getContentPane();
		dialogLayout = new BorderLayout(0, 0);
		c.setLayout(dialogLayout);

		contentPanel = new JPanel(new BorderLayout(0, 0));
		c.add(contentPanel, BorderLayout.CENTER);

		bottomPanel = new JPanel(new BorderLayout(0, 0));
		c.add(bottomPanel, BorderLayout.SOUTH);

		passivePanel = new JPanel(new GridBagLayout());
		bottomPanel.add(passivePanel, BorderLayout.WEST);

		dismissPanel = new JPanel(new GridBagLayout());
		bottomPanel.add(dismissPanel, BorderLayout.EAST);

		int laf = Platform.getLAF();
		setInsets(getStandardInsets(laf));
		setPanelGap(getStandardPanelGap(laf));
		setComponentSpace(getStandardComponentSpace(laf));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		addWindowListener(new java.awt.event.WindowAdapter()
		{
			public void windowActivated(WindowEvent e)
			{
				// Focus is requested once per show; show() clears the flag so every reappearance
				// asks again.
				if (!initialFocusSet && initialFocusComponent != null)
				{
					initialFocusSet = true;
					initialFocusComponent.requestFocus();
				}
			}

			public void windowClosing(java.awt.event.WindowEvent e)
			{
				canceled = true;
			}
		});

		// support escape key
		AbstractAction escAction = new AbstractAction("cancel-dialog")
		{
			// Escape clicks the cancel button when there is one, so its listeners run exactly as
			// for a mouse click. Otherwise the default close operation applies.
			public void actionPerformed(ActionEvent e)
			{
				canceled = true;

				if (cancelButton != null)
				{
					cancelButton.doClick();
				}
				else
				{
					performDefaultCloseOperation();
				}
			}
		};

		setEscapeAction(escAction);
	}

	/**
	 * Set the Escape key action for this dialog. Overrides default handling of
	 * cancel button (cancel-dialog) action.
	 * 
	 * @param escAction
	 *            the escape key action
	 */
	public void setEscapeAction(Action escAction)
	{
		KeyStroke escKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// The action's NAME must be a String. It is the action-map key, so a later action with the
		// same name replaces this one.
		String name = (String) escAction.getValue(javax.swing.Action.NAME);
		InputMap imap = getRootPane().getInputMap(
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		ActionMap amap = getRootPane().getActionMap();
		imap.put(escKey, name);
		amap.put(name, escAction);
	}

	/**
	 * Changes the inset space between the edge of the dialog box and its
	 * contents.
	 * 
	 * @param insets
	 *            Insets object giving the inset distance from each edge of the
	 *            dialog
	 */
	public void setInsets(Insets insets)
	{
		this.insets = insets;
	}

	private void assignInsets()
	{
		int right = 0;
		int bottom = 0;
		int left = 0;
		int top = 0;

		if (insets != null)
		{
			top = insets.top;
			left = insets.left;
			bottom = insets.bottom;
			right = insets.right;
		}

		if (bottomPanel.isVisible())
		{
			// The content has no bottom border here; the layout's vertical gap separates it from
			// the buttons.
			contentPanel.setBorder(BorderFactory.createEmptyBorder(top, left, 0,
					right));

			if (insets != null)
			{
				bottomPanel.setBorder(BorderFactory.createEmptyBorder(0, left,
						bottom, right));
			}
			else
			{
				// With no insets set, the panel gap doubles as the bottom panel's side and bottom
				// margin.
				int gap = dialogLayout.getVgap();
				bottomPanel.setBorder(BorderFactory.createEmptyBorder(0, gap,
						gap, gap));
			}
		}
		else
		{
			contentPanel.setBorder(BorderFactory.createEmptyBorder(top, left,
					bottom, right));
		}
	}

	/**
	 * Get the standard inset for the current look-and-feel. This will be the
	 * inset value the dialog is constructed with, unless it's explicitly set
	 * later.
	 * 
	 * @return the standard dialog inset
	 */
	public static Insets getStandardInsets()
	{
		return getStandardInsets(Platform.getLAF());
	}

	/**
	 * Get the standard inset for a given look-and-feel. This will be the inset
	 * value the dialog is constructed with, unless it's explicitly set later.
	 * 
	 * @param laf
	 *            look-and-feel code (from Platform class)
	 * @return the standard dialog inset
	 */
	protected static Insets getStandardInsets(int laf)
	{
		// Insets are top, left, bottom, right. Codes other than 502 and 503 get 12 pixels all
		// round.
		switch (laf)
		{
			case 502:
				return new Insets(14, 20, 20, 20);

			case 503:
				return new Insets(14, 14, 14, 14);

			default:
				return new Insets(12, 12, 12, 12);
		}
	}

	/**
	 * Changes the vertical pixel space that separates the contents from the
	 * buttons.
	 * 
	 * @param space
	 *            the number of vertical pixel space separating the dialog
	 *            contents and the dialog buttons
	 */
	public void setPanelGap(int space)
	{
		dialogLayout.setVgap(space);
	}

	/**
	 * Get the standard panel gap for the current look-and-feel.
	 * 
	 * @return the panel gap for the current look and feel
	 */
	public static int getStandardPanelGap()
	{
		return getStandardPanelGap(Platform.getLAF());
	}

	/**
	 * Get the standard panel gap for a specific look-and-feel.
	 * 
	 * @param laf
	 *            look-and-feel code (from Platform class)
	 * @return the panel gap for the specific look and feel
	 */
	protected static int getStandardPanelGap(int laf)
	{
		switch (laf)
		{
			case 502:
				return 10;

			case 503:
				return 14;

			default:
				return 17;
		}
	}

	/**
	 * Changes the horizontal pixel space between components in the bottom panel.
	 * 
	 * @param space
	 *            the number of horizontal pixel space between components along
	 *            the bottom of the dialog
	 */
	public void setComponentSpace(int space)
	{
		componentSpace = space;
	}

	/**
	 * Get the standard component space for the current look-and-feel.
	 * 
	 * @return the component space for the current look and feel
	 */
	public static int getStandardComponentSpace()
	{
		return getStandardComponentSpace(Platform.getLAF());
	};

	/**
	 * Get the standard component space for a specific look-and-feel.
	 * 
	 * @param laf
	 *            look-and-feel code (from Platform class)
	 * @return the component space for the specific look and feel
	 */
	protected static int getStandardComponentSpace(int laf)
	{
		// The same spacing is used for every look-and-feel code.
		return 6;
	};

	/**
	 * Called by the application to position the dialog on screen
	 */
	public void setBounds(int x, int y, int width, int height)
	{
		// Before the first show, any size or location change the caller makes is recorded, so
		// show() will neither pack nor recentre over it. After that, changes pass through
		// unrecorded.
		if (!initialShowDone)
		{
			Point pt = getLocation();

			if (x != pt.x || y != pt.y)
			{
				placedManually = true;
			}

			Dimension s = getSize();

			if (width != s.width || height != s.height)
			{
				sizedManually = true;
			}
		}

		super.setBounds(x, y, width, height);
	}

	/**
	 * Specifies the component to go in the middle of the dialog.
	 * 
	 * @param component
	 *            the component to put in the center of the dialog
	 */
	public void setContent(Component component)
	{
		contentPanel.add(component, BorderLayout.CENTER);
	}

	/**
	 * Places a component in the passive button area, anchored to the west side
	 * of the window. Typical use would be for non-button components (such as
	 * status displays).
	 * 
	 * @param component
	 *            component to add as a passive component
	 */
	public void addPassiveComponent(Component component)
	{
		passiveComponents.add(component);
	}

	/**
	 * Adds a button to the bottom of the dialog that doesn't perform a specific
	 * action (other than to close the dialog). This is normally the cancel
	 * function.
	 * 
	 * @param button
	 *            existing button
	 */
	public void addCancelButton(JButton button)
	{
		addCancelButton(button, false);
	}

	/**
	 * Adds a button to the bottom of the dialog that doesn't perform a specific
	 * action (other than to close the dialog). This is normally the cancel
	 * function.
	 * 
	 * @param button
	 *            existing button
	 * @param isDefault
	 *            true makes this the default button for the panel
	 */
	public void addCancelButton(JButton button, boolean isDefault)
	{
		// remove previous cancel button
		if (cancelButton != null)
		{
			// A replaced cancel button is detached from both listeners, so it no longer cancels or
			// resizes for this dialog.
			cancelButton.removeActionListener(cancelButtonListener);
			cancelButton.removePropertyChangeListener(buttonTextListener);
		}

		// add cancel
		cancelButton = button;

		if (cancelButton != null)
		{
			cancelButton.addActionListener(cancelButtonListener);
			cancelButton.addPropertyChangeListener(buttonTextListener);
		}

		if (isDefault)
		{
			// Whichever add call last passes isDefault decides the default button. It is applied
			// when the bottom panel is laid out.
			defaultButton = button;
		}
	}

	/**
	 * Adds a button to the bottom of the dialog that performs a specific action
	 * in addition to closing the dialog. For example, this might initiate a
	 * search.
	 * 
	 * @param button
	 *            JButton to add to the dialog box (creates "action"
	 *            feel/appearance)
	 */
	public void addActionButton(JButton button)
	{
		addActionButton(button, false);
	}

	/**
	 * Adds a button to the bottom of the dialog that performs a specific action
	 * in addition to closing the dialog. For example, this might initiate a
	 * search.
	 * 
	 * @param button
	 *            JButton to add to the dialog box (creates "action"
	 *            feel/appearance)
	 * @param isDefault
	 *            true makes this the default button for the panel
	 */
	public void addActionButton(JButton button, boolean isDefault)
	{
		// remove previous action button
		if (actionButton != null)
		{
			actionButton.removePropertyChangeListener(buttonTextListener);
		}

		// add action
		actionButton = button;

		if (actionButton != null)
		{
			actionButton.addPropertyChangeListener(buttonTextListener);
		}

		if (isDefault)
		{
			defaultButton = button;
		}
	}

	/**
	 * Adds a button to the bottom of the dialog that performs an alternate
	 * action in addition to closing the dialog. For example, the main action
	 * may be an apply and the alternate may be a reset function.
	 * 
	 * @param button
	 *            JButton to add to the dialog box
	 */
	public void addAlternateActionButton(JButton button)
	{
		addAlternateActionButton(button, false);
	}

	/**
	 * Adds a button to the bottom of the dialog that performs an alternate
	 * action in addition to closing the dialog. For example, the main action
	 * may be an apply and the alternate may be a reset function.
	 * 
	 * @param button
	 *            JButton to add to the dialog box
	 * @param isDefault
	 *            true makes this the default button for the panel
	 */
	public void addAlternateActionButton(JButton button, boolean isDefault)
	{
		alternateActionButtons.add(button);
		// The button must not be null, unlike for the action and cancel buttons.
		button.addPropertyChangeListener(buttonTextListener);

		if (isDefault)
		{
			defaultButton = button;
		}
	}

	/**
	 * Inherited from Component
	 */
	public Dimension getMinimumSize()
	{
		// Size queries first build the bottom panel and borders, so pack() and callers measure the
		// final layout. Calling again does not duplicate anything, because adding a component a
		// container already holds moves it instead.
		layoutBottomPanel();
		assignInsets();
		return super.getMinimumSize();
	}

	/**
	 * Inherited from Component
	 */
	public Dimension getPreferredSize()
	{
		layoutBottomPanel();
		assignInsets();
		return super.getPreferredSize();
	}

	/**
	 * Inherited from Component
	 */
	public Dimension getMaximumSize()
	{
		layoutBottomPanel();
		assignInsets();
		return super.getMaximumSize();
	}

	/**
	 * Set the initial focus component for the dialog. The component will be
	 * asked for focus when the dialog first appears.
	 * 
	 * @param component
	 *            the component to have initial focus
	 */
	public void setInitialFocus(Component component)
	{
		this.initialFocusComponent = component;
	}

	/**
	 * Show the dialog. If this the first time the dialog is being shown, it
	 * will be packed and then centred relative to its owner, if they were not
	 * previously set.
	 */
	public void show()
	{
		if (!initialShowDone)
		{
			// Set before pack() and setLocationRelativeTo(), which reach setBounds; otherwise
			// their own size and position changes would be recorded as manual.
			initialShowDone = true;

			// layout the button panel
			layoutBottomPanel();

			// apply insets
			assignInsets();

			// pack if size not already explictly set
			if (!sizedManually)
			{
				pack();
			}

			// center in owner's frame if location not already explicitly set
			if (!placedManually)
			{
				// With a null owner this centres the dialog on the screen.
				setLocationRelativeTo(owner);
			}
		}

		initialFocusSet = false;
		super.show();
	}

	/**
	 * Detaches the text listeners so the buttons stop re-measuring themselves for this dialog.
	 */
	public void dispose()
	{
		if (actionButton != null)
		{
			actionButton.removePropertyChangeListener(buttonTextListener);
		}

		if (cancelButton != null)
		{
			cancelButton.removePropertyChangeListener(buttonTextListener);
		}

		int n = alternateActionButtons.size();

		for (int i = 0; i < n; i++)
		{
			JButton b = (JButton) alternateActionButtons.get(i);
			b.removePropertyChangeListener(buttonTextListener);
		}

		super.dispose();
	}

	/**
	 * Cancel the dialog from code, marking it as canceled and hiding it.
	 */
	public void programmaticCancel()
	{
		canceled = true;
		// This only hides the dialog; unlike DISPOSE_ON_CLOSE it never disposes it.
		setVisible(false);
	}

	/**
	 * Check for user cancellation.
	 */
	public boolean wasCanceled()
	{
		return canceled;
	}

	private void layoutBottomPanel()
	{
		int n = alternateActionButtons.size();
		for (int i = 0; i < n; i++)
		{
			JButton b = (JButton) alternateActionButtons.get(i);
			normalizeButtonWidth(b);
		}

		if (cancelButton != null)
		{
			normalizeButtonWidth(cancelButton);
		}

		if (actionButton != null)
		{
			normalizeButtonWidth(actionButton);
		}

		GridBagConstraints gbc = new GridBagConstraints();
		// Passive components get the gap on their right and dismiss buttons on their left, so each
		// group ends flush with its outer edge.
		gbc.insets.right = componentSpace;

		n = passiveComponents.size();
		for (int i = 0; i < n; i++)
		{
			Component comp = (Component) passiveComponents.get(i);
			passivePanel.add(comp, gbc);
		}

		// Empty panels are hidden so they take no room. When both are hidden the whole bottom
		// panel goes, and assignInsets then gives the content the full bottom inset.
		if (passivePanel.getComponentCount() == 0)
		{
			passivePanel.setVisible(false);
		}

		gbc = new GridBagConstraints();
		gbc.insets.left = componentSpace;

		// Button order depends on the look-and-feel code. For 502 the action button is rightmost,
		// after the alternates and cancel. For every other code it is leftmost and cancel is
		// rightmost.
		switch (Platform.getLAF())
		{
			case 502:
				n = alternateActionButtons.size();
				for (int i = 0; i < n; i++)
				{
					JButton b = (JButton) alternateActionButtons.get(i);
					dismissPanel.add(b, gbc);
				}

				if (cancelButton != null)
				{
					dismissPanel.add(cancelButton, gbc);
				}

				if (actionButton != null)
				{
					dismissPanel.add(actionButton, gbc);
				}

				break;

			default:
				if (actionButton != null)
				{
					dismissPanel.add(actionButton, gbc);
				}

				n = alternateActionButtons.size();
				for (int i = 0; i < n; i++)
				{
					JButton b = (JButton) alternateActionButtons.get(i);
					dismissPanel.add(b, gbc);
				}

				if (cancelButton != null)
				{
					dismissPanel.add(cancelButton, gbc);
				}

				break;
		}

		if (dismissPanel.getComponentCount() == 0)
		{
			dismissPanel.setVisible(false);
		}

		if (!passivePanel.isVisible() && !dismissPanel.isVisible())
		{
			bottomPanel.setVisible(false);
		}

		if (defaultButton != null)
		{
			getRootPane().setDefaultButton(defaultButton);
		}
	}

	private static Frame getParentFrame(Component component)
	{
		return JOptionPane.getFrameForComponent(component);
	}

	private static void normalizeButtonWidth(JButton button)
	{
		// Any earlier forced size is cleared first so the width is measured from the current text.
		// Otherwise a button once widened to 65 pixels would keep that width after its text grew.
		button.setPreferredSize(null);

		Dimension s = button.getPreferredSize();

		// Buttons narrower than 65 pixels are widened to 65 and keep their natural height; wider
		// buttons keep their natural size.
		if (s.width < MIN_BUTTON_WIDTH)
		{
			button.setPreferredSize(new Dimension(MIN_BUTTON_WIDTH, s.height));
		}
	}

	/**
	 * Create a new JButton with a common, pre-translated, text label. The text
	 * for the button will be taked from StringsProperties.
	 * 
	 * @param type
	 *            button type/label to make (one of CANCEL, OK, YES, NO or DONE)
	 * @return a new JButton, or null if the type code was not valid
	 */
	public JButton makeButton(int type)
	{
		String text = null;

		switch (type)
		{
			case CANCEL:
				text = i18n.getString(StringsProperties.EASYDIALOG_CANCELBTN);
				break;

			case OK:
				text = i18n.getString(StringsProperties.EASYDIALOG_OKBTN);
				break;

			case YES:
				text = i18n.getString(StringsProperties.EASYDIALOG_YESBTN);
				break;

			case NO:
				text = i18n.getString(StringsProperties.EASYDIALOG_NOBTN);
				break;

			case DONE:
				text = i18n.getString(StringsProperties.EASYDIALOG_DONEBTN);
				break;

			default:
				return null;
		}

		return makeButton(text);
	}

	/**
	 * Create a new JButton. The button's default close operation will be
	 * executed when the button is clicked (which is likely to result in the
	 * dialog being disposed).
	 * 
	 * @param text
	 *            text label for the button
	 * @return a new JButton.
	 */
	public JButton makeButton(String text)
	{
		JButton b = new JButton(text);

		b.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				performDefaultCloseOperation();
			}
		});

		return b;
	}

	protected void performDefaultCloseOperation()
	{
		int op = getDefaultCloseOperation();

		// DO_NOTHING_ON_CLOSE and any other value fall through without closing.
		switch (op)
		{
			case HIDE_ON_CLOSE:
				setVisible(false);
				break;

			case DISPOSE_ON_CLOSE:
				setVisible(false);
				dispose();
				break;

			case EXIT_ON_CLOSE:
				ExTRA.exit(0);
				break;
		}
	}
}
