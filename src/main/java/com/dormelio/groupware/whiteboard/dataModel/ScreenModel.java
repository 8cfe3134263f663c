package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.acl.ACLTerm;
import com.dormelio.groupware.whiteboard.attributes.ScreenName;
import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.groupware.whiteboard.conference.WBOutputStream;
import com.dormelio.groupware.whiteboard.interfaces.ACLList;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.interfaces.ToolSelectionListener;
import com.dormelio.groupware.whiteboard.listeners.ScreenChangeListener;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.groupware.whiteboard.tools.GroupToolModel;
import com.dormelio.groupware.whiteboard.xml.WBElement;

import com.dormelio.util.I18n;

import java.awt.Dimension;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

/**
 * A screen: a named page of tools that may hold screens of its own. Its access terms decide what
 * a client may do with it; an empty term asks the same term of the parent screen.
 */
public class ScreenModel extends WBNode implements ACLList
{
	/** The names of the access terms every screen has. */
	static final String[] TERM_NAMES = {"accessible", "copy", "create", "delete", "delete others' tools",
		"access tools", "delete own tools", "disribution", "edit background", "print", "save", "set access",
		"visible"};

	static final String WBD_NAME = "Screen";

	private static Icon staticIcon;

	private Map<String, ACLTerm> terms = new LinkedHashMap<>();

	private ScreenName screenName;

	private Dimension screenSize = new Dimension(0, 0);

	private boolean privateScreen;

	private boolean editable = true;

	private boolean deletable = true;

	private List<AbstractToolModel> selected = new ArrayList<>();

	private double pasteOffset;

	private List<ScreenChangeListener> screenListeners = new ArrayList<>();

	private List<ToolSelectionListener> selectionListeners = new ArrayList<>();

	private List<ACLChangeListener> aclListeners = new ArrayList<>();

	/**
	 * A term of this screen: a change is passed to the screen's ACL listeners.
	 */
	class ScreenTerm extends ACLTerm
	{
		ScreenTerm(String name, WhiteboardContext context)
		{
			super(name, ScreenModel.this, context, true);
		}

		@Override
		public void notifyACLChange(Boolean newState)
		{
			for (ACLChangeListener listener : new ArrayList<>(aclListeners))
			{
				listener.onACLChange(this);
			}
		}
	}

	/**
	 * Creates an empty screen.
	 */
	public ScreenModel(WhiteboardContext context)
	{
		this(context, WBD_NAME);
	}

	/**
	 * Creates an empty screen under a template name.
	 */
	protected ScreenModel(WhiteboardContext context, String templateName)
	{
		setName(templateName);
		setContext(context);
		screenName = new ScreenName(context);
		screenName.setParent(this);
		if (context != null)
		{
			context.getTemplateRegistry().registerAttribute(screenName);
		}
		attributeList.add(screenName);
		for (String term : TERM_NAMES)
		{
			new ScreenTerm(term, context);
		}
	}

	// ---------------------------------------------------------------- access terms

	@Override
	public void addACLTerm(ACLTerm term)
	{
		terms.put(term.getName(), term);
	}

	@Override
	public ACLList getACLParent()
	{
		return (getParent() instanceof ACLList) ? (ACLList) getParent() : null;
	}

	@Override
	public ACLTerm getACLTerm(String name)
	{
		return terms.get(name);
	}

	/**
	 * Re-evaluates the terms after their entries were set.
	 */
	public void setScreenACLs()
	{
		reEvaluateACLs();
	}

	/**
	 * Drops the cached results of all terms of this screen.
	 */
	public void reEvaluateACLs()
	{
		for (ACLTerm term : terms.values())
		{
			term.reEvaluateTerm(null);
		}
	}

	/** Adds a listener for changes of this screen's terms. */
	public void addACLChangeListener(ACLChangeListener listener)
	{
		aclListeners.add(listener);
	}

	/** Removes a listener for changes of this screen's terms. */
	public void removeACLChangeListener(ACLChangeListener listener)
	{
		aclListeners.remove(listener);
	}

	private boolean allows(String term)
	{
		return terms.get(term).allows();
	}

	/** @return true if the local client may save this screen */
	public boolean canSave()
	{
		return allows("save");
	}

	/** @return true if the local client may print this screen */
	public boolean canPrint()
	{
		return allows("print");
	}

	/** @return true if the local client may copy this screen */
	public boolean canCopy()
	{
		return allows("copy");
	}

	/** @return true if the local client may create tools on this screen */
	public boolean canCreate()
	{
		return allows("create");
	}

	/** @return true if the local client may change the background */
	public boolean canEditBackground()
	{
		return allows("edit background");
	}

	/** @return true if the screen may be deleted and the local client may delete it */
	public boolean canDelete()
	{
		return deletable && allows("delete");
	}

	/** @return true if the local client sees this screen */
	public boolean isVisible()
	{
		return allows("visible");
	}

	/** @return true if the local client may open this screen */
	public boolean isAccessible()
	{
		return allows("accessible");
	}

	// ---------------------------------------------------------------- flags

	/** @return true if the screen group is private to its client */
	public boolean isPrivate()
	{
		ScreenModel root = getRoot();
		return (root == this) ? privateScreen : root.isPrivate();
	}

	/** Marks the screen private (on a root: the whole group). */
	public void setPrivate(boolean privateScreen)
	{
		this.privateScreen = privateScreen;
	}

	/** @return true if the screen may be renamed and changed */
	public boolean isEditable()
	{
		return editable;
	}

	/** Sets whether the screen may be renamed and changed. */
	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}

	/** Sets whether the screen may be deleted at all. */
	public void setDeletable(boolean deletable)
	{
		this.deletable = deletable;
	}

	// ---------------------------------------------------------------- names and size

	/** @return the screen name */
	public String getScreenName()
	{
		return screenName.getScreenName();
	}

	/** Sets the screen name; whether it counts as system generated is left as it is. */
	public void setScreenName(String name)
	{
		screenName.setScreenName(name);
		fireScreenChange(name);
	}

	/** Sets a name the user gave. */
	public void setScreenNameFromUi(String name)
	{
		setScreenNameLocal(name, false);
	}

	/**
	 * Sets a name given locally.
	 *
	 * @param systemGenerated true if the program made the name up
	 */
	public void setScreenNameLocal(String name, boolean systemGenerated)
	{
		screenName.setASystemGeneratedScreenName(systemGenerated);
		setScreenName(name);
	}

	/** @return the name attribute */
	public ScreenName getScreenNameAttribute()
	{
		return screenName;
	}

	/** @return the screen size; 0 by 0 means the default */
	public Dimension getScreenSize()
	{
		return new Dimension(screenSize);
	}

	/** Sets the screen size. */
	public void setScreenSize(Dimension size)
	{
		screenSize = new Dimension(size);
	}

	/** Sets the screen size. */
	public void setScreenSize(int width, int height)
	{
		screenSize = new Dimension(width, height);
	}

	// ---------------------------------------------------------------- tree

	/** @return the icon shown for screens */
	public static synchronized Icon getStaticIcon()
	{
		if (staticIcon == null)
		{
			staticIcon = I18n.create(ScreenModel.class).getIcon("ScreenModel.icon");
		}
		return staticIcon;
	}

	/** @return the screen's own icon: none, the static screen icon stands for all screens */
	public Icon getIcon()
	{
		return null;
	}

	/** @return the root of this screen's group: a ScreenRoot, else the top screen */
	public ScreenModel getRoot()
	{
		ScreenModel screen = this;
		while (!(screen instanceof ScreenRoot) && screen.getParent() instanceof ScreenModel)
		{
			screen = (ScreenModel) screen.getParent();
		}
		return screen;
	}

	/** @return the parent screen, or null */
	public ScreenModel getScreenParent()
	{
		return (getParent() instanceof ScreenModel) ? (ScreenModel) getParent() : null;
	}

	/** @return the child screen at an index */
	public ScreenModel getScreenAt(int index)
	{
		return (ScreenModel) getScreenNodeAt(index);
	}

	/** @return the child screen at an index (for the display tree) */
	public ScreenModel getChildAt(int index)
	{
		return getScreenAt(index);
	}

	/** @return the number of child screens that are not proxies */
	public int getRealScreenCount()
	{
		int count = 0;
		for (Iterator<WBNode> iter = iterateScreens(); iter.hasNext();)
		{
			count += (iter.next() instanceof WBNodeProxy) ? 0 : 1;
		}
		return count;
	}

	/** @return the position of this screen among its parent's screens, -1 without parent */
	public int getIndex()
	{
		return (getParent() == null) ? -1 : getParent().getIndex(this);
	}

	/**
	 * @return the number of tools of a screen and of all screens below it
	 */
	public static int toolCount(ScreenModel screen)
	{
		int count = screen.getToolCount();
		for (Iterator<WBNode> iter = screen.iterateScreens(); iter.hasNext();)
		{
			WBNode child = iter.next();
			if (child instanceof ScreenModel)
			{
				count += toolCount((ScreenModel) child);
			}
		}
		return count;
	}

	/** @return the tools, lowest z-order first */
	public Iterator iterateTools()
	{
		return iterateToolNodes();
	}

	/**
	 * Adds a child screen or tool; a tool added to a screen shared with the conference is shared
	 * too.
	 */
	@Override
	public void add(WBNode node, Object oldNode)
	{
		super.add(node, oldNode);
		fireScreenChange(node);
	}

	/** Adds a child screen or tool at the end of its kind. */
	public void add(WBNode node)
	{
		add(node, null);
	}

	@Override
	public boolean remove(WBNode node)
	{
		if (node instanceof AbstractToolModel)
		{
			deSelectTool((AbstractToolModel) node);
		}
		boolean removed = super.remove(node);
		if (removed)
		{
			fireScreenChange(node);
		}
		return removed;
	}

	// ---------------------------------------------------------------- selection

	/** Selects a tool of this screen. */
	public void selectTool(AbstractToolModel tool)
	{
		if (!selected.contains(tool))
		{
			selected.add(tool);
			for (ToolSelectionListener listener : new ArrayList<>(selectionListeners))
			{
				listener.onSelectTool(tool);
			}
		}
	}

	/** Deselects a tool of this screen. */
	public void deSelectTool(AbstractToolModel tool)
	{
		if (selected.remove(tool))
		{
			for (ToolSelectionListener listener : new ArrayList<>(selectionListeners))
			{
				listener.onDeSelectTool(tool);
			}
		}
	}

	/** @return true if a tool is selected */
	public boolean isSelected(AbstractToolModel tool)
	{
		return selected.contains(tool);
	}

	/** @return true if no tool is selected */
	public boolean selectedToolListIsEmpty()
	{
		return selected.isEmpty();
	}

	/** @return the selected tools, in selection order */
	public List<AbstractToolModel> getSelectedToolList()
	{
		return new ArrayList<>(selected);
	}

	/** @return how far pasted tools are moved from their originals */
	public double getPasteOffset()
	{
		return pasteOffset;
	}

	/** Sets how far pasted tools are moved from their originals. */
	public void setPasteOffset(double pasteOffset)
	{
		this.pasteOffset = pasteOffset;
	}

	/** @return the number of selected tools */
	public int getSelectedToolCount()
	{
		return selected.size();
	}

	/** @return the selected tools, in selection order (a copy) */
	public Iterator<AbstractToolModel> getSelectedToolListIterator()
	{
		return getSelectedToolList().iterator();
	}

	/**
	 * Selects all tools.
	 *
	 * @param includeUnselectable true to take the tools the user cannot select on the canvas
	 *        (backgrounds) too
	 */
	public void selectAllTools(boolean includeUnselectable)
	{
		for (Iterator iter = iterateTools(); iter.hasNext();)
		{
			AbstractToolModel tool = (AbstractToolModel) iter.next();
			if (includeUnselectable || !(tool instanceof GroupToolModel)
				|| ((GroupToolModel) tool).isControllerPaneSelectable())
			{
				selectTool(tool);
			}
		}
	}

	/**
	 * @return a screen outside the model, named and sized as this one, holding copies of the
	 *         selected tools (for exporting the selection)
	 */
	public ScreenModel proxySelectedTools()
	{
		ScreenModel proxy = new ScreenModel(context);
		proxy.setTemplate(context);
		proxy.getScreenNameAttribute().setScreenName(getScreenName());
		proxy.setScreenSize(getScreenSize());
		// the proxy's access terms inherit from this screen's place, so it may be saved as this one
		proxy.setParent(getParent());
		for (AbstractToolModel tool : selected)
		{
			try
			{
				proxy.add((AbstractToolModel) tool.clone());
			}
			catch (CloneNotSupportedException ex)
			{
				throw new IllegalStateException(ex);
			}
		}
		return proxy;
	}

	/** Adds a listener for tool selection. */
	public void addToolSelectionListener(ToolSelectionListener listener)
	{
		selectionListeners.add(listener);
	}

	/** Removes a listener for tool selection. */
	public void removeToolSelectionListener(ToolSelectionListener listener)
	{
		selectionListeners.remove(listener);
	}

	// ---------------------------------------------------------------- change events

	/** Adds a listener (a view) for changes of what the screen shows. */
	public void addScreenUIListener(ScreenChangeListener listener)
	{
		screenListeners.add(listener);
	}

	/** Removes a listener (a view) for changes of what the screen shows. */
	public void removeScreenUIListener(ScreenChangeListener listener)
	{
		screenListeners.remove(listener);
	}

	/**
	 * Tells the listeners that something shown changed: a name, a tool or an area.
	 */
	public void fireScreenChange(Object what)
	{
		ScreenChangeEvent event = new ScreenChangeEvent(this, what);
		for (ScreenChangeListener listener : new ArrayList<>(screenListeners))
		{
			listener.onScreenChange(event);
		}
	}

	// ---------------------------------------------------------------- stream

	/**
	 * Writes the node state, then the size and the access terms (in TERM_NAMES order).
	 */
	@Override
	public void objectToStream(WBOutputStream ostr) throws Exception
	{
		super.objectToStream(ostr);
		ostr.writeInt(screenSize.width);
		ostr.writeInt(screenSize.height);
		for (String term : TERM_NAMES)
		{
			terms.get(term).objectToStream(ostr);
		}
	}

	/**
	 * Reads what objectToStream writes.
	 */
	@Override
	public RegisteredTemplate streamToObject(WBInputStream istr) throws Exception
	{
		super.streamToObject(istr);
		setScreenSize(WBUtils.readInt(istr, getName() + " reads width"), WBUtils.readInt(istr, getName() + " reads height"));
		for (String term : TERM_NAMES)
		{
			terms.get(term).streamToObject(istr);
		}
		return this;
	}

	/**
	 * Describes what objectToStream writes.
	 */
	@Override
	public String streamToString(WBInputStream istr)
	{
		StringBuilder buf = new StringBuilder(super.streamToString(istr));
		try
		{
			buf.append(", size=").append(WBUtils.readInt(istr, "width")).append('x').append(WBUtils.readInt(istr, "height"));
		}
		catch (IOException ex)
		{
			return buf.append(" IOException: ").append(ex.getMessage()).toString();
		}
		for (String term : TERM_NAMES)
		{
			buf.append("\n  ").append(terms.get(term).streamToString(istr));
		}
		return buf.toString();
	}

	// ---------------------------------------------------------------- XML

	/**
	 * Gives a "Screen" element with the size, the name and the tools; child screens are added by
	 * the writer.
	 */
	@Override
	public WBElement objectToElement(WBElement parent, ProgressUpdate progress) throws Exception
	{
		WBElement element = new WBElement(getName());
		if (screenSize.width != 0 || screenSize.height != 0)
		{
			element.setAttribute("WIDTH", Integer.toString(screenSize.width));
			element.setAttribute("HEIGHT", Integer.toString(screenSize.height));
		}
		attributesToElement(element, progress);
		for (Iterator iter = iterateTools(); iter.hasNext();)
		{
			WBElement toolElement = ((WBNode) iter.next()).objectToElement(element, progress);
			if (toolElement != null)
			{
				element.addContent(toolElement);
			}
		}
		return element;
	}

	/**
	 * Reads the size and name, then makes a tool or screen of each other child element.
	 */
	@Override
	public RegisteredTemplate elementToObject(WBElement element, ProgressUpdate progress) throws Exception
	{
		String width = element.getAttributeValue("WIDTH");
		String height = element.getAttributeValue("HEIGHT");
		if (width != null && height != null)
		{
			setScreenSize(Integer.parseInt(width), Integer.parseInt(height));
		}
		elementToAttributes(element, progress);
		for (Object child : element.getChildren())
		{
			WBElement childElement = (WBElement) child;
			if (childElement.getName().equals(screenName.getName()))
			{
				continue;
			}
			RegisteredTemplate node = context.getTemplateRegistry().templateFactory(childElement.getName(),
				childElement, progress);
			if (node instanceof WBNode)
			{
				add((WBNode) node, null);
			}
		}
		if (progress != null)
		{
			progress.setValue(element);
		}
		return this;
	}
}
