/*
 * Callback that receives each channel data event taken off a ReceiveQueue.
 */
package com.dormelio.groupware.audio.telephony;

import com.dormelio.jinx.ChannelDataEvent;

public interface ReceiveListener
{
    void onReceive(ChannelDataEvent cde);
}
