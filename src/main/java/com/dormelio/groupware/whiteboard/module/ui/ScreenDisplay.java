/*
 * Builds the whiteboard screen view: a white canvas of WhiteboardContext.DEFAULT_SIZE inside a
 * scroll pane, topped by a title bar and a status row. The title bar holds previous/next arrows
 * around a centred title. The status row holds delete, new-screen, load-background and erase
 * buttons, a scale-percent field and a follow-instructor check box. All layout happens once in
 * jbInit, called from the no-argument constructor; the Component constructor runs that and then
 * hides the arrows and removes the scroller border. No listeners are attached here; the widgets
 * are package-visible fields. enableScale toggles the three scale widgets together and records the
 * state in scaleEnabled.
 */
package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class ScreenDisplay extends JPanel
{
	private static I18n i18n = I18n.create(new Object(){});

	Canvas canvas = new Canvas();
	JPanel centerStatusPanel = new JPanel();

	FlowLayout centerStatusPanelLayout = new FlowLayout();
	JScrollPane canvasScroller = new JScrollPane();
	WBButton delScreenButton = new WBButton();
	JPanel eastStatusPanel = new JPanel();
	WBButton eraseButton = new WBButton();
	JCheckBox followInstructor = new JCheckBox();
	WBButton loadBackgroundButton = new WBButton();
	WBButton newScreenButton = new WBButton();
	WBButton nextButton = new WBButton();
	JLabel percentLabel = new JLabel();
	WBButton prevButton = new WBButton();
	JTextField scaleFactor = new JTextField();
	JLabel scaleLabel = new JLabel();
	BorderLayout screenDisplayLayout = new BorderLayout();
	JLabel screenTitle = new JLabel();
	JPanel statusPanel = new JPanel();
	BorderLayout statusPanelLayout = new BorderLayout();
	JPanel titlePane = new JPanel();
	BorderLayout titlePaneLayout = new BorderLayout();
	JPanel titleBar = new JPanel();
	BorderLayout titleBarLayout = new BorderLayout();
	JPanel westStatusPanel = new JPanel();

	FlowLayout westStatusPanelLayout = new FlowLayout();
	/**
	 * Shared by the scale label, entry field and percent label so all three show the same tooltip;
	 * field initialisers run before the constructor body, so it is ready when jbInit uses it.
	 */
	private String scalingToolTip =
			i18n.getStringLegacy("ScreenDisplay.scalingToolTip");  //$NON-NLS-1$

	/**
	 * Mirrors the visibility last applied by enableScale; starting at true means jbInit leaves the
	 * scale widgets shown.
	 */
	private boolean scaleEnabled = true;
	JPanel canvasPanel = new JPanel();
	FlowLayout canvasPanelLayout = new FlowLayout();

	/**
	 * Layout failures from jbInit are logged and swallowed, so construction always completes but
	 * the panel may be only partly assembled.
	 */
	public ScreenDisplay()
	{
		try
		{
			jbInit();
		}
		catch(Exception ex)
		{
			LogSupport.exception(this, "constructor", ex, true);  //$NON-NLS-1$
		}
	}
	
	/**
	 * Create a new Screen Display panel with the previous and next buttons
	 * hidden and no border around the canvas scroller.
	 * 
	 * @param parent Not used
	 */
	public ScreenDisplay(Component parent)
	{
		// Runs the full layout first; the lines below then override visibility and border on the
		// already-built widgets.
		this ();
		
		prevButton.setVisible (false);
		nextButton.setVisible (false);
		
		// A zero-inset empty border replaces the scroll pane's default border, so the canvas area
		// runs edge to edge.
		canvasScroller.setBorder (new EmptyBorder (0, 0, 0, 0));
	}

	private void jbInit() throws Exception
	{
		this.setLayout(screenDisplayLayout);
		// The same DEFAULT_SIZE is given to the canvas further down, so the panel and its drawing
		// surface start out requesting the same size.
		this.setMinimumSize(WhiteboardContext.DEFAULT_SIZE);
		this.setPreferredSize(WhiteboardContext.DEFAULT_SIZE);
		titleBar.setLayout(titleBarLayout);
		screenTitle.setBackground(SystemColor.control);
		screenTitle.setFont(new java.awt.Font("SansSerif", 1, 14)); //$NON-NLS-1$
		screenTitle.setHorizontalAlignment(SwingConstants.CENTER);
		screenTitle.setText(i18n.getStringLegacy("ScreenDisplay.screenTitle"));  //$NON-NLS-1$
		prevButton.setIcon(i18n.getIcon("ScreenDisplay.prevButton")); //$NON-NLS-1$
		prevButton.setToolTipText(i18n.getStringLegacy("ScreenDisplay.prevButtonToolTip"));  //$NON-NLS-1$
		westStatusPanelLayout.setAlignment(FlowLayout.LEFT);
		// Keeps the scroll pane from being squeezed below 554 by 402 pixels by layout managers
		// that respect minimum sizes.
		canvasScroller.setMinimumSize(new Dimension(554, 402));
		canvasPanel.setLayout(canvasPanelLayout);
		// Left alignment with zero gaps pins the canvas to the top-left of its wrapper panel at
		// its preferred size instead of stretching it to fill the view.
		canvasPanelLayout.setAlignment(FlowLayout.LEFT);
		canvasPanelLayout.setHgap(0);
		canvasPanelLayout.setVgap(0);
		nextButton.setIcon(i18n.getIcon("ScreenDisplay.nextButton")); //$NON-NLS-1$
		nextButton.setToolTipText(i18n.getStringLegacy("ScreenDisplay.nextButtonToolTip"));  //$NON-NLS-1$
		statusPanel.setLayout(statusPanelLayout);
		westStatusPanel.setLayout(westStatusPanelLayout);
		westStatusPanelLayout.setVgap(0);
		delScreenButton.setIcon(i18n.getIcon("ScreenDisplay.delScreenButton")); //$NON-NLS-1$
		delScreenButton.setToolTipText(i18n.getStringLegacy("ScreenDisplay.delScreenButtonToolTip"));  //$NON-NLS-1$
		titlePane.setLayout(titlePaneLayout);
		titlePane.setBorder(BorderFactory.createEtchedBorder());
		// West and east status panels share a 180 by 31 preferred width and height, so
		// BorderLayout gives both sides equal width and the centre buttons sit in the middle of
		// the row.
		westStatusPanel.setPreferredSize(new Dimension(180, 31));
		centerStatusPanel.setLayout(centerStatusPanelLayout);
		centerStatusPanelLayout.setVgap(0);
		newScreenButton.setIcon(i18n.getIcon("ScreenDisplay.newScreenButton")); //$NON-NLS-1$
		newScreenButton.setToolTipText(i18n.getStringLegacy("ScreenDisplay.newScreenButtonToolTip"));  //$NON-NLS-1$
		loadBackgroundButton.setIcon(i18n.getIcon("ScreenDisplay.loadBackgroundButton")); //$NON-NLS-1$
		loadBackgroundButton.setToolTipText(i18n.getStringLegacy("ScreenDisplay.loadBackgroundButtonToolTip"));  //$NON-NLS-1$
		eraseButton.setIcon(i18n.getIcon("ScreenDisplay.eraseButton")); //$NON-NLS-1$
		eraseButton.setToolTipText(i18n.getStringLegacy("ScreenDisplay.eraseButtonToolTIp"));  //$NON-NLS-1$
		eastStatusPanel.setPreferredSize(new Dimension(180, 31));
		// With a null layout, the four widgets below are placed only by their setBounds
		// rectangles, spanning 0-30, 30-60, 63-75 and 75-180 pixels, which together fill the
		// 180-pixel panel width.
		eastStatusPanel.setLayout(null);
		scaleLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 10)); //$NON-NLS-1$
		scaleLabel.setAlignmentY((float) 0.0);
		scaleLabel.setOpaque(true);
		scaleLabel.setToolTipText(scalingToolTip);
		scaleLabel.setIconTextGap(0);
		scaleLabel.setText(i18n.getStringLegacy("ScreenDisplay.scaleLabel"));  //$NON-NLS-1$
		scaleLabel.setBounds(new Rectangle(0, 0, 30, 31));
		scaleFactor.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 10)); //$NON-NLS-1$
		scaleFactor.setPreferredSize(new Dimension(30, 15));
		// The field starts at 100, read as a percentage through the trailing % label.
		scaleFactor.setText("100");  //$NON-NLS-1$
		scaleFactor.setBounds(new Rectangle(30, 6, 30, 19));
		scaleFactor.setToolTipText(scalingToolTip);
		scaleFactor.setHorizontalAlignment(SwingConstants.RIGHT);
		percentLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 10)); //$NON-NLS-1$
		percentLabel.setText("%");  //$NON-NLS-1$
		percentLabel.setBounds(new Rectangle(63, 0, 12, 31));
		percentLabel.setToolTipText(scalingToolTip);
		followInstructor.setToolTipText(i18n.getStringLegacy("ScreenDisplay.followInstructorToolTip"));  //$NON-NLS-1$
		followInstructor.setMargin(new Insets(0, 0, 0, 0));
		followInstructor.setPreferredSize(new Dimension(97, 15));
		followInstructor.setMaximumSize(new Dimension(97, 15));
		followInstructor.setBorder(BorderFactory.createEtchedBorder());
		followInstructor.setMinimumSize(new Dimension(97, 15));
		followInstructor.setText(i18n.getStringLegacy("ScreenDisplay.followInstructor"));  //$NON-NLS-1$
		followInstructor.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10)); //$NON-NLS-1$
		followInstructor.setBounds(new Rectangle(75, 0, 105, 31));
		// canvasScroller takes CENTER; titlePane goes to NORTH here but is moved into the
		// scroller's column header further down.
		this.add(canvasScroller, java.awt.BorderLayout.CENTER);
		this.add(titlePane, java.awt.BorderLayout.NORTH);
		titlePane.add(titleBar, java.awt.BorderLayout.NORTH);
		titleBar.add(prevButton, java.awt.BorderLayout.WEST);
		titleBar.add(nextButton, java.awt.BorderLayout.EAST);
		titleBar.add(screenTitle, java.awt.BorderLayout.CENTER);
		titlePane.add(statusPanel, java.awt.BorderLayout.SOUTH);
		statusPanel.add(westStatusPanel, java.awt.BorderLayout.WEST);
		westStatusPanel.add(delScreenButton, null);
		statusPanel.add(centerStatusPanel, java.awt.BorderLayout.CENTER);
		centerStatusPanel.add(newScreenButton, null);
		centerStatusPanel.add(loadBackgroundButton, null);
		centerStatusPanel.add(eraseButton, null);
		statusPanel.add(eastStatusPanel, java.awt.BorderLayout.EAST);
		eastStatusPanel.add(scaleLabel, null);
		eastStatusPanel.add(scaleFactor, null);
		eastStatusPanel.add(percentLabel, null);
		eastStatusPanel.add(followInstructor, null);
		// The canvas sits inside canvasPanel, which is the viewport's view, so scrolling moves
		// canvasPanel and the canvas together.
		canvasScroller.getViewport().add(canvasPanel, null);
		canvasPanel.add(canvas, null);
		centerStatusPanel.add(newScreenButton, null);
		centerStatusPanel.add(loadBackgroundButton, null);
		// With a null layout, anything added to the canvas appears only where its own bounds place
		// it.
		canvas.setLayout(null);
		canvas.setBackground(Color.white);
		// Fixing the canvas preferred size makes the scroll pane show scrollbars whenever the
		// viewport is smaller than DEFAULT_SIZE.
		canvas.setMinimumSize(WhiteboardContext.DEFAULT_SIZE);
		canvas.setPreferredSize(WhiteboardContext.DEFAULT_SIZE);

		canvasScroller.setAutoscrolls(true);
		// A component has only one parent, so making titlePane the column header removes it from
		// this panel's NORTH slot. The title and status rows then scroll sideways with the canvas
		// while staying fixed vertically.
		canvasScroller.setColumnHeaderView(titlePane);

		// Setting the header extent to the title pane's preferred size makes the header viewport
		// show its full height.
		canvasScroller.getColumnHeader().setExtentSize(
				titlePane.getPreferredSize());

		// update display of scale fields based on initial setting of this
		// property
		enableScale(scaleEnabled);
	}

	/**
	 * Shows/hides the scaling interface items based on the value of the
	 * passed flag. The items affected by this method are as follows:
	 * <UL>
	 * <LI>scale percentage entry field - the visibility of this item is set to
	 * the value of <T>enable</T>.
	 * <LI>scaling label "scale:" - the visibility of this item is set to the
	 * value of <T>enable</T>.
	 * <LI>"%" label after the entry field - the visibility of this item is set
	 * to the value of <T>enable</T>.
	 * </UL>
	 *
	 * @param enable
	 *    the entry field, the "scale:" label and the "%" label visibility are
	 *    set to this value.
	 */
	public void enableScale(boolean enable) {
		// All three widgets toggle together; because eastStatusPanel uses absolute bounds, hiding
		// them leaves a blank 0-75 pixel strip before the check box rather than shifting it left.
		scaleFactor.setVisible(enable);
		scaleLabel.setVisible(enable);
		percentLabel.setVisible(enable);

		// Recorded after the visibility change so scaleEnabled matches what is shown.
		scaleEnabled = enable;
	}

	/**
	 * Delegates to JPanel; since jbInit called setPreferredSize, this returns DEFAULT_SIZE unless
	 * that size is set again later.
	 */
	public Dimension getPreferredSize()
	{
		return super.getPreferredSize();
	}
}
