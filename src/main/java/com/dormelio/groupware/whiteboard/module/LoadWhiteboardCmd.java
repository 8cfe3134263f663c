/*
 * Validates a chair's request to load a whiteboard file from a URL and broadcasts it to the
 * conference as a serialized LoadRemoteMessageObject. The setters collect the file URL, the action
 * name, the target screen key and two search flags. doexecute then checks that the caller is chair
 * and accepts only agenda, http, https and ftp URLs. It maps the action name to an integer code
 * and a target screen, splits the target's object ID into a sequence number and a client ID, and
 * writes the message into a ChannelDataEvent fired through the whiteboard bean.
 */
package com.dormelio.groupware.whiteboard.module;

import com.dormelio.engine.CommandExecutionException;
import com.dormelio.engine.CommandParameterException;
import com.dormelio.engine.command.LoadWhiteboardCommand;
import com.dormelio.groupware.whiteboard.LoadRemoteMessageObject;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.ObjectUID;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.util.I18n;
import com.google.inject.Inject;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

public class LoadWhiteboardCmd
    extends AbstractWhiteboardCommand implements LoadWhiteboardCommand
{
    /**
     * When this is null and no target is found, the error reports the current screen rather than a
     * named one.
     */
    protected String screenKey = null;
    protected boolean rootSearch = false;
    protected boolean searchChildren = false;
    private String action = null;
    private String fileURL = null;
    /**
     * Maps lowercase action names to Integer action codes; names mapped to null still count as
     * valid, because validation uses containsKey and doexecute picks their codes itself.
     */
    private HashMap actionMap = new HashMap();

    @Inject
    private I18n i18n;

    /**
     * Default constructor; registers the supported actions.
     */

    public LoadWhiteboardCmd()
    {
        actionMap.put("before", new Integer(4));
        actionMap.put("after", new Integer(1));
        actionMap.put("replace", new Integer(16));
        actionMap.put("subtopic", new Integer(ActionUtilities.SUBTOPIC));
        // Doesn't need an action constant; see doexecute() below
        actionMap.put("replaceall", null);
        actionMap.put("beginning", null);
        actionMap.put("end", null);
    }

    public void setFile(String fileURL)
    {
        this.fileURL = fileURL;
    }

    public void setAction(String action)
    {
        this.action = action;
    }

    public void setScreen(String screenKey)
    {
        this.screenKey = screenKey;
    }

    public void setSearchFromScreenGroup(boolean rootSearch)
    {
        this.rootSearch = rootSearch;
    }

    public void setSearchSubTopics(boolean searchChildren)
    {
        this.searchChildren = searchChildren;
    }

    public String[] getAvailableActions()
    {
        // Lists every registered name, including the null-mapped ones; the order follows HashMap
        // iteration and is not fixed.
        return (String[]) actionMap.keySet().toArray(new String[0]);
    }

    public void doexecute()
        throws CommandExecutionException
    {
        WhiteboardBean bean = getWhiteboardBean();
        WhiteboardContext context = bean.getContext();
        ScreenModel currentScreen = context.getController().getScreen();

        validateIsChair();

        // An unset or empty URL is rejected before any parsing.
        if (fileURL == null || fileURL.length() < 1)
            throw new CommandParameterException("File parameter must be set",
                    i18n.getString(StringsProperties.LOADWHITEBOARDCMD_BADPARAMFILENOTSET));

        URL url = null;

        try {
            URL u = new URL(fileURL);
            // Lowercasing with an English locale keeps the protocol comparison independent of the
            // default locale.
            String proto = u.getProtocol().toLowerCase(Locale.ENGLISH);

            if (!(proto.equals("agenda") || proto.equals("http") || proto.equals("ftp")
                    || proto.equals("https")))
                throw new CommandParameterException("Disallowed URL: " + fileURL, i18n.getString(
                        StringsProperties.LOADWHITEBOARDCMD_BADPARAMURLNOTSUPPORTED,
                        new Object[] { fileURL }));

            url = u;
        } catch (MalformedURLException ex) {
            throw new CommandParameterException("Invalid URL: " + fileURL, i18n.getString(
                    StringsProperties.LOADWHITEBOARDCMD_BADPARAMINVALIDURL, new Object[] { fileURL }));
        }

        // A null action stays null, and containsKey(null) is false because no null key is
        // registered, so a missing action is rejected below.
        String laction = action == null ? null : action.toLowerCase(Locale.ENGLISH);

        if (!actionMap.containsKey(laction))
            throw new CommandParameterException("Invalid action parameter", i18n.getString(
                    StringsProperties.LOADWHITEBOARDCMD_BADPARAMINVALIDACTION, new Object[] { action }));

        // "replaceall", "beginning" and "end" act on the screen group itself
        // (ScreenRoot), whose children hold both the beginning and the end.

        ScreenModel s = null;
        int act;

        // This branch handles the three group-level actions, and also any action when the current
        // screen is private and there are no public screens; then grp stays null, and an action
        // such as "before" reaches the final else with code 2 and no target.
        if (laction.equals("replaceall") || laction.equals("beginning")
                || laction.equals("end") || (currentScreen.isPrivate()
                && context.getDataModel().getPublicScreens() == null)) {
            ScreenRoot grp = null;

            // Only a public current screen yields a group: either the screen is the ScreenRoot
            // itself or its root is cast to one.
            if (!currentScreen.isPrivate())
                if (currentScreen instanceof ScreenRoot) {
                    grp = (ScreenRoot) currentScreen;
                } else {
                    grp = (ScreenRoot) currentScreen.getRoot();
                }
            if (laction.equals("replaceall")) {
                act = 16;
                s = grp;
            } else if (laction.equals("beginning")) {
                act = 4;
                // Without a group, "beginning" has no target screen, so the decoded IDs below are
                // skipped.
                if (grp != null)
                    s = grp.getScreenDelegate();
                else
                    s = null;
            } else {
                act = 2;
                s = grp;
            }
        } else {
            // No null is unboxed here, because every null-mapped name takes the branch above.
            act = ((Integer) actionMap.get(laction)).intValue();
            // A private current screen searches the main group and a public one searches its own
            // group; both use screenKey and the two search flags.
            if (currentScreen.isPrivate())
                s = findScreenInMainGroup(screenKey, rootSearch, searchChildren);
            else
                s = findScreenInCurrentGroup(screenKey, rootSearch, searchChildren);

            if (s == null)
                if (screenKey != null)
                    throw new CommandParameterException("Unable to find the target screen", i18n
                            .getString(StringsProperties.WHITEBOARDCMD_BADRESULTSCREENNOTFOUND,
                                    new Object[] { screenKey }));
                else
                    throw new CommandParameterException("Unable to find the current screen", i18n
                            .getString(StringsProperties.WHITEBOARDCMD_BADRESULTCURRENTSCREENNOTFOUND));
        }

        // If screen is null, the clientID and sequenceNumber stay -1

        int sequence = -1;
        short clientId = -1;

        if (s != null) {
            // The object ID carries both the sequence number and the client ID, which ObjectUID
            // decodes separately.
            Long oid = s.getObjectID();

            sequence = ObjectUID.decodeSequence(oid);
            clientId = ObjectUID.decodeClientId(oid);
        }

        // The local client ID, or -1 when there is no target, is translated to its conference form
        // before sending.
        short conferenceClientId = context.getIDProcessor().localToConference(clientId);

        LoadRemoteMessageObject msg = new LoadRemoteMessageObject();

        msg.setFileURL(url);
        msg.setAction(act);
        msg.setSequenceNumber(sequence);
        msg.setClientId(conferenceClientId);

        try {
            // The event is created with fixed channel and type arguments, and the message is
            // Java-serialized into its write stream.
            ChannelDataEvent e = ChannelDataEvent.getInstance(bean, (short) 0, (byte) -95);

            ObjectOutputStream out = new ObjectOutputStream(e.write());

            out.writeObject(msg);
            // Closing flushes the serialized bytes into the event before it is fired.
            out.close();

            bean.fireChannelData(e);
        } catch (IOException e) {
            // A write failure is rethrown as a CommandExecutionException and the event is not
            // fired.
            throw new CommandExecutionException("Error while writing to ChannelDataEvent: "
                    + e.toString(), i18n.getString(
                    StringsProperties.LOADWHITEBOARDCMD_BADRESULTERROROCCURRED,
                    new Object[] { e.getMessage() }));
        }
    }
}
