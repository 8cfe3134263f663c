package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.DisplayNode;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.gui.swing.CTree;

import java.awt.Graphics;

/**
 * The tree of a navigator: the screen groups and screens of a display model, by name, drawn by a
 * screen cell renderer and renamed in place by a screen cell editor.
 */
public class DndTree extends CTree
{
	/** The whiteboard shown. */
	protected final WhiteboardContext context;

	private boolean paintsOwnDnd = true;

	/**
	 * @param context the whiteboard shown
	 */
	public DndTree(WhiteboardContext context)
	{
		this.context = context;
		setModel(null);
		ScreenCellRenderer renderer = new ScreenCellRenderer(context);
		setCellRenderer(renderer);
		setCellEditor(new ScreenCellEditor(this, renderer, context));
		setEditable(true);
		setRootVisible(false);
		setShowsRootHandles(true);
	}

	/**
	 * @return the name of a group or screen row: the group's display name or the screen's name
	 */
	@Override
	public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row,
		boolean hasFocus)
	{
		WBNode peer = (value instanceof DisplayNode) ? ((DisplayNode) value).whiteboardPeer() : null;
		if (peer instanceof ScreenRoot && ((ScreenRoot) peer).getDisplayName() != null)
		{
			return ((ScreenRoot) peer).getDisplayName();
		}
		if (peer instanceof ScreenModel)
		{
			return ((ScreenModel) peer).getScreenName();
		}
		return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
	}

	/**
	 * Takes the thumbnail setting: the screen cell renderers draw icons only, so the rows are
	 * just measured and drawn again.
	 */
	public void setShowThumbnails(boolean showThumbnails)
	{
		setRowHeight(0);
		repaint();
	}

	/**
	 * Sets whether paintComponent paints the drop feedback; a subclass that paints it itself
	 * calls {@link #paintDndTargets} at the end of its own painting.
	 */
	public void setPaintsOwnDnd(boolean paintsOwnDnd)
	{
		this.paintsOwnDnd = paintsOwnDnd;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (paintsOwnDnd)
		{
			paintDndTargets(g);
		}
	}

	/**
	 * Paints the drop feedback. The navigator offers no dragging of rows (its transfer handler
	 * takes nothing), so there is none to paint.
	 */
	protected void paintDndTargets(Graphics g)
	{
	}
}
