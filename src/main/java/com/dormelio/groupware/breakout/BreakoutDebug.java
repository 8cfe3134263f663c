/*
 * Holds a shared DebugFlag looked up under "breakout.ui"; the private constructor prevents
 * instances, so the flag is only reached statically.
 */
package com.dormelio.groupware.breakout;

import com.dormelio.util.DebugFlag;

public class BreakoutDebug
{
    //--BreakoutDebug constants---------------------------------------

    public static final DebugFlag UI = DebugFlag.get("breakout.ui");
    
    //--BreakoutDebug constructors------------------------------------

    /**
     * Standard constructor.
     */
    private BreakoutDebug()
    {};
}
