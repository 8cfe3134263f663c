/*
 * Stand-in for the conference server's whiteboard loading (part of the server, a host that is not
 * part of this project): the whiteboard recorder responder, which also takes the chair's
 * LoadWhiteboard request (command -95), fetches the whiteboard file it names and shares its
 * screens, placed as the request says, like any other screens.
 */
package com.dormelio.stubs.server;

import com.dormelio.framework.imps.Imps;
import com.dormelio.groupware.whiteboard.LoadRemoteMessageObject;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.WhiteboardProtocol;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.ObjectUID;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenPasteEntry;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.groupware.whiteboard.dataModel.WhiteboardModel;
import com.dormelio.groupware.whiteboard.responder.WhiteboardResponder;
import com.dormelio.groupware.whiteboard.xml.WhiteboardDataFile;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.util.ShortList;
import com.dormelio.util.log.LogSupport;
import com.google.inject.Inject;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The whiteboard recorder responder with the server's part of LoadWhiteboard; bind it for
 * {@link WhiteboardResponder} where the server hosts the {@link WhiteboardProtocol}.
 */
public class WhiteboardLoader extends WhiteboardResponder
{
	/** The command of a LoadWhiteboard request */
	static final byte LOAD = -95;

	/** The action that puts the screens in place of the target (all its screens for a group) */
	static final int REPLACE = 16;

	/**
	 * @param protocol the whiteboard protocol
	 * @param imps the program's registry of shared services
	 */
	@Inject
	public WhiteboardLoader(WhiteboardProtocol protocol, Imps imps)
	{
		super(protocol, imps);
	}

	@Override
	public void onChannelData(ChannelDataEvent e)
	{
		WhiteboardContext context = getContext();
		if (e.getCommand() != LOAD)
		{
			synchronized (context.getDataModel())
			{
				super.onChannelData(e);
			}
			return;
		}
		try (ObjectInputStream in = new ObjectInputStream(e.read()))
		{
			in.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
				LoadRemoteMessageObject.class.getName() + ";java.net.URL;!*"));
			LoadRemoteMessageObject request = (LoadRemoteMessageObject) in.readObject();
			if (context.getIDProcessor().isChair(context.getIDProcessor().getClientId(ShortList.get(e.getSourceAddress()))))
			{
				new Thread(() -> load(context, request), "whiteboard load").start();
			}
		}
		catch (Exception ex)
		{
			LogSupport.exception(this, "onChannelData", ex, false);
		}
	}

	/**
	 * Fetches the file, reads its screens and puts copies of them where the request says.
	 */
	private static void load(WhiteboardContext context, LoadRemoteMessageObject request)
	{
		try (InputStream in = request.getFileURL().openStream())
		{
			byte[] bytes = in.readAllBytes();
			synchronized (context.getDataModel())
			{
				WhiteboardDataFile file = new WhiteboardDataFile(context);
				file.readDataStream(new BufferedInputStream(new ByteArrayInputStream(bytes)));
				WhiteboardModel model = file.processJDOM(file, context, null);
				Object target = (request.getSequenceNumber() == -1) ? null : context.getObjectManager()
					.getObjectFromMap(ObjectUID.encode(request.getClientId(), request.getSequenceNumber()));
				ScreenModel at = (target instanceof ScreenModel) ? (ScreenModel) target
					: context.getDataModel().getPublicScreens();
				List<ScreenModel> replaced = new ArrayList<ScreenModel>();
				for (int i = 0; request.getAction() == REPLACE && at instanceof ScreenRoot && i < at.getScreenCount(); i++)
				{
					replaced.add(at.getScreenAt(i));
				}
				if (request.getAction() == REPLACE && !(at instanceof ScreenRoot))
				{
					replaced.add(at);
				}
				for (ScreenPasteEntry entry : ActionUtilities.determinePastedParents(new ScreenModel[] { at }, context,
					(request.getAction() == REPLACE) ? 1 : request.getAction()))
				{
					for (int i = 0; i < model.getScreenCount(); i++)
					{
						ActionUtilities.copyScreen(context, model.getScreenAt(i), entry.screen, entry.index++);
					}
				}
				for (ScreenModel screen : replaced)
				{
					context.getDataModel().removeScreenModel(screen);
					screen.delete();
				}
			}
		}
		catch (Exception ex)
		{
			LogSupport.error(WhiteboardLoader.class, "load", "Cannot load the whiteboard " + request.getFileURL() + ": " + ex);
		}
	}
}
