package com.dormelio.groupware.video;

/**
 * Videoconferencing constants.
 */
public class VideoConstants
{
    /* -----[ Encoding Parameters ]----- */
    
    /**
     * High quality large frame width.
     */
    public static final int HQ_LARGE_FRAME_WIDTH = 640;
    /**
     * High quality large frame height.
     */
    public static final int HQ_LARGE_FRAME_HEIGHT = 480;
    /**
     * High quality medium frame width.
     */
    public static final int HQ_MEDIUM_FRAME_WIDTH = 320;
    /**
     * High quality medium frame height.
     */
    public static final int HQ_MEDIUM_FRAME_HEIGHT = 240;
    /**
     * High quality small frame width.
     */
    public static final int HQ_SMALL_FRAME_WIDTH = 160;
    /**
     * High quality small frame height.
     */
    public static final int HQ_SMALL_FRAME_HEIGHT = 120;
    /**
     * High quality thumbnail frame width.
     */
    public static final int HQ_THUMBNAIL_FRAME_WIDTH = 80;
    /**
     * High quality thumbnail frame height.
     */
    public static final int HQ_THUMBNAIL_FRAME_HEIGHT = 60;
    
    /**
     * Fine quality frame width.
     */
    public static final int FINE_FRAME_WIDTH = 320;
    /**
     * Fine quality frame height.
     */
    public static final int FINE_FRAME_HEIGHT = 240;
    
    /**
     * Maximum quality number.
     */
    public static final int MAX_QUALITY = 5;
    
    /**
     * Number of quality levels.
     */
    public static final int NUM_QUALITY_LEVELS = VideoConstants.MAX_QUALITY + 1;
    
    /* -----[ Client Parameters ]----- */
    /**
     * Whether video packets carry a cyclic redundancy check.
     */
    public static final boolean USE_CRC = true;
    
    /**
     * Maximum number of video filmers allowed.
     */
    public static final int DEFAULT_MAX_FILMERS = 1;
    /**
     * Maximum number of video filmers allowed to be specified by a moderator.
     */
    public static final int DEFAULT_MAX_FILMERS_LIMIT = 6;
    /**
     * The hard-wired maximum number of video filmers allowed to be specified by a
     * moderator.
     */
    public static final int MAX_FILMERS_LIMIT = 9;
    
    /* -----[ Server Parameters ]----- */
    
    public static final double JINX_TCP_IP_OVERHEAD_FACTOR = 1.0566666666666666;
    
    /**
     * Maximum frame rate allowed for any one client.
     */
    public static final int MAX_FRAME_RATE_LIMIT = 30;
    
    /**
     * Millisecond interval for video data frame bursting
     */
    public static final int SEND_BURST_MILLIS = 750;
    
    /**
     * A safe limit on the number of frames sent out in a burst
     */
    public static final int SEND_BURST_FRAME_LIM = 4;
    
    /**
     * The portion of available bandwidth in the broadband class that should be escrowed
     * for video if no application or user limit is set.
     */
    public static final double VIDEO_BANDWIDTH_SHARE_FACTOR = 0.75;
    
    /**
     * Maximum permitted message length
     */
    public static final int MAX_MSG_LEN = 500;
}
