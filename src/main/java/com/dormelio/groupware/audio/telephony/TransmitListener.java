/*
 * Callback that receives each mono sample array taken off a TransmitQueue.
 */
package com.dormelio.groupware.audio.telephony;

public interface TransmitListener
{
    void onTransmit(short[] monoAudio);
}
