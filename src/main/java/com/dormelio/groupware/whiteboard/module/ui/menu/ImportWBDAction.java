package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenPasteEntry;
import com.dormelio.groupware.whiteboard.dataModel.WhiteboardModel;
import com.dormelio.groupware.whiteboard.module.WhiteboardWBDFileFilter;
import com.dormelio.groupware.whiteboard.xml.WhiteboardDataFile;
import com.dormelio.gui.ModalDialog;
import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;

import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

/**
 * Reads a whiteboard file and puts its screens after each selected screen.
 */
public class ImportWBDAction extends WBAbstractAction
{
	private TreePath[] paths;

	/**
	 * @param context the whiteboard
	 * @param popup the menu holding the item
	 * @param paths the selected navigator paths
	 * @param propertiesName the name of the item's strings
	 */
	public ImportWBDAction(WhiteboardContext context, Object popup, TreePath[] paths, String propertiesName)
	{
		super(context, popup, propertiesName);
		setPaths(paths);
	}

	/** Takes the selected paths; enabled if they hold screens. */
	public void setPaths(TreePath[] paths)
	{
		this.paths = paths;
		setEnabled(!NavPaths.screens(paths).isEmpty());
	}

	@Override
	public boolean isInteractive()
	{
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new WhiteboardWBDFileFilter());
		if (chooser.showOpenDialog(context.getDialogParentFrame()) == JFileChooser.APPROVE_OPTION)
		{
			importFile(chooser.getSelectedFile());
		}
	}

	/**
	 * Reads a whiteboard file and copies its screens after each selected screen; shows the user
	 * why a file could not be read.
	 */
	private void importFile(File file)
	{
		List<ScreenModel> targets = NavPaths.screens(paths);
		try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file)))
		{
			WhiteboardDataFile data = new WhiteboardDataFile(context);
			data.readDataStream(in);
			WhiteboardModel model = data.processJDOM(data, context, null);
			for (ScreenPasteEntry entry : ActionUtilities.determinePastedParents(
				targets.toArray(new ScreenModel[0]), context, 1))
			{
				for (int i = 0; i < model.getScreenCount(); i++)
				{
					NavPaths.copyScreen(context, model.getScreenAt(i), entry.screen, entry.index++);
				}
			}
		}
		catch (Exception ex)
		{
			LogSupport.exception(this, "importFile", ex, true);
			ModalDialog.showMessageDialog(context.getDialogParentFrame(),
				I18n.create(com.dormelio.groupware.whiteboard.module.StringsProperties.class).getString(
					com.dormelio.groupware.whiteboard.module.StringsProperties.LOADWHITEBOARDCMD_BADRESULTERROROCCURRED,
					(ex.getMessage() == null) ? ex.toString() : ex.getMessage()),
				getActionName(getPropertiesName()), JOptionPane.ERROR_MESSAGE);
		}
	}
}
