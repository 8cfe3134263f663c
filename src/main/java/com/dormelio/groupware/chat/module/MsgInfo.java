package com.dormelio.groupware.chat.module;

import com.dormelio.groupware.chat.Chat;

/**
 * Simple container for a chat message or an informational text, together with
 * its start and finish positions.
 */
class MsgInfo
{
    /**
     * Construct a Message for a public or private <code>Chat</code>.
     *
     * @param msg a <code>Chat</code> containing the data.
     */
    public MsgInfo(Chat msg)
    {
        // Each constructor sets only one of msg and txt. start and finish stay 0 until they are
        // set, and nothing checks that start is no greater than finish.
        this.setMsg(msg);
    }

    /**
     * Convenience method for an informational MsgInfo text.
     *
     * @param txt the <code>String</code> display text for the information message.
     */
    public MsgInfo(String txt)
    {
        this.setTxt(txt);
    }

    /**
     * Convenience method. Returns data in the info encoded in a readable string.
     *
     * @return <code>String</code> containing start, finish, and the txt field or,
     *         if there is none, the <code>msg</code> field.
     */
    public String toString()
    {
        // txt takes precedence, so an object holding both prints txt. For example, start 10,
        // finish 25 and txt "Welcome" give "[10-25] Welcome". With neither set, it prints "[0-0]
        // null".
        if (this.getTxt() != null)
        {
            return ("[" + this.getStart() + "-" + this.getFinish() + "] " + (this.getTxt()));
        }
        else
        {
            return ("[" + this.getStart() + "-" + this.getFinish() + "] " + (this.getMsg()));
        }
    }

    /**
     * Sets the start position of the message.
     *
     * @param start an <code>int</code> representing the start of the message.
     */
    public void setStart(int start)
    {
        this.start = start;
    }

    /**
     * Returns the start position of the message.
     *
     * @return an <code>int</code> value representing the start of the message.
     */
    public int getStart()
    {
        return start;
    }

    /**
     * Sets the ending position of the message.
     *
     * @param finish an <code>int</code> representing the end of the message.
     */
    public void setFinish(int finish)
    {
        this.finish = finish;
    }

    /**
     * Gets ths ending position of the message.
     *
     * @return an <code>int</code> value representing the end of the message.
     */
    public int getFinish()
    {
        return finish;
    }

    /**
     * Sets the informational text.
     *
     * @param txt <code>String</code> containing text for display.
     */
    public void setTxt(String txt)
    {
        this.txt = txt;
    }

    /**
     * Returns the informational text.
     *
     * @return <code>String</code> informational text.
     */
    public String getTxt()
    {
        return txt;
    }

    /**
     * Sets a <code>Chat</code> into a MsgInfo.
     *
     * @param msg a Chat to store in the MsgInfo.
     */
    public void setMsg(Chat msg)
    {
        this.msg = msg;
    }

    /**
     * Returns the Chat stored within this MsgInfo.
     *
     * @return <code>Chat</code> containing a message.
     */
    public Chat getMsg()
    {
        return msg;
    }

    /** The <code>Chat</code> representing a user's chat message. */
    private Chat msg;

    /** <code>String</code> containing informational text. */
    private String txt;

    /**
     * <code>int</code> representing the starting point of the message.
     */
    private int start;

    /**
     * <code>int</code> representing the finishing point of the message.
     */
    private int finish;
}
