package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.DPoint;
import com.dormelio.groupware.whiteboard.dataModel.DataModelListener;
import com.dormelio.groupware.whiteboard.dataModel.MediaItem;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.interfaces.ControllerPaneInterface;
import com.dormelio.groupware.whiteboard.module.imageloading.ImageData;
import com.dormelio.groupware.whiteboard.module.ui.dnd.WBNodeSelection;
import com.dormelio.groupware.whiteboard.module.ui.menu.NavDeleteAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.ToolEditMenu;
import com.dormelio.groupware.whiteboard.module.ui.menu.ToolExportMenu;
import com.dormelio.groupware.whiteboard.module.ui.menu.ToolGroupMenu;
import com.dormelio.groupware.whiteboard.module.ui.menu.ToolPropertiesDialog;
import com.dormelio.groupware.whiteboard.module.ui.swingsupport.WBUIComponent;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.groupware.whiteboard.tools.ImageToolModel;
import com.dormelio.groupware.whiteboard.tools.TextEditorToolModel;
import com.dormelio.gui.dnd.DTListener;
import com.dormelio.gui.dnd.DataFlavorManager;
import com.dormelio.gui.dnd.DropHelperInterface;
import com.dormelio.util.ExternalDataBean;
import com.dormelio.util.log.LogSupport;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * The whiteboard panel of a client: the screen display around a canvas that shows one screen at a
 * time. It is the context's controller. On the canvas the mouse draws with the chosen tool kind,
 * or, with none chosen, selects tools (click, shift-click, a dragged frame) and moves the selected
 * ones; the right button offers the tool menu. Pasted or dropped files, images and texts become
 * image and text tools.
 */
public class ControllerPane extends ScreenDisplay
	implements ControllerPaneInterface, ClipboardOwner, PasteClerkContext
{
	/** How far each paste of copied tools lands from the last one. */
	private static final double PASTE_STEP = 10.0;

	private final WhiteboardContext context;

	private final ControllerMultiCaster multiCaster = new ControllerMultiCaster();

	private final DataFlavorManager dataFlavorManager = new DataFlavorManager();

	private final PasteClerk pasteClerk = new PasteClerk(this);

	private final List<AccessibleListener> accessibleListeners = new ArrayList<>();

	/** The kind of tool the mouse draws, or null to select. */
	private AbstractToolModel currentTool;

	/** The tool being drawn, until the mouse lets it go. */
	private AbstractToolModel toolCreche;

	private boolean rightButtonConsumed;

	private Point pressPoint;

	private Point lastPoint;

	private boolean moving;

	private boolean framing;

	private boolean accessible = true;

	/** A screen (or group root) asked for before it arrived, shown when it does */
	private volatile Long wanted;

	/**
	 * Makes the panel and makes it the context's controller.
	 *
	 * @param context the whiteboard shown
	 */
	public ControllerPane(WhiteboardContext context)
	{
		this.context = context;
		canvasPanel.remove(canvas);
		canvas = new Canvas(context);
		canvasPanel.add(canvas);
		context.setController(this);

		ToolHandler handler = new ToolHandler();
		multiCaster.addMouseListener(handler);
		multiCaster.addMouseMotionListener(handler);
		multiCaster.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent e)
			{
				processKey(e);
			}
		});
		canvas.addMouseListener(multiCaster);
		canvas.addMouseMotionListener(multiCaster);
		canvas.addKeyListener(multiCaster);
		canvas.setFocusable(true);

		dataFlavorManager.addDataFlavor(WBNodeSelection.NODE_FLAVOR, new NodeHelper(), 100);
		DropHelperInterface clerk = new ClerkHelper();
		dataFlavorManager.addDataFlavor(DataFlavor.javaFileListFlavor, clerk, 90);
		dataFlavorManager.addDataFlavor(DataFlavor.imageFlavor, clerk, 80);
		dataFlavorManager.addDataFlavor(DataFlavor.stringFlavor, clerk, 10);
		DTListener drops = new DTListener(dataFlavorManager);
		new DropTarget(canvas, drops.getDropActions(), drops);

		prevButton.addActionListener(e -> gotoNeighbour(-1));
		nextButton.addActionListener(e -> gotoNeighbour(1));
		newScreenButton.addActionListener(e -> new NewScreenDialog(context).setVisible(true));
		eraseButton.addActionListener(e -> eraseScreen());
		delScreenButton.addActionListener(e ->
		{
			if (getScreen() != null)
			{
				NavDeleteAction.delete(context, List.of(getScreen()));
			}
		});
		loadBackgroundButton.setEnabled(false);
		scaleFactor.addActionListener(e -> setScalePercent(scaleFactor.getText()));
		context.getDataModel().addDataModelListener(new DataModelListener()
		{
			@Override
			public void nodeAdded(WBNode node, WBNode parent)
			{
				Long screenUID = wanted;
				if (screenUID != null && (screenUID.equals(node.getObjectID()) || screenUID.equals(parent.getObjectID())))
				{
					SwingUtilities.invokeLater(() -> gotoUIScreen(screenUID, false));
				}
			}

			@Override
			public void nodeRemoved(WBNode node, int index, WBNode parent)
			{
			}
		});
	}

	// ---------------------------------------------------------------- screens

	@Override
	public ScreenModel getScreen()
	{
		return canvas.getScreen();
	}

	@Override
	public void gotoUIScreen(Long screenUID, boolean fromUser)
	{
		Object node = (screenUID == null) ? null : context.getObjectManager().getObjectFromMap(screenUID);
		if (node instanceof ScreenRoot)
		{
			node = ((ScreenRoot) node).getScreenDelegate();
		}
		wanted = (node == null) ? screenUID : null;
		if (!(node instanceof ScreenModel) || !context.isAccessible((ScreenModel) node)
			|| node == getScreen())
		{
			return;
		}
		ScreenModel screen = (ScreenModel) node;
		if (getScreen() != null)
		{
			deselectAll(getScreen());
		}
		toolCreche = null;
		canvas.noteScreen(screen);
		screenTitle.setText(screen.getScreenName());
		fireAccessible();
	}

	/** @return the screens of the shown screen's group in tree order */
	private List<ScreenModel> groupScreens()
	{
		List<ScreenModel> screens = new ArrayList<>();
		if (getScreen() != null)
		{
			collect(getScreen().getRoot(), screens);
		}
		return screens;
	}

	private static void collect(ScreenModel parent, List<ScreenModel> screens)
	{
		for (int i = 0; i < parent.getChildCount(); i++)
		{
			screens.add(parent.getChildAt(i));
			collect(parent.getChildAt(i), screens);
		}
	}

	/** Goes to the screen before (-1) or after (1) the shown one in its group. */
	private void gotoNeighbour(int step)
	{
		List<ScreenModel> screens = groupScreens();
		int index = screens.indexOf(getScreen()) + step;
		if (index >= 0 && index < screens.size())
		{
			gotoUIScreen(screens.get(index).getObjectID(), true);
		}
	}

	/** Deletes the tools of the shown screen that may be deleted. */
	private void eraseScreen()
	{
		ScreenModel screen = getScreen();
		if (isAccessible())
		{
			screen.selectAllTools(false);
			ActionUtilities.deleteSelectedTools(screen, context);
		}
	}

	@Override
	public void initializeViewedScreens()
	{
		if (getScreen() != null)
		{
			context.getDataExporter().addViewedScreen(getScreen().getObjectID());
		}
	}

	/** Shows the screen of the new group when the local client changes group. */
	@Override
	public void changeGroup(Short clientId, Short oldGroup, Short newGroup)
	{
		if (clientId != null && clientId.equals(context.getIDProcessor().getMyId()))
		{
			ScreenRoot root = context.getDataModel().getGroupRoot(newGroup);
			if (root != null && root.getScreenDelegate() != null)
			{
				gotoUIScreen(root.getScreenDelegate().getObjectID(), false);
			}
		}
	}

	// ---------------------------------------------------------------- scale

	/** Sets the scale from a percentage text; other texts put the field back. */
	private void setScalePercent(String text)
	{
		try
		{
			double scale = Integer.parseInt(text.trim()) / 100.0;
			if (scale > 0)
			{
				context.setScale(scale, scale);
				processScaleChange();
				return;
			}
		}
		catch (NumberFormatException ex)
		{
			// falls through to show the scale in force
		}
		scaleFactor.setText(Long.toString(Math.round(context.getScaleX() * 100)));
	}

	@Override
	public void processScaleChange()
	{
		if (getScreen() != null)
		{
			canvas.setSize();
		}
		canvasPanel.revalidate();
		canvas.repaintAll();
	}

	/** @return the size of the shown screen at the scale in force */
	public Dimension getViewSize()
	{
		Dimension size = canvas.getUnscaledSize();
		return new Dimension((int) Math.ceil(size.width * context.getScaleX()),
			(int) Math.ceil(size.height * context.getScaleY()));
	}

	/** Repaints an area of the screen, given in screen coordinates. */
	@Override
	public void repaint(int x, int y, int width, int height)
	{
		if (canvas != null)
		{
			canvas.repaint(x, y, width, height);
		}
	}

	/** @return the canvas */
	public Canvas getCanvas()
	{
		return canvas;
	}

	// ---------------------------------------------------------------- tools

	/**
	 * Chooses the kind of tool the mouse draws.
	 *
	 * @param template the tool kind (a template of the context's registry), or null to select
	 */
	public void setCurrentTool(AbstractToolModel template)
	{
		currentTool = template;
	}

	@Override
	public void setLocalSelectMode()
	{
		currentTool = null;
	}

	/** @return the tool being drawn, or null */
	@Override
	public AbstractToolModel getToolCreche()
	{
		return toolCreche;
	}

	/** @return the listener that takes the canvas's mouse and mouse motion events */
	public ControllerMultiCaster getMouseListener()
	{
		return multiCaster;
	}

	@Override
	public boolean isFollowInstructorSelected()
	{
		return followInstructor.isSelected();
	}

	/** @return the follow-instructor box */
	public javax.swing.JCheckBox getFollowInstructor()
	{
		return followInstructor;
	}

	/** @return false: this is the shared view of the whiteboard */
	@Override
	public boolean isProprietary()
	{
		return false;
	}

	@Override
	public boolean isRightButton(boolean consume, MouseEvent e)
	{
		boolean right = SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger();
		if (right && consume)
		{
			consumeRightButton();
		}
		return right;
	}

	@Override
	public void consumeRightButton()
	{
		rightButtonConsumed = true;
	}

	/** Page Up and Page Down go to the screen before and after. */
	@Override
	public void processNavKey(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_PAGE_UP)
		{
			gotoNeighbour(-1);
		}
		else if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN)
		{
			gotoNeighbour(1);
		}
	}

	/** Delete removes the selected tools; the other keys go to the tool drawn or navigate. */
	private void processKey(KeyEvent e)
	{
		if (toolCreche != null)
		{
			toolCreche.creationKeyEvent(e);
		}
		else if (e.getKeyCode() == KeyEvent.VK_DELETE)
		{
			if (isAccessible())
			{
				ActionUtilities.deleteSelectedTools(getScreen(), context);
			}
		}
		else
		{
			processNavKey(e);
		}
	}

	/** @return the event with its location in screen (unscaled) coordinates */
	private MouseEvent unscaled(MouseEvent e)
	{
		Point p = unscaledPoint(e.getPoint());
		return new MouseEvent(canvas, e.getID(), e.getWhen(), e.getModifiersEx(), p.x, p.y, e.getClickCount(),
			e.isPopupTrigger(), e.getButton());
	}

	private Point unscaledPoint(Point p)
	{
		return new Point((int) Math.round(p.x / context.getScaleX()), (int) Math.round(p.y / context.getScaleY()));
	}

	/** @return the topmost tool whose area holds the point, or null */
	private AbstractToolModel toolAt(Point p)
	{
		AbstractToolModel hit = null;
		for (Iterator iter = getScreen().iterateTools(); iter.hasNext();)
		{
			AbstractToolModel tool = (AbstractToolModel) iter.next();
			if (tool.getVBounds().contains(p))
			{
				hit = tool;
			}
		}
		return hit;
	}

	private void deselectAll(ScreenModel screen)
	{
		for (AbstractToolModel tool : screen.getSelectedToolList())
		{
			screen.deSelectTool(tool);
		}
	}

	/** Ends the drawing of the tool in the creche: it goes onto the screen. */
	private void finishCreation()
	{
		AbstractToolModel tool = toolCreche;
		toolCreche = null;
		ScreenModel screen = getScreen();
		if (!tool.createOnlyToScreen())
		{
			screen.add(tool);
			deselectAll(screen);
			if (!tool.unselectOnCreation())
			{
				screen.selectTool(tool);
				edit(tool);
			}
		}
		canvas.repaint();
	}

	/** Opens the editor of a tool that has one (a text box) on the canvas, for typing. */
	private void edit(AbstractToolModel tool)
	{
		WBUIComponent editor = canvas.getUIComponent(tool);
		if (editor != null && editor.getUI().getParent() == null)
		{
			canvas.addComponent(editor);
			editor.onActivateTool(tool);
		}
	}

	/**
	 * The handling of the canvas's mouse: drawing with the chosen tool kind, or selecting and
	 * moving, and the tool menu on the right button.
	 */
	private class ToolHandler extends MouseInputAdapter
	{
		@Override
		public void mousePressed(MouseEvent e)
		{
			ScreenModel screen = getScreen();
			canvas.requestFocusInWindow();
			rightButtonConsumed = false;
			if (screen == null || !isAccessible())
			{
				return;
			}
			if (isRightButton(false, e))
			{
				showPopup(e);
				return;
			}
			MouseEvent ue = unscaled(e);
			if (currentTool != null)
			{
				if (toolCreche == null)
				{
					toolCreche = currentTool.toolFactory(screen, screen, null, false);
				}
				if (toolCreche != null)
				{
					toolCreche.creationMouseEvent(ue);
					canvas.repaint();
				}
				return;
			}
			pressPoint = ue.getPoint();
			lastPoint = pressPoint;
			AbstractToolModel hit = toolAt(pressPoint);
			if (hit == null)
			{
				if (!e.isShiftDown())
				{
					deselectAll(screen);
				}
				framing = true;
			}
			else
			{
				if (!screen.isSelected(hit))
				{
					if (!e.isShiftDown())
					{
						deselectAll(screen);
					}
					screen.selectTool(hit);
				}
				else if (e.isShiftDown())
				{
					screen.deSelectTool(hit);
				}
				else if (e.getClickCount() == 2)
				{
					edit(hit);
				}
				moving = screen.isSelected(hit);
			}
			canvas.repaint();
		}

		@Override
		public void mouseDragged(MouseEvent e)
		{
			MouseEvent ue = unscaled(e);
			if (toolCreche != null)
			{
				toolCreche.creationMouseEvent(ue);
				canvas.repaint();
			}
			else if (moving)
			{
				int dx = ue.getX() - lastPoint.x;
				int dy = ue.getY() - lastPoint.y;
				for (AbstractToolModel tool : getScreen().getSelectedToolList())
				{
					DPoint loc = tool.getLocation();
					tool.setLocation(new DPoint(loc.getX() + dx, loc.getY() + dy));
				}
				lastPoint = ue.getPoint();
				canvas.repaint();
			}
			else if (framing)
			{
				canvas.setSelectionRectangle(pressPoint, ue.getPoint());
			}
		}

		@Override
		public void mouseReleased(MouseEvent e)
		{
			MouseEvent ue = unscaled(e);
			if (toolCreche != null)
			{
				if (toolCreche.creationMouseEvent(ue) == 2)
				{
					finishCreation();
				}
			}
			else if (moving)
			{
				moving = false;
				for (AbstractToolModel tool : getScreen().getSelectedToolList())
				{
					context.getDataExporter().nodeAdded(tool);
				}
			}
			else if (framing)
			{
				framing = false;
				canvas.clearSelectionRectangle();
				Rectangle frame = new Rectangle(pressPoint);
				frame.add(ue.getPoint());
				for (Iterator iter = getScreen().iterateTools(); iter.hasNext();)
				{
					AbstractToolModel tool = (AbstractToolModel) iter.next();
					if (frame.contains(tool.getVBounds()))
					{
						getScreen().selectTool(tool);
					}
				}
				canvas.repaint();
			}
		}
	}

	/**
	 * Shows the tool menu of the shown screen at the mouse; the menu is opened on this pane, as
	 * its paste takes the menu's place in this pane's coordinates.
	 */
	private void showPopup(MouseEvent e)
	{
		AbstractToolModel hit = toolAt(unscaledPoint(e.getPoint()));
		if (hit != null && !getScreen().isSelected(hit))
		{
			deselectAll(getScreen());
			getScreen().selectTool(hit);
		}
		Point at = SwingUtilities.convertPoint(canvas, e.getPoint(), this);
		ControllerPopup popup = new ControllerPopup(this, context, "Whiteboard", getScreen());
		popup.addSeparator();
		new ToolEditMenu(context, popup, getScreen());
		new ToolGroupMenu(context, popup, getScreen());
		new ToolExportMenu(context, popup, getScreen());
		popup.show(this, at.x, at.y);
	}

	// ---------------------------------------------------------------- access

	/** @return true if the local user may change the shown screen */
	public boolean isAccessible()
	{
		return accessible && context.isAccessible(getScreen());
	}

	/** Sets whether the local user may change the whiteboard, and tells the listeners. */
	public void setAccessible(boolean accessible)
	{
		this.accessible = accessible;
		fireAccessible();
	}

	private void fireAccessible()
	{
		boolean access = isAccessible();
		for (AccessibleListener listener : new ArrayList<>(accessibleListeners))
		{
			listener.onAccessible(access);
		}
	}

	/** Adds a listener for changes of access. */
	public void addAccessibleListener(AccessibleListener listener)
	{
		accessibleListeners.add(listener);
	}

	/** Removes a listener for changes of access. */
	public void removeAccessibleListener(AccessibleListener listener)
	{
		accessibleListeners.remove(listener);
	}

	/** Shows the properties of the selected tools. */
	public void postToolPropertiesDialog()
	{
		new ToolPropertiesDialog(context, getScreen()).setVisible(true);
	}

	// ---------------------------------------------------------------- paste and drop

	/** @return the flavors the whiteboard takes, with their helpers */
	public DataFlavorManager getDataFlavorManager()
	{
		return dataFlavorManager;
	}

	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents)
	{
	}

	/**
	 * @return true unless a drag (which has a location) is over a screen the user may not change
	 */
	private boolean mayDrop(Point location)
	{
		return location == null || isAccessible();
	}

	/**
	 * @return the location in screen coordinates: a drop on the canvas (with no screen given)
	 *         comes in canvas pixels
	 */
	private Point dropPoint(Point location, Object extra)
	{
		return (extra == null && location != null) ? unscaledPoint(location) : location;
	}

	/**
	 * Makes an image tool ("imagetool") from a file, image or loaded image data, or a text tool
	 * ("texteditortool") from a string, reader or stream.
	 */
	@Override
	public AbstractToolModel getToolByName(String toolName, ScreenModel screen, ExternalDataBean content)
	{
		try
		{
			Object data = content.getData();
			if ("imagetool".equals(toolName))
			{
				byte[] bytes;
				String mime = "image/png";
				if (data instanceof File)
				{
					bytes = Files.readAllBytes(((File) data).toPath());
					mime = Files.probeContentType(((File) data).toPath());
				}
				else if (data instanceof ImageData)
				{
					bytes = ((ImageData) data).getImageBytes();
					mime = ((ImageData) data).getMimeType();
				}
				else
				{
					Image image = (Image) data;
					BufferedImage buffered = new BufferedImage(image.getWidth(null), image.getHeight(null),
						BufferedImage.TYPE_INT_ARGB);
					buffered.getGraphics().drawImage(image, 0, 0, null);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					ImageIO.write(buffered, "png", out);
					bytes = out.toByteArray();
				}
				ImageToolModel tool = new ImageToolModel(context);
				tool.getImage().setMediaData(MediaItem.fromContent((mime == null) ? "image/png" : mime, bytes));
				tool.setSize();
				return tool;
			}
			if ("texteditortool".equals(toolName))
			{
				TextEditorToolModel tool = new TextEditorToolModel(context);
				String text = textOf(data);
				tool.getText().setText(text);
				int lines = text.split("\n", -1).length;
				int columns = 0;
				for (String line : text.split("\n", -1))
				{
					columns = Math.max(columns, line.length());
				}
				tool.setSize(Math.max(40, 10 * columns), 24 * lines);
				return tool;
			}
		}
		catch (Exception ex)
		{
			LogSupport.exception(this, "getToolByName", ex, true);
		}
		return null;
	}

	private static String textOf(Object data) throws Exception
	{
		if (data instanceof Reader)
		{
			StringBuilder buf = new StringBuilder();
			char[] chars = new char[4096];
			for (int n; (n = ((Reader) data).read(chars)) > 0;)
			{
				buf.append(chars, 0, n);
			}
			return buf.toString();
		}
		if (data instanceof InputStream)
		{
			return new String(((InputStream) data).readAllBytes(), StandardCharsets.UTF_8);
		}
		return String.valueOf(data);
	}

	/**
	 * Puts tools onto a screen and selects them; the first tool lands at the location if one is
	 * given, the others keep their places relative to it.
	 */
	@Override
	public void pasteTools(ScreenModel screen, DPoint loc, WBNode[] nodes)
	{
		DPoint first = null;
		deselectAll(screen);
		for (WBNode node : nodes)
		{
			if (!(node instanceof AbstractToolModel))
			{
				continue;
			}
			AbstractToolModel tool = (AbstractToolModel) node;
			if (loc != null)
			{
				if (first == null)
				{
					first = new DPoint(tool.getLocation().getX(), tool.getLocation().getY());
				}
				tool.setLocation(new DPoint(loc.getX() + tool.getLocation().getX() - first.getX(),
					loc.getY() + tool.getLocation().getY() - first.getY()));
			}
			screen.add(tool);
			screen.selectTool(tool);
		}
		canvas.repaint();
	}

	/** Hands pasted and dropped files, images and texts to the paste clerk. */
	private class ClerkHelper implements DropHelperInterface
	{
		@Override
		public void updateUI(int code, DropTargetContext ctx, DataFlavor flavor, int action, Point location)
		{
		}

		@Override
		public boolean isDataValid(Transferable xfer, DataFlavor flavor, int action, Point location)
		{
			return mayDrop(location);
		}

		@Override
		public boolean objectDropped(Transferable xfer, DataFlavor flavor, Point location, Object extra)
		{
			return pasteClerk.objectDropped(xfer, flavor, dropPoint(location, extra), extra);
		}
	}

	/**
	 * Pastes tools cut or copied on a whiteboard: copies of them, each paste a step further from
	 * the originals.
	 */
	private class NodeHelper implements DropHelperInterface
	{
		@Override
		public void updateUI(int code, DropTargetContext ctx, DataFlavor flavor, int action, Point location)
		{
		}

		@Override
		public boolean isDataValid(Transferable xfer, DataFlavor flavor, int action, Point location)
		{
			return mayDrop(location);
		}

		@Override
		public boolean objectDropped(Transferable xfer, DataFlavor flavor, Point location, Object extra)
		{
			ScreenModel screen = (extra == null) ? getScreen() : (ScreenModel) extra;
			try
			{
				List nodes = (List) xfer.getTransferData(flavor);
				double offset = screen.getPasteOffset();
				List<WBNode> copies = new ArrayList<>();
				for (Object node : nodes)
				{
					AbstractToolModel copy = (AbstractToolModel) ((AbstractToolModel) node).clone();
					copy.setLocation(new DPoint(copy.getLocation().getX() + offset, copy.getLocation().getY() + offset));
					copies.add(copy);
				}
				screen.setPasteOffset(offset + PASTE_STEP);
				Point at = dropPoint(location, extra);
				DPoint loc = (at == null) ? null : new DPoint(at);
				pasteTools(screen, loc, copies.toArray(new WBNode[0]));
				setLocalSelectMode();
				return true;
			}
			catch (Exception ex)
			{
				LogSupport.exception(this, "objectDropped", ex, true);
				return false;
			}
		}
	}
}
