package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.ScreenName;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.groupware.whiteboard.tools.BackgroundTool;
import com.dormelio.groupware.whiteboard.tools.GroupToolModel;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The actions on screens and tools that menus and the model share: making and copying screens,
 * grouping, ungrouping and deleting tools, and backgrounds.
 */
public final class ActionUtilities
{
	/** Screen relation: as a sub-screen of the chosen screen. */
	public static final int SUBTOPIC = 8;

	private ActionUtilities()
	{
	}

	/**
	 * Makes a screen under a parent. A missing name takes the group's running number, an empty one
	 * the parent's screen count; the screen gets the access terms of its group's kind.
	 *
	 * @param name the name, or null
	 * @param size the size, or null for the default
	 * @param parent the parent screen or root
	 * @param index the position among the parent's screens
	 * @param goTo true to show the new screen
	 * @return the new screen
	 */
	public static ScreenModel createScreen(ScreenName name, WhiteboardContext context, Dimension size,
		ScreenModel parent, int index, boolean goTo)
	{
		ScreenModel screen = new ScreenModel(context);
		screen.setTemplate(context);
		screen.setScreenSize((size != null) ? size : WhiteboardContext.DEFAULT_SIZE);
		if (name == null || name.getScreenName() == null || name.getScreenName().isEmpty())
		{
			int sequence = (name == null && parent instanceof ScreenRoot)
				? ((ScreenRoot) parent).getNextScreenSequence() : parent.getScreenCount() + 1;
			screen.getScreenNameAttribute().setASystemGeneratedScreenName(true);
			screen.getScreenNameAttribute().setScreenName(getScreenNameFormat(parent, context).format(sequence));
		}
		else
		{
			screen.getScreenNameAttribute().setASystemGeneratedScreenName(name.isASystemGeneratedScreenName());
			screen.getScreenNameAttribute().setScreenName(name.getScreenName());
		}
		parent.addScreenAt(screen, index);
		if (context.getDataModel() != null)
		{
			DataModel.propagateScreenACLs(screen, screen.isPrivate());
		}
		if (goTo)
		{
			context.gotoScreen(screen.getObjectID(), true);
		}
		return screen;
	}

	/**
	 * @return the form of made-up names for screens under a parent: "parent name." under a screen,
	 *         the group's default screen name and a space under a root
	 */
	public static ScreenNameFormat getScreenNameFormat(ScreenModel parent, WhiteboardContext context)
	{
		if (parent != null && !(parent instanceof ScreenRoot) && !(parent instanceof WhiteboardModel))
		{
			return new ScreenNameFormat(parent.getScreenName() + ".");
		}
		boolean privateGroup = parent != null && parent.isPrivate();
		return new ScreenNameFormat((privateGroup ? context.getDefaultWorkScreenName()
			: context.getDefaultPublicScreenName()) + " ");
	}

	/** @return the first background of a screen, or null */
	public static BackgroundTool getFirstBackground(ScreenModel screen)
	{
		for (Iterator iter = screen.iterateTools(); iter.hasNext();)
		{
			Object tool = iter.next();
			if (tool instanceof BackgroundTool)
			{
				return (BackgroundTool) tool;
			}
		}
		return null;
	}

	/**
	 * Puts the selected tools of a screen into a new group, which is selected.
	 *
	 * @return the group, or null if nothing was selected
	 */
	public static GroupToolModel groupSelectedTools(ScreenModel screen, WhiteboardContext context)
	{
		return groupSelected(screen, new GroupToolModel(context), context);
	}

	/**
	 * Puts the selected tools of a screen into a new background.
	 *
	 * @return the background, or null if nothing was selected
	 */
	public static BackgroundTool groupSelectedToolsToBackground(ScreenModel screen, WhiteboardContext context)
	{
		BackgroundTool background = (BackgroundTool) groupSelected(screen, new BackgroundTool(context), context);
		if (background != null)
		{
			background.setAsBackground(true);
			screen.deSelectTool(background);
		}
		return background;
	}

	private static GroupToolModel groupSelected(ScreenModel screen, GroupToolModel group, WhiteboardContext context)
	{
		List<AbstractToolModel> selected = screen.getSelectedToolList();
		if (selected.isEmpty())
		{
			return null;
		}
		group.setTemplate(context);
		for (AbstractToolModel tool : selected)
		{
			screen.remove(tool);
			group.add(tool);
		}
		screen.add(group);
		screen.selectTool(group);
		return group;
	}

	/**
	 * Puts the tools of the given groups back on the screen and removes the groups.
	 */
	public static void ungroupTools(AbstractToolModel[] tools, ScreenModel screen, WhiteboardContext context)
	{
		for (AbstractToolModel tool : tools)
		{
			if (!(tool instanceof GroupToolModel))
			{
				continue;
			}
			GroupToolModel group = (GroupToolModel) tool;
			List<AbstractToolModel> members = new ArrayList<>();
			for (Iterator iter = group.iterateTools(); iter.hasNext();)
			{
				members.add((AbstractToolModel) iter.next());
			}
			screen.remove(group);
			for (AbstractToolModel member : members)
			{
				group.remove(member);
				screen.add(member);
			}
			group.delete();
		}
	}

	/**
	 * Ungroups the selected groups of a screen.
	 */
	public static void ungroupSelectedTools(ScreenModel screen, WhiteboardContext context)
	{
		ungroupTools(screen.getSelectedToolList().toArray(new AbstractToolModel[0]), screen, context);
	}

	/**
	 * Where new screens go for the chosen screens: relation 1 after each, 4 before each, 2 at the
	 * end of each one's siblings, SUBTOPIC at the end of each one's sub-screens. A root takes
	 * them as sub-screens whatever the relation.
	 *
	 * @return one entry per parent (and position)
	 */
	public static List<ScreenPasteEntry> determinePastedParents(ScreenModel[] screens, WhiteboardContext context,
		int relation)
	{
		List<ScreenPasteEntry> entries = new ArrayList<>();
		List<ScreenModel> parents = new ArrayList<>();
		for (ScreenModel screen : screens)
		{
			ScreenModel parent = screen.getScreenParent();
			if (relation == SUBTOPIC || screen instanceof ScreenRoot || parent == null)
			{
				if (!parents.contains(screen))
				{
					parents.add(screen);
					entries.add(new ScreenPasteEntry(screen, screen.getScreenCount()));
				}
			}
			else if (relation == 2)
			{
				if (!parents.contains(parent))
				{
					parents.add(parent);
					entries.add(new ScreenPasteEntry(parent, parent.getScreenCount()));
				}
			}
			else
			{
				entries.add(new ScreenPasteEntry(parent, screen.getIndex() + ((relation == 4) ? 0 : 1)));
			}
		}
		return entries;
	}

	/**
	 * @return the made-up name of the next screen under a parent (null: under the public screens)
	 */
	public static String nextScreenName(ScreenModel parent, WhiteboardContext context)
	{
		ScreenModel under = (parent != null) ? parent : context.getDataModel().getPublicScreens();
		return getScreenNameFormat(under, context).format(under.getScreenCount() + 1);
	}

	/**
	 * @return the selected tools the local client may delete: its own where "delete own tools"
	 *         allows, others' where "delete others' tools" allows
	 */
	public static LinkedList<AbstractToolModel> getToolsEligibleForDeletion(ScreenModel screen)
	{
		WhiteboardContext context = screen.getContext();
		short me = context.getIDProcessor().getMyId().shortValue();
		boolean own = screen.getACLTerm("delete own tools").allows();
		boolean others = screen.getACLTerm("delete others' tools").allows();
		LinkedList<AbstractToolModel> eligible = new LinkedList<>();
		for (AbstractToolModel tool : screen.getSelectedToolList())
		{
			boolean mine = tool.getObjectID() == null || ObjectUID.decodeClientId(tool.getObjectID()) == me;
			if (mine ? own : others)
			{
				eligible.add(tool);
			}
		}
		return eligible;
	}

	/**
	 * Deletes the selected tools the local client may delete.
	 */
	public static void deleteSelectedTools(ScreenModel screen, WhiteboardContext context)
	{
		cutToolTree(context, getToolsEligibleForDeletion(screen).toArray(new AbstractToolModel[0]), true);
	}

	/**
	 * Takes tools from their screens or groups.
	 *
	 * @param delete true to delete them too (shared deletions reach the conference)
	 */
	public static void cutToolTree(WhiteboardContext context, AbstractToolModel[] tools, boolean delete)
	{
		for (AbstractToolModel tool : tools)
		{
			if (tool == null)
			{
				continue;
			}
			ScreenModel screen = tool.findScreenParent();
			if (screen != null)
			{
				screen.deSelectTool(tool);
			}
			if (tool.getParent() != null)
			{
				tool.getParent().remove(tool);
			}
			if (delete)
			{
				tool.delete();
			}
		}
	}

	/**
	 * Sorts tools by their position in their parents (drawing order); nulls go last.
	 */
	public static void sortToIndexOrder(AbstractToolModel[] tools)
	{
		Arrays.sort(tools, Comparator.nullsLast(Comparator.comparingInt(
			(AbstractToolModel tool) -> (tool.getParent() == null) ? -1 : tool.getParent().getIndex(tool))));
	}

	/** Empties the tool clipboard. */
	public static void emptyToolClipboard(WhiteboardContext context)
	{
		context.setToolClipboard(null);
	}

	/** @return true if the screen has a tool the user can select */
	public static boolean hasSelectableTools(WhiteboardContext context, ScreenModel screen)
	{
		for (Iterator iter = screen.iterateTools(); iter.hasNext();)
		{
			Object tool = iter.next();
			if (!(tool instanceof GroupToolModel) || ((GroupToolModel) tool).isControllerPaneSelectable())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the nodes without those that lie below another node of the array
	 */
	public static WBNode[] pruneRootChildren(WBNode[] nodes)
	{
		List<WBNode> kept = new ArrayList<>();
		for (WBNode node : nodes)
		{
			boolean below = false;
			for (WBNode other : nodes)
			{
				for (WBNode up = node.getParent(); up != null && !below; up = up.getParent())
				{
					below = (up == other);
				}
			}
			if (!below)
			{
				kept.add(node);
			}
		}
		return kept.toArray(new WBNode[0]);
	}

	/**
	 * @return the screens among the nodes, without those below another of them
	 */
	public static ScreenModel[] nodesToScreens(WBNode[] nodes)
	{
		List<ScreenModel> screens = new ArrayList<>();
		for (WBNode node : pruneRootChildren(nodes))
		{
			if (node instanceof ScreenModel)
			{
				screens.add((ScreenModel) node);
			}
		}
		return screens.toArray(new ScreenModel[0]);
	}

	/**
	 * Copies screens, with their tools and sub-screens, to the front of each group (room), in
	 * their order; the copies get the access terms of the group's kind.
	 */
	public static void duplicateScreensToGroups(WhiteboardContext context, ScreenModel[] screens, ScreenRoot[] groups)
	{
		for (ScreenRoot group : groups)
		{
			for (int i = screens.length - 1; i >= 0; i--)
			{
				copyScreen(context, screens[i], group, 0);
			}
		}
	}

	/**
	 * Copies a screen, with its tools and sub-screens, to a position under a parent.
	 *
	 * @return the copy
	 */
	public static ScreenModel copyScreen(WhiteboardContext context, ScreenModel screen, ScreenModel parent, int index)
	{
		ScreenName name = new ScreenName(context, screen.getScreenName(),
			screen.getScreenNameAttribute().isASystemGeneratedScreenName());
		ScreenModel copy = createScreen(name, context, screen.getScreenSize(), parent, index, false);
		for (Iterator iter = screen.iterateTools(); iter.hasNext();)
		{
			copy.add(copyTool((AbstractToolModel) iter.next()));
		}
		for (int i = 0; i < screen.getScreenCount(); i++)
		{
			copyScreen(context, screen.getScreenAt(i), copy, i);
		}
		return copy;
	}

	private static AbstractToolModel copyTool(AbstractToolModel tool)
	{
		try
		{
			AbstractToolModel copy = (AbstractToolModel) tool.clone();
			if (tool instanceof GroupToolModel)
			{
				for (Iterator iter = ((GroupToolModel) tool).iterateTools(); iter.hasNext();)
				{
					((GroupToolModel) copy).add(copyTool((AbstractToolModel) iter.next()));
				}
			}
			return copy;
		}
		catch (CloneNotSupportedException ex)
		{
			throw new IllegalStateException(ex);
		}
	}
}
