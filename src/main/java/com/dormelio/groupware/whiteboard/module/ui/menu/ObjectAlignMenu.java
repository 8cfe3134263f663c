package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.DPoint;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Aligns the selected tools (two or more) on the left, centre or right edge or the top, middle or
 * bottom edge of the area they cover together.
 */
public class ObjectAlignMenu extends WBAbstractJMenu implements PopupMenuListener
{
	private static final int LEFT = 0;

	private static final int CENTER = 1;

	private static final int RIGHT = 2;

	private static final int TOP = 3;

	private static final int MIDDLE = 4;

	private static final int BOTTOM = 5;

	private final ScreenModel screen;

	/**
	 * @param context the whiteboard
	 * @param housing the menu holding this menu
	 * @param screen the screen of the selected tools
	 */
	public ObjectAlignMenu(WhiteboardContext context, Object housing, ScreenModel screen)
	{
		super(context, housing, "ObjectAlignMenu");
		this.screen = screen;
		new AlignAction(context, this, "ObjectAlignLeftAction", LEFT);
		new AlignAction(context, this, "ObjectAlignCenterAction", CENTER);
		new AlignAction(context, this, "ObjectAlignRightAction", RIGHT);
		addSeparator();
		new AlignAction(context, this, "ObjectAlignTopAction", TOP);
		new AlignAction(context, this, "ObjectAlignMiddleAction", MIDDLE);
		new AlignAction(context, this, "ObjectAlignBottomAction", BOTTOM);
		updateEnabled();
	}

	private void updateEnabled()
	{
		setEnabled(context.isAccessible(screen) && screen.getSelectedToolCount() > 1);
	}

	/** Enables the menu as the selection is when the menu holding it opens. */
	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{
		updateEnabled();
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
	{
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e)
	{
	}

	/**
	 * Aligns the selected tools on one edge or centre line.
	 */
	private class AlignAction extends WBAbstractAction
	{
		private final int how;

		AlignAction(WhiteboardContext context, Object housing, String name, int how)
		{
			super(context, housing, name);
			this.how = how;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			List<AbstractToolModel> tools = screen.getSelectedToolList();
			if (tools.size() < 2)
			{
				return;
			}
			Rectangle all = tools.get(0).getVBounds();
			for (AbstractToolModel tool : tools)
			{
				all.add(tool.getVBounds());
			}
			for (AbstractToolModel tool : tools)
			{
				Rectangle r = tool.getVBounds();
				int dx = 0;
				int dy = 0;
				switch (how)
				{
					case LEFT:
						dx = all.x - r.x;
						break;
					case CENTER:
						dx = (int) all.getCenterX() - (int) r.getCenterX();
						break;
					case RIGHT:
						dx = all.x + all.width - r.x - r.width;
						break;
					case TOP:
						dy = all.y - r.y;
						break;
					case MIDDLE:
						dy = (int) all.getCenterY() - (int) r.getCenterY();
						break;
					default:
						dy = all.y + all.height - r.y - r.height;
						break;
				}
				DPoint loc = tool.getLocation();
				tool.setLocation(new DPoint(loc.getX() + dx, loc.getY() + dy));
			}
		}
	}
}
