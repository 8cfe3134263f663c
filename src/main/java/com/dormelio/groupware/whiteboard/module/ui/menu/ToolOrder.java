package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Changes the drawing order (z-order) of the selected tools of a screen. A tool is taken off the
 * screen and put back with its new z-order, so it takes its new place and is shared again.
 */
final class ToolOrder
{
	static final int TOP = 0;

	static final int FORWARD = 1;

	static final int BACKWARD = 2;

	static final int BOTTOM = 3;

	private ToolOrder()
	{
	}

	/**
	 * Moves the selected tools: to the top or bottom, or past the next tool above or below.
	 */
	static void move(ScreenModel screen, int how)
	{
		List<AbstractToolModel> order = new ArrayList<>();
		for (Iterator iter = screen.iterateTools(); iter.hasNext();)
		{
			order.add((AbstractToolModel) iter.next());
		}
		List<AbstractToolModel> selected = screen.getSelectedToolList();
		if (order.isEmpty() || selected.isEmpty())
		{
			return;
		}
		int top = order.get(order.size() - 1).getZOrder();
		int bottom = order.get(0).getZOrder();
		for (AbstractToolModel tool : selected)
		{
			int index = order.indexOf(tool);
			int z;
			if (how == TOP)
			{
				z = top + 1;
			}
			else if (how == BOTTOM)
			{
				z = bottom - 1;
			}
			else if (how == FORWARD && index < order.size() - 1)
			{
				z = order.get(index + 1).getZOrder();
			}
			else if (how == BACKWARD && index > 0)
			{
				z = order.get(index - 1).getZOrder() - 1;
			}
			else
			{
				continue;
			}
			screen.remove(tool);
			tool.setZOrder(z);
			screen.add(tool);
			screen.selectTool(tool);
		}
	}
}
