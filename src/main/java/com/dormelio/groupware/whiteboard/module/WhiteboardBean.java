package com.dormelio.groupware.whiteboard.module;

import com.dormelio.framework.feature.BooleanFeature;
import com.dormelio.framework.feature.EnumeratedFeature;
import com.dormelio.framework.feature.FeatureBroker;
import com.dormelio.framework.feature.FeatureFactory;
import com.dormelio.framework.imps.Imps;
import com.dormelio.framework.location.EnumFeatureAdapter;
import com.dormelio.framework.location.FeatureAdapter;
import com.dormelio.framework.location.FeatureAdapterFactory;
import com.dormelio.groupware.ChairProtocol;
import com.dormelio.groupware.whiteboard.InitializeWhiteboard;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.WhiteboardProtocol;
import com.dormelio.groupware.whiteboard.attributes.ScreenName;
import com.dormelio.groupware.whiteboard.conference.WhiteboardDataProcessor;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.DisplayNode;
import com.dormelio.groupware.whiteboard.dataModel.MediaItem;
import com.dormelio.groupware.whiteboard.dataModel.ScreenGroups;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.interfaces.ToolSelectionListener;
import com.dormelio.groupware.whiteboard.module.imageloading.ImageFileFilter;
import com.dormelio.groupware.whiteboard.module.presentations.PresentationImage;
import com.dormelio.groupware.whiteboard.module.presentations.PresentationImport;
import com.dormelio.groupware.whiteboard.module.presentations.PresentationInterface;
import com.dormelio.groupware.whiteboard.module.ui.ControllerPane;
import com.dormelio.groupware.whiteboard.module.ui.NavigatorPane;
import com.dormelio.groupware.whiteboard.module.ui.attributeEditors.AbstractToolEditorUI;
import com.dormelio.groupware.whiteboard.module.ui.attributeEditors.QuickStrokePanel;
import com.dormelio.groupware.whiteboard.module.ui.attributeEditors.TabPropertiesChangeListener;
import com.dormelio.groupware.whiteboard.module.ui.menu.ScreenPropertiesAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.ToolPropertiesAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.WBAbstractAction;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.groupware.whiteboard.tools.ImageToolModel;
import com.dormelio.gui.GuiUtils;
import com.dormelio.gui.Mnemonic;
import com.dormelio.gui.ModalDialog;
import com.dormelio.gui.component.AccessibleToolBar;
import com.dormelio.jinx.Channel;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.jinx.ChannelDataListener;
import com.dormelio.jinx.ChannelEvent;
import com.dormelio.jinx.ChannelListener;
import com.dormelio.jinx.Client;
import com.dormelio.jinx.ClientGroupEvent;
import com.dormelio.jinx.ClientGroupListener;
import com.dormelio.util.ExternalDataBean;
import com.dormelio.util.I18n;
import com.dormelio.util.ShortList;
import com.dormelio.util.image.ImageMimeUtilities;
import com.dormelio.util.log.LogSupport;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.HierarchyEvent;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * The whiteboard of the client: its context, joined to the conference's whiteboard channel, and
 * the panel that shows it (navigator and controller pane). It follows the session's chair, and
 * when the chair opens a breakout room, the chair's whiteboard gives the room its screen group.
 */
public class WhiteboardBean extends BasicBean implements ChannelListener, ChannelDataListener, ClientGroupListener
{
	private final I18n i18n = I18n.create(this);

	private final WhiteboardContext context = new WhiteboardContext(false, false);

	private final WhiteboardDataProcessor processor = new WhiteboardDataProcessor(context);

	private final List<ShowThumbnailsListener> thumbnailsListeners = new ArrayList<ShowThumbnailsListener>();

	private final JPanel panel = new JPanel(new BorderLayout());

	private Imps imps;

	private NavigatorPane navigator;

	private ProtectedPolicyAPI protectedPolicy = null;

	/**
	 * Creates the whiteboard's context with its screens.
	 */
	public WhiteboardBean()
	{
		InitializeWhiteboard.registerIntrinsicObjects(context);
		context.setBean(this);
		context.setDataProcessor(processor);
		panel.addHierarchyListener(e ->
		{
			if ((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0)
			{
				context.setDialogParentFrame(GuiUtils.getFrame(panel));
			}
		});
	}

	/**
	 * Joins the whiteboard to a client's conference and builds its panel (on the Swing thread).
	 *
	 * @param theClient the conference client
	 * @param protocol the whiteboard protocol
	 * @param theImps the program's registry of shared services
	 */
	void start(Client theClient, WhiteboardProtocol protocol, Imps theImps)
	{
		imps = theImps;
		context.setImps(theImps);
		context.setClientList(theClient.getClientList());
		ControllerPane controller = new ControllerPane(context);
		navigator = new NavigatorPane(context);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, navigator, controller);
		panel.add(split, BorderLayout.CENTER);
		ScreenRoot mine = context.getDataModel().getPrivateScreens();
		if (mine != null && mine.getScreenDelegate() != null)
		{
			controller.gotoUIScreen(mine.getScreenDelegate().getObjectID(), false);
		}
		setClient(theClient, protocol, this, this, null);
		theClient.addClientGroupListener(this);
		theClient.getClientList().addPropertyChangeListener(ChairProtocol.CHAIR_PROPERTY,
			e -> context.getChairManager().setChairs(e.getNewValue()));
		context.getChairManager().setChairs(theClient.getClientList().getProperty(ChairProtocol.CHAIR_PROPERTY));
	}

	/**
	 * Publishes the whiteboard's features (hinted from this package's classroom_hints.xml) and
	 * shows them in a tool bar above the whiteboard: screen and tool properties, the drawing tool
	 * and following the instructor; with them the width of the selected tools' lines, and Print.
	 *
	 * @param broker the program's feature broker
	 * @param features makes the features
	 * @param adapters binds the features to the tool bar
	 */
	void addToolBar(FeatureBroker broker, FeatureFactory features, FeatureAdapterFactory adapters)
	{
		ControllerPane controller = (ControllerPane) context.getController();
		JToolBar bar = new AccessibleToolBar();
		bar.setFloatable(false);
		// The actions set their mnemonics on buttons that already show their names.
		JButton screenButton = new JButton(
			Mnemonic.getText(WBAbstractAction.getActionName("ScreenPropertiesAction")));
		ScreenPropertiesAction screen = new ScreenPropertiesAction(context, screenButton, shownScreen());
		controller.getCanvas().addScreenGotoListener(
			(from, to) -> SwingUtilities.invokeLater(() -> screen.setPaths(shownScreen())));
		show(adapters.adapt("toolbar", screen.actionFeatureFactory(broker, this, "/whiteboard/screenProperties"),
			screenButton, bar));
		JButton toolButton = new JButton(Mnemonic.getText(WBAbstractAction.getActionName("ToolPropertiesAction")));
		ToolPropertiesAction tool = new ToolPropertiesAction(context, toolButton, controller.getScreen());
		controller.addAccessibleListener(tool::setAccessible);
		show(adapters.adapt("toolbar", tool.actionFeatureFactory(broker, this, "/whiteboard/toolProperties"),
			toolButton, bar));
		bar.add(screenButton);
		bar.add(toolButton);

		String[] tools = { "PenTool", "RectangleTool", "EllipseTool", "TextEditorTool", "PointerTool", "select" };
		List<String> texts = new ArrayList<String>();
		for (StringsProperties text : new StringsProperties[] { StringsProperties.WHITEBOARDBEAN_PENTOOLTIP,
			StringsProperties.WHITEBOARDBEAN_RECTANGLETOOLTIP, StringsProperties.WHITEBOARDBEAN_ELLIPSETOOLTIP,
			StringsProperties.WHITEBOARDBEAN_TEXTTOOLTIP, StringsProperties.WHITEBOARDBEAN_POINTERTOOLTIP,
			StringsProperties.WHITEBOARDBEAN_SELECTTOOLTIP })
		{
			texts.add(i18n.getString(text));
		}
		EnumeratedFeature<String> drawing = features.createEnumeratedFeature(this, "/whiteboard/tool", String.class,
			true, "select", List.of(tools), texts,
			i18n.getString(StringsProperties.WHITEBOARDMODULE_TOOLICON_ACCESSIBLENAME), null);
		drawing.addMetaDataListener(e ->
		{
			if (e.getID().equals("ValueFeature.value") && "select".equals(e.getNewValue()))
			{
				controller.setLocalSelectMode();
			}
			else if (e.getID().equals("ValueFeature.value"))
			{
				controller.setCurrentTool(
					(AbstractToolModel) context.getTemplateRegistry().getTemplate((String) e.getNewValue()));
			}
		});
		broker.publish(drawing);
		JComboBox<String> combo = new JComboBox<String>();
		EnumFeatureAdapter toolAdapter = adapters.adapt("toolbar", drawing, null, combo);
		for (String name : tools)
		{
			toolAdapter.addItem(name);
		}
		bar.add(combo);
		bar.add(quickStroke(controller));

		JCheckBox box = controller.getFollowInstructor();
		BooleanFeature follow = features.createBooleanFeature(this, "/whiteboard/followInstructor", true,
			box.isSelected(), box.getText(), box.getToolTipText());
		broker.publish(follow);
		adapters.adapt("screen", follow, box, box.getParent());
		JToggleButton toggle = new JToggleButton();
		show(adapters.adapt("toolbar", follow, toggle, bar));
		bar.add(toggle);
		Image printIcon = i18n.getImage(StringsProperties.WHITEBOARDBEAN_PRINTICON);
		JButton print = new JButton(new ImageIcon(printIcon));
		String printName = i18n.getString(StringsProperties.WHITEBOARDBEAN_PRINTICON_ACCESSIBLENAME);
		print.getAccessibleContext().setAccessibleName(printName);
		print.setToolTipText(printName);
		print.setText(i18n.isDummyImage(printIcon) ? printName : null);
		print.addActionListener(e -> print());
		bar.add(print);
		panel.add(bar, BorderLayout.NORTH);
	}

	/**
	 * @return the quick stroke panel, which edits the line width of the tools selected on the
	 *         screen shown and applies each change at once; it follows the selection on the Swing
	 *         thread, as a change from another client deselects a tool on the conference's
	 */
	private QuickStrokePanel quickStroke(ControllerPane controller)
	{
		QuickStrokePanel quick = new QuickStrokePanel(context);
		quick.addTabPropertiesChangeListener(new TabPropertiesChangeListener()
		{
			@Override
			public void onTabPropertiesChange(AbstractToolEditorUI editor)
			{
				quick.applyChanges();
			}

			@Override
			public void onEvaluate(AbstractToolEditorUI editor)
			{
			}
		});
		ToolSelectionListener selection = new ToolSelectionListener()
		{
			@Override
			public void onSelectTool(AbstractToolModel tool)
			{
				SwingUtilities.invokeLater(
					() -> tool.getAttributeList().forEach(attribute -> quick.addQuickAttribute(attribute, null)));
			}

			@Override
			public void onDeSelectTool(AbstractToolModel tool)
			{
				SwingUtilities.invokeLater(() -> tool.getAttributeList().forEach(quick::removeQuickAttribute));
			}
		};
		controller.getCanvas().addScreenGotoListener((from, to) ->
		{
			if (from != null)
			{
				from.removeToolSelectionListener(selection);
			}
			to.addToolSelectionListener(selection);
		});
		if (controller.getScreen() != null)
		{
			controller.getScreen().addToolSelectionListener(selection);
		}
		quick.validateQuickVisibility();
		return quick;
	}

	/**
	 * Prints the screens selected in the navigator, or the screen shown if none is, a screen a
	 * page, on the printer chosen in the print dialog.
	 *
	 * @return true if the screens were sent to the printer
	 */
	public boolean print()
	{
		TreePath[] paths = navigator.getSelectionPaths();
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(new PrintWhiteboardWriter((paths == null) ? shownScreen() : paths, 1));
		try
		{
			if (job.printDialog())
			{
				job.print();
				return true;
			}
		}
		catch (PrinterException ex)
		{
			LogSupport.exception(this, "print", ex, true);
			ModalDialog.showMessageDialog(panel, ex.getMessage(),
				i18n.getString(StringsProperties.WHITEBOARDBEAN_PRINTICON_ACCESSIBLENAME), JOptionPane.ERROR_MESSAGE);
		}
		return false;
	}

	/** Shows a feature's text and tooltip on its tool bar button. */
	private static void show(FeatureAdapter adapter)
	{
		adapter.setHasText(true);
		adapter.setHasToolTip(true);
	}

	/**
	 * @return the navigator path of the screen shown, or null
	 */
	private TreePath[] shownScreen()
	{
		ScreenModel shown = context.getController().getScreen();
		for (Enumeration<?> nodes = ((DisplayNode) context.getDataModel().getDisplayModel().getRoot())
			.breadthFirstEnumeration(); nodes.hasMoreElements();)
		{
			DisplayNode node = (DisplayNode) nodes.nextElement();
			if (shown != null && node.whiteboardPeer() == shown)
			{
				return new TreePath[] { new TreePath(node.getPath()) };
			}
		}
		return null;
	}

	/**
	 * @return the whiteboard's context
	 */
	public WhiteboardContext getContext()
	{
		return context;
	}

	@Override
	public Component getComponent()
	{
		return panel;
	}

	@Override
	public void channelStateChanged(ChannelEvent e)
	{
		if (e.getState() == ChannelEvent.UP)
		{
			processor.setChannel((Channel) e.getSource());
			processor.sendDirective((byte) 2);
		}
		else
		{
			processor.setChannel(null);
		}
	}

	@Override
	public void onChannelData(ChannelDataEvent e)
	{
		synchronized (context.getDataModel())
		{
			processor.onChannelData(e);
		}
	}

	/**
	 * Gives a new breakout room its screen group, with one screen, if this whiteboard is the
	 * chair's.
	 */
	@Override
	public void clientGroupCreated(ClientGroupEvent e)
	{
		Short id = ShortList.get(e.getGroup().getID());
		synchronized (context.getDataModel())
		{
			if (!context.isChair() || context.getDataModel().getGroupRoot(id) != null)
			{
				return;
			}
			ScreenRoot room = new ScreenRoot(e.getGroup().getName(), context);
			room.setTemplate(context);
			room.setGroupID(id);
			context.getObjectManager().setObjectInMap(room);
			context.getDataModel().setPublicRootACLs(room);
			context.getDataModel().addScreenGroup(room);
			ActionUtilities.createScreen(null, context, null, room, 0, false);
		}
	}

	/**
	 * Drops a deleted breakout room's screen group, if this whiteboard is the chair's: the
	 * deletion reaches the conference, whose whiteboards drop the group too.
	 */
	@Override
	public void clientGroupDeleted(ClientGroupEvent e)
	{
		synchronized (context.getDataModel())
		{
			ScreenRoot room = context.getDataModel().getGroupRoot(ShortList.get(e.getGroup().getID()));
			if (context.isChair() && room != null)
			{
				room.delete();
				context.getDataModel().removeScreenGroup(room);
			}
		}
	}

	/**
	 * Gives a renamed breakout room's screen group the room's name.
	 */
	@Override
	public void clientGroupRenamed(ClientGroupEvent e)
	{
		ScreenRoot room;
		synchronized (context.getDataModel())
		{
			room = context.getDataModel().getGroupRoot(ShortList.get(e.getGroup().getID()));
			if (room == null)
			{
				return;
			}
			room.setScreenName(e.getGroup().getName());
		}
		SwingUtilities.invokeLater(() -> context.getDataModel().getDisplayModel().nodeChanged(room.getDisplayPeer()));
	}

	@Override
	public void clientGroupChanged(ClientGroupEvent e)
	{
	}

	/**
	 * Copies the screens of breakout rooms into the main room.
	 *
	 * @param roomNames the names of the rooms; none for every room
	 */
	public void duplicateRoomsToMainRoom(ArrayList roomNames)
	{
		ScreenRoot main = context.getDataModel().getPublicScreens();
		ScreenGroups roots = (ScreenGroups) context.getDataModel().getRoot();
		List<ScreenModel> screens = new ArrayList<ScreenModel>();
		for (int i = 0; i < roots.getChildCount(); i++)
		{
			ScreenRoot room = roots.getChildAt(i);
			if (room.getGroupID() != 0 && (roomNames.isEmpty() || roomNames.contains(room.getDisplayName())))
			{
				for (int j = 0; j < room.getChildCount(); j++)
				{
					screens.add(room.getChildAt(j));
				}
			}
		}
		ActionUtilities.duplicateScreensToGroups(context, screens.toArray(new ScreenModel[0]), new ScreenRoot[] { main });
	}

	/**
	 * Switches the protected policy of the whiteboard on or off: while on, the registry offers an
	 * active {@link ProtectedPolicyAPI}.
	 *
	 * @param protect true to protect
	 * @return true if the policy is as asked
	 */
	public boolean protectWhiteboardCmd(boolean protect)
	{
		if (imps == null)
		{
			return false;
		}
		synchronized (this)
		{
			if (protect && protectedPolicy == null)
			{
				protectedPolicy = new ActiveProtectedPolicyImps(
					i18n.getString(StringsProperties.WHITEBOARDBEAN_STREAMINGMEDIAAPI_PROVIDERWHITEBOARD));
				imps.register(ProtectedPolicyAPI.class, protectedPolicy);
			}
			else if (!protect && protectedPolicy != null)
			{
				imps.unregister(ProtectedPolicyAPI.class, protectedPolicy);
				protectedPolicy = null;
			}
		}
		return true;
	}

	/**
	 * Shows the name of the screen shown in the title of the whiteboard's tab.
	 *
	 * @param name the screen name
	 */
	public void setTitleScreenName(String name)
	{
		if (panel.getParent() instanceof JTabbedPane)
		{
			JTabbedPane tabs = (JTabbedPane) panel.getParent();
			tabs.setTitleAt(tabs.indexOfComponent(panel), i18n.getString(StringsProperties.WHITEBOARDBEAN_TITLE, name));
		}
	}

	/**
	 * Shows or hides thumbnails of the screens in the navigator.
	 *
	 * @param show true to show them
	 */
	public void setShowThumbnails(boolean show)
	{
		ShowThumbnailsEvent event = new ShowThumbnailsEvent(this, show);
		for (ShowThumbnailsListener l : new ArrayList<ShowThumbnailsListener>(thumbnailsListeners))
		{
			l.showThumbnailsChanged(event);
		}
	}

	/**
	 * @param l told when thumbnails are switched on or off
	 */
	public void addShowThumbnailsListener(ShowThumbnailsListener l)
	{
		thumbnailsListeners.add(l);
	}

	/**
	 * Puts image files chosen by the user onto the screen shown, as image tools, in the order
	 * chosen in the dialog.
	 *
	 * @return the number of images put on the screen
	 */
	public int importImages()
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setMultiSelectionEnabled(true);
		chooser.setAcceptAllFileFilterUsed(false);
		ImageFileFilter filter = new ImageFileFilter();
		filter.addChoosableFileFilter(chooser, 160, 120);
		chooser.setFileFilter(filter);
		int answer = chooser.showOpenDialog(panel);
		filter.dispose();
		if (answer != JFileChooser.APPROVE_OPTION)
		{
			return 0;
		}
		ControllerPane controller = (ControllerPane) context.getController();
		ScreenModel screen = controller.getScreen();
		List<WBNode> tools = new ArrayList<WBNode>();
		for (File file : filter.getFiles())
		{
			if (!ImageMimeUtilities.isValidImageMimeFile(file))
			{
				ModalDialog.showMessageDialog(panel, i18n.getString(StringsProperties.FILEUTILS_UNKNOWNFILE, file.getName()),
					i18n.getString(StringsProperties.FILEUTILS_UNKNOWNFILETITLE), JOptionPane.ERROR_MESSAGE);
				continue;
			}
			AbstractToolModel tool = controller.getToolByName("imagetool", screen, new ExternalDataBean(null, file));
			if (tool != null)
			{
				tools.add(tool);
			}
		}
		synchronized (context.getDataModel())
		{
			controller.pasteTools(screen, null, tools.toArray(new WBNode[0]));
		}
		return tools.size();
	}

	/**
	 * Imports a presentation chosen by the user as new screens after the screen shown, one per
	 * slide, each with the slide's images and, if asked for, its presenter notes. The conversion
	 * runs on a thread of its own; the screens are made on the Swing thread.
	 *
	 * @param processor the importer, {@link PresentationImport#POWERPOINT} or
	 *        {@link PresentationImport#STAROFFICE}
	 */
	public void importPresentation(String processor)
	{
		ScreenModel current = context.getController().getScreen();
		Dimension size = current.getScreenSize();
		PresentationInterface importer = PresentationImport.presentationFactory(processor);
		new Thread(() ->
		{
			PresentationInterface loader = importer.importFromFile(panel, context, 0, size.width, size.height);
			SwingUtilities.invokeLater(() -> addImported(importer, loader, current));
		}, "Presentation import").start();
	}

	/** Makes the screens of an import that ended, or shows why it failed. */
	private void addImported(PresentationInterface importer, PresentationInterface loader, ScreenModel after)
	{
		String reason = (loader == null) ? importer.getFailReason() : null;
		try
		{
			if (loader != null)
			{
				addSlides(loader, after);
			}
		}
		catch (Exception ex)
		{
			LogSupport.exception(this, "importPresentation", ex, true);
			reason = ex.toString();
		}
		if (reason != null)
		{
			ModalDialog.showMessageDialog(panel, reason,
				i18n.getString(StringsProperties.FILEUTILS_IMPORTPRESENTATION), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Makes a screen for each slide of a loaded presentation, after a screen; the slide's notes
	 * go into a text box at the bottom of its screen.
	 *
	 * @return the number of screens made
	 */
	int addSlides(PresentationInterface loader, ScreenModel after) throws Exception
	{
		ScreenModel parent = after.getScreenParent();
		int index = parent.getIndex(after);
		int slide = 1;
		try
		{
			synchronized (context.getDataModel())
			{
				for (; loader.screenCount(slide) > 0; slide++)
				{
					ScreenName name = new ScreenName(context, loader.getSlideTitle(slide), false);
					ScreenModel screen = ActionUtilities.createScreen(name, context, after.getScreenSize(), parent,
						index + slide, false);
					for (PresentationImage image : loader.getScreenImages(slide, 0))
					{
						ImageToolModel tool = new ImageToolModel(context);
						tool.getImage().setMediaData(MediaItem.fromContent(image.getMimeType(), image.getImageData()));
						tool.setSize();
						tool.setLocation(image.getArea().x, image.getArea().y);
						screen.add(tool);
					}
					List<String> notes = loader.getSlideNotes(slide);
					if (notes != null && !notes.isEmpty())
					{
						AbstractToolModel text = ((ControllerPane) context.getController()).getToolByName("texteditortool",
							screen, new ExternalDataBean(null, String.join("\n", notes)));
						text.setLocation(0, screen.getScreenSize().height - text.getBounds().height);
						screen.add(text);
					}
				}
			}
		}
		finally
		{
			loader.dispose();
		}
		return slide - 1;
	}

	/**
	 * Told when thumbnails of the screens are switched on or off.
	 */
	public interface ShowThumbnailsListener
	{
		/**
		 * @param e the new setting
		 */
		void showThumbnailsChanged(ShowThumbnailsEvent e);
	}

	/**
	 * Thumbnails of the screens were switched on or off.
	 */
	public static class ShowThumbnailsEvent extends EventObject
	{
		private final boolean showing;

		ShowThumbnailsEvent(Object source, boolean showing)
		{
			super(source);
			this.showing = showing;
		}

		/**
		 * @return true if thumbnails are shown now
		 */
		public boolean isShowingThumbnails()
		{
			return showing;
		}
	}
}
