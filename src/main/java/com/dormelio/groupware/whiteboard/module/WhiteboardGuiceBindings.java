package com.dormelio.groupware.whiteboard.module;

import com.dormelio.engine.command.ChangeWhiteboardScreenCommand;
import com.dormelio.engine.command.CopyWhiteboardToBreakoutRoomsCommand;
import com.dormelio.engine.command.CopyWhiteboardsToMainRoomCommand;
import com.dormelio.engine.command.GoToNextWhiteboardScreenCommand;
import com.dormelio.engine.command.LoadWhiteboardCommand;
import com.dormelio.engine.command.ProtectWhiteboardCommand;
import com.dormelio.gui.GuiUtils;
import com.dormelio.gui.swing.DialogParentProvider;
import com.dormelio.util.I18n;
import com.google.inject.PrivateModule;
import com.google.inject.Provider;
import com.google.inject.Provides;

/**
 * Bindings of the whiteboard module for the Guice injector: the module itself and the engine's
 * whiteboard commands; inside the module the frame of the whiteboard is the parent of dialogs
 * and the I18n is the module package's.
 */
public class WhiteboardGuiceBindings extends PrivateModule
{
	@Override
	protected void configure()
	{
		bind(I18n.class).toInstance(I18n.create(this));
		bind(WhiteboardBean.class);
		bind(WhiteboardModule.class);
		expose(WhiteboardModule.class);
		bindCommand(ChangeWhiteboardScreenCommand.class, ChangeWhiteboardScreenCmd.class);
		bindCommand(GoToNextWhiteboardScreenCommand.class, GoToNextWhiteboardScreenCmd.class);
		bindCommand(CopyWhiteboardToBreakoutRoomsCommand.class, CopyWhiteboardToBreakoutRoomsCmd.class);
		bindCommand(CopyWhiteboardsToMainRoomCommand.class, CopyWhiteboardsToMainRoomCmd.class);
		bindCommand(LoadWhiteboardCommand.class, LoadWhiteboardCmd.class);
		bindCommand(ProtectWhiteboardCommand.class, ProtectWhiteboardCmd.class);
	}

	private <T> void bindCommand(Class<T> command, Class<? extends T> implementation)
	{
		bind(implementation);
		bind(command).to(implementation);
		expose(command);
	}

	/**
	 * @return the frame that holds the whiteboard
	 */
	@Provides
	DialogParentProvider dialogParent(Provider<WhiteboardModule> module)
	{
		return () -> GuiUtils.getFrame(module.get().getWhiteboardBean().getComponent());
	}
}
