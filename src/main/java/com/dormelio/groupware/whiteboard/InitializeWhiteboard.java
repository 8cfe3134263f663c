/*
 * Builds one template of each screen, tool and conference-message kind and hands each to the
 * context's template registry, then has the data model build screen groups only if it still lacks
 * a root. The registry numbers templates as they arrive, so the array order here decides the IDs
 * every client writes on the stream.
 */
package com.dormelio.groupware.whiteboard;

import com.dormelio.groupware.whiteboard.comm.GoToScreen;
import com.dormelio.groupware.whiteboard.conference.AcknowledgeBlock;
import com.dormelio.groupware.whiteboard.conference.AcknowledgeDeletion;
import com.dormelio.groupware.whiteboard.conference.AddObject;
import com.dormelio.groupware.whiteboard.conference.AttributeChange;
import com.dormelio.groupware.whiteboard.conference.ClientSendsScreenSynch;
import com.dormelio.groupware.whiteboard.conference.RecognizeClient;
import com.dormelio.groupware.whiteboard.conference.ServerSendsScreenSynch;
import com.dormelio.groupware.whiteboard.conference.TriggerTransfer;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.groupware.whiteboard.dataModel.WBNodeProxy;
import com.dormelio.groupware.whiteboard.dataModel.WhiteboardModel;
import com.dormelio.groupware.whiteboard.tools.BackgroundTool;
import com.dormelio.groupware.whiteboard.tools.EllipseToolModel;
import com.dormelio.groupware.whiteboard.tools.FilledEllipseToolModel;
import com.dormelio.groupware.whiteboard.tools.GroupToolModel;
import com.dormelio.groupware.whiteboard.tools.ImageToolModel;
import com.dormelio.groupware.whiteboard.tools.PenToolModel;
import com.dormelio.groupware.whiteboard.tools.PointerToolModel;
import com.dormelio.groupware.whiteboard.tools.RectangleToolModel;
import com.dormelio.groupware.whiteboard.tools.TextEditorToolModel;

/**
 * Sets a whiteboard up: registers every kind of object in a fixed order (so that all sides give
 * the same IDs), then makes the screen groups of the data model once.
 */
public final class InitializeWhiteboard
{
	/**
	 * Holds only the static setup step, so no instances are made.
	 */
	private InitializeWhiteboard()
	{
	}

	/**
	 * Registers the screens, tools and conference messages; kinds already known stay as they are.
	 */
	public static void registerIntrinsicObjects(WhiteboardContext context)
	{
		// The order is part of the wire format: on a registry with nothing registered before,
		// ScreenModel gets ID 0 and TriggerTransfer gets 21, and adding or moving an entry shifts
		// the IDs of every entry after it.
		RegisteredTemplate[] templates = {
			new ScreenModel(context),
			new ScreenRoot(context),
			new WhiteboardModel(context),
			new WBNodeProxy(context),
			new PenToolModel(context),
			new RectangleToolModel(context),
			new EllipseToolModel(context),
			new FilledEllipseToolModel(context),
			new TextEditorToolModel(context),
			new ImageToolModel(context),
			new PointerToolModel(context),
			new GroupToolModel(context),
			new BackgroundTool(context),
			new GoToScreen(context),
			new AddObject(context),
			new AttributeChange(context),
			new AcknowledgeBlock(context),
			new AcknowledgeDeletion(context),
			new ClientSendsScreenSynch(context),
			new ServerSendsScreenSynch(context),
			new RecognizeClient(context),
			new TriggerTransfer(context)
		};
		for (RegisteredTemplate template : templates)
		{
			// The false that a known name returns is ignored; such a template keeps its old ID and
			// uses up no new one.
			context.getTemplateRegistry().register(template);
		}
		// A second call on a model that already has a root leaves its screens untouched.
		if (context.getDataModel().getRoot() == null)
		{
			context.getDataModel().initializeScreenGroups();
		}
	}
}
