/*
 * Protects the whiteboard: after checking that the user is online and chair, it asks the injected
 * module's bean to protect it and reports a refusal as a CommandContextException.
 */
package com.dormelio.groupware.whiteboard.module;

import com.dormelio.engine.CommandContextException;
import com.dormelio.engine.CommandExecutionException;
import com.dormelio.engine.command.AbstractCommand;
import com.dormelio.engine.command.ProtectWhiteboardCommand;
import com.dormelio.util.I18n;
import com.google.inject.Inject;

public class ProtectWhiteboardCmd extends AbstractCommand implements ProtectWhiteboardCommand
{
    @Inject
    private I18n i18n;

    @Inject
    private WhiteboardModule whiteboardModule;

    protected WhiteboardBean getWhiteboardBean()
    {
        // Returns null when no module has been injected.
        return whiteboardModule != null ? whiteboardModule.getWhiteboardBean() : null;
    }

    public void doexecute()
        throws CommandExecutionException
    {
        validateIsOnlineAndIsChair();
        WhiteboardBean bean = getWhiteboardBean();

        // A false result from the bean means protection cannot be applied at this time.
        if (!bean.protectWhiteboardCmd(true))
            throw new CommandContextException("Cannot protect Whiteboard right now", i18n
                    .getString(StringsProperties.PROTECTWHITEBOARDCMD_BADCONTEXTCANNOTPROTECT));
    }
}
