package com.dormelio.groupware.audio.telephony;

import com.dormelio.util.DebugFlag;

/**
 * Holder for the telephony bridge's debug flags, each looked up by name.
 */
public class BridgeDebug
{
    /**
     * Debug flag for bridge announcements.
     */
    public static final DebugFlag ANNOUNCE = DebugFlag.get(
        "audio.bridge.announce");
}
