/*
 * Defines the wire protocol for breakout rooms on a Jinx channel. The constructor registers one
 * client property and the "breakout" channel. Each message starts with one of the command bytes
 * below. commandToString and messageToString turn a code and its payload into readable text.
 * getErrorMsg reads an error payload and localizes it with the group label.
 */
package com.dormelio.groupware.breakout;

import com.dormelio.groupware.LabelProps;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.jinx.ClientList;
import com.dormelio.jinx.JinxProtocolAdapter;
import com.dormelio.util.DebugFlag;
import com.dormelio.util.I18n;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * BreakoutProtocol implements the protocol handling for Breakout rooms.
 */
public class BreakoutProtocol
    extends JinxProtocolAdapter
{
    //--BreakoutProtocol constants------------------------------------

    static public I18n i18n = I18n.create(BreakoutProtocol.class);

    /**
     * The channel name and priority are passed to defineChannel in the constructor.
     */
    static public final String CHANNEL = "breakout";
    static public final byte PRIORITY = 0x2;

    static public final DebugFlag DEBUG = DebugFlag.get("breakout");

    static public final String LAST_PROP = "breakout.last";
    static public final String AUTO_MOBILE_PROP = "breakout.autoMobile";

    /**
     * Command codes. ERROR needs a cast because 0xff is beyond the signed byte range, so its
     * stored value is -1.
     */
    static public final byte CREATE_ROOM = 0x1;
    static public final byte DELETE_ROOM = 0x2;
    static public final byte JOIN_ROOM = 0x3;
    static public final byte RENAME_ROOM = 0x4;
    static public final byte REJOIN = 0x10;
    static public final byte REDISTRIBUTE = 0x11;
    static public final byte ERROR = (byte)0xff;

    //--BreakoutProtocol constructors---------------------------------

    /**
     * Creates a new instance of BreakoutProtocol.
     */
    public BreakoutProtocol()
    {
        // Registers the auto-mobile property under code 0x1 with a default of false.
        defineProperty(AUTO_MOBILE_PROP, (byte)0x1, Boolean.FALSE);

        defineChannel(CHANNEL, PRIORITY);
    }

    //--JinxProtocolAdapter methods-----------------------------------

    public String commandToString(byte command)
    {
        String result;

        switch(command)
        {
            case CREATE_ROOM:
                result = "CreateRoom";
                break;

            case DELETE_ROOM:
                result = "DeleteRoom";
                break;

            case JOIN_ROOM:
                result = "JoinRoom";
                break;

            case RENAME_ROOM:
                result = "RenameRoom";
                break;

            case REJOIN:
                result = "Rejoin";
                break;

            case ERROR:
                result = "Error";
                break;

            case REDISTRIBUTE:
                result = "Redistribute";
                break;
                
            // Unrecognized codes still produce text carrying the signed numeric value, so 0x20
            // prints as 32 and 0x80 prints as -128.
            default:
                result = "***** UNKNOWN BREAKOUT COMMAND CODE " + command +
                    " *****";
        }

        return result;
    }
    
    /**
     * Each case reads its fields in the exact order they sit in the stream. Reading one out of
     * order, or skipping one, would misread every later field of that message.
     */
    public String messageToString(byte command, DataInputStream istr)
    {
        StringBuffer desc = new StringBuffer(commandToString(command));

        try
        {
            switch(command)
            {
                case ERROR:
                    desc.append(" - ");
                    desc.append(getErrorMsg(istr, null));
                    break;

                // Layout: UTF room name, transient flag, short count, then that many shorts. For
                // example, "Team A", true, 2, 5, 7 yields "CreateRoom - Team A (transient,5,7)".
                case CREATE_ROOM:
                    desc.append(" - ");
                    desc.append(istr.readUTF());
                    desc.append(istr.readBoolean() ? " (transient" :
                        " (permanent");
                        
                    // A zero or negative count runs the loop no times, so only the closing
                    // parenthesis is appended.
                    int count = istr.readShort();
                    
                    for (int i = 0; i < count; ++i)
                    {
                        desc.append(",");
                        desc.append(istr.readShort());
                    }
                    
                    desc.append(")");
                    break;

                case DELETE_ROOM:
                    desc.append(" - ");
                    desc.append(istr.readShort());
                    break;

                case JOIN_ROOM:
                    desc.append(" - ");
                    desc.append(istr.readShort());
                    
                    // The first entry gets ": " and later ones get ",". Room 3 with entries 4 and
                    // 9 yields "JoinRoom - 3: 4,9", and an empty list yields "JoinRoom - 3".
                    String separator = ": ";
                    count = istr.readShort();

                    for (int i = 0; i < count; ++i)
                    {
                        desc.append(separator);
                        desc.append(istr.readShort());
                        separator = ",";
                    }
                    break;

                case RENAME_ROOM:
                    desc.append(" - ");
                    desc.append(istr.readShort());
                    desc.append(" -> '");
                    desc.append(istr.readUTF());
                    desc.append("'");
                    break;

                case REDISTRIBUTE:
                    if (istr.readBoolean())
                        desc.append(" - include moderators");
                    else
                        desc.append(" - except moderators");
                    break;

                // REJOIN carries no payload, so only the command name is shown.
                case REJOIN:
                    break;
            }
        }
        catch (IOException ex)
        {
            // On a truncated or unreadable payload, the text built so far is kept and the
            // exception is appended.
            desc.append(" - *** EXCEPTION '");
            desc.append(ex);
            desc.append("' ***");
        }

        return desc.toString();
    }

    /**
     * Reads a message key and then an argument as two UTF strings. The localized text receives the
     * group label as its first parameter and the argument as its second. If reading fails, it
     * returns fallback text naming the label. messageToString passes null for clients.
     */
    static public String getErrorMsg(DataInputStream istr, ClientList clients)
    {
        String label = LabelProps.get(clients, "Label.group");

        try
        {
            String msg = istr.readUTF();
            String arg = istr.readUTF();
            return i18n.getStringLegacy(msg, new Object[] { label, arg });
        }
        catch (IOException iox)
        {
            return "Unknown " + label + " error:" + iox;
        }
    }

    static public String getErrorMsg(ChannelDataEvent cde, ClientList clients)
    {
        try
        {
            // The inner getErrorMsg handles its own read failures. Null is returned only when
            // opening or closing the event stream fails, and any message already read is then
            // discarded.
            DataInputStream istr = cde.read();
            String msg = getErrorMsg(istr, clients);
            istr.close();
            return msg;
        }
        catch (IOException iox)
        {
            return null;
        }
    }
}
