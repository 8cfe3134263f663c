package com.dormelio.groupware.video;

import com.dormelio.jinx.JinxProtocolAdapter;
import com.dormelio.jinx.ProtocolResponder;
import com.dormelio.util.DebugFlag;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.DataInputStream;

/**
 * Defines the video channel, its command codes and its session properties. Command bytes below
 * VIDEO_DATA (0x20) are control messages. Bytes at or above it are video data, with the encoding
 * mode in the top three bits and flags in the low five.
 */
public class VideoProtocol extends JinxProtocolAdapter
{
    public static final DebugFlag LOGGING = DebugFlag.get("video");
    public static final DebugFlag LOGGING_RECEIVE_TRACE = DebugFlag
            .get("videoReceiveTrace");
    public static final String CHANNEL = "video";
    public static final byte PRIORITY = 2;
    /** Command code for a floor request message. */
    public static final byte FLOOR_REQUEST = 0x01;
    /** Command code for a floor release message. */
    public static final byte FLOOR_RELEASE = 0x02;
    /** Command code for a floor grant message. */
    public static final byte FLOOR_GRANT = 0x03;
    /** Command code for a floor revoke message. */
    public static final byte FLOOR_REVOKE = 0x04;
    /**
     * Quality code for the full 6 level quality range at 320x240 low res
     */ 
    public static final byte QUALITY_CC = 0x05;
    /**
     * Quality code for a 3 level quality range starting at 3 and going to 5 at 320x240
     * low res
     */
    public static final byte QUALITY_CG = 0x06;
    /**
     * Quality code for the full 6 level quality range at 640x480 high res; this is the
     * only instruction valid for a recorder
     */
    public static final byte QUALITY_FC = 0x07;
    /**
     * Quality code for a 3 level (1 of which is used) quality range at 640x480 high res
     */
    public static final byte QUALITY_FG = 0x08;
    /**
     * Quality code for a descending multicast mode at 320x240 low res
     */
    public static final byte QUALITY_MC = 0x09;
    /**
     * Quality code for a 3 level (1 of which is used) quality range at 320x240 low res
     */
    public static final byte QUALITY_MG = 0x0a;
    /** Command code for a quality query message. */
    public static final byte QUERY_STATE = 0x0b;
    /** Command code for a video resume message. */
    public static final byte RESUME = 0x0c;
    /** Command code for a video suspend message. */
    public static final byte SUSPEND = 0x0d;
    /** Command code for a user no longer bandwidth throttled message. */
    public static final byte USER_OKAY = 0x0e;
    /** Command code for a user bandwidth slow message. */
    public static final byte USER_SLOW = 0x0f;
    /** Command code for a user bandwidth very slow message. */
    public static final byte USER_VERY_SLOW = 0x10;
    /** Command code for a user bandwidth suspended message. */
    public static final byte USER_SUSPENDED = 0x11;
    /** Command code for a video data acknowledgement message. */
    public static final byte VIDEO_DATA_ACK = 0x12;
    /** Command code for a frame rate notification message */
    public static final byte FRAME_RATE = 0x13;
    /** Command code for a main filmer message */
    public static final byte MAIN_FILMER = 0x14;
    /*
     * the main filmer is new or there is no longer a main filmer for the client who is
     * in "navigate" mode
     */
    public static final byte MAIN_FILMER_ALL = 0x15;
    /** Command code for a follow moderator focus message */
    public static final byte FOLLOW_MODERATOR_FOCUS = 0x16;
    /** Command code for a frame sync message */
    public static final byte FRAME_SYNC = 0x17;
    
    /**
     * Flag bit mask to indicate the end of a video frame. The opposite of this signals
     * the beginning of a video frame.
     */
    public static final byte FRAME_END_FLAG = 0x01;
    /**
     * Flag bit mask to indicate the start of a video frame. The opposite of this
     * signals the end of a video frame.
     */
    public static final byte FRAME_START_FLAG = 0x02;
    /** Bit mask covering both the frame start and frame end flags. */
    public static final byte FRAME_START_AND_END_MASK = FRAME_END_FLAG
            | FRAME_START_FLAG;
    
    /**
     * Position of a packet within a frame, taken from the two low flag bits. 0x03 is a whole frame
     * in one packet, 0x02 the first packet, 0x00 a middle one and 0x01 the last.
     */
    public static final byte COMPLETE_FRAME_CODE = FRAME_END_FLAG | FRAME_START_FLAG;
    public static final byte FRAME_END_CODE = FRAME_END_FLAG;
    public static final byte FRAME_MIDDLE_CODE = 0;
    public static final byte FRAME_START_CODE = FRAME_START_FLAG;    
    
    /** Flag bit mask to indicate a key frame. */
    public static final byte IS_KEYFRAME_FLAG = 0x04;
    /** Flag bit mask to indicate a packet requires an acknowledgement message */
    public static final byte NEED_ACK_FLAG = 0x08;
    /** Flag bit mask to indicate a packet has a cyclic redundancy check */
    public static final byte HAS_CRC_FLAG = 0x10;
    
    /**
     * The low five bits hold the flags 0x01 to 0x10, so modes start at bit 5. A large high quality
     * key frame sent whole with a CRC is (5 << 5) | 0x10 | 0x04 | 0x03 = 0xB7, which as a signed
     * byte is -73.
     */
    public static final int VIDEO_FLAGS_CNT = 5;
    /** Command code for video data. */
    public static final byte VIDEO_DATA = (byte)(0x01 << VIDEO_FLAGS_CNT);
    /** Field name for the server capable property. */
    public static final String ACTIVE_PROPERTY = "videoActive";
    /** Field name for the state machine debugging property */
    public static final String DEBUG_STATE_MACHINE_PROPERTY = "videoStateMachine";
    /** Field name for the video capable property. */
    public static final String ENABLE_PROPERTY = "videoEnable";
    /** Field name for the video floor property. */
    public static final String FLOOR_PROPERTY = "videoFloor";
    /** Field name for the server maximum filmer count property. */
    public static final String MAX_FILMERS_PROPERTY = "videoMaxTalkers";
    /**
     * Field name for the moderator set maximum filmer limit server property.
     */
    public static final String MAX_FILMERS_LIMIT_PROPERTY = "videoMaxFilmersLimit";
    /** Field name for the watchdog delay property. */
    public static final String WATCH_DOG_DELAY_PROPERTY = "videoWatchdogDelay";
    /** Field name for the server encoding mode property. */
    public static final String MODE_PROPERTY = "encodingMode";
    /** Encoding mode indicating any mode. */
    public static final int MODE_UNDEFINED = 0;
    /** Encoding mode for the classic mode. */
    public static final int MODE_CLASSIC = 1;
    /** Encoding mode for the high quality thumbnail size mode. */
    public static final int MODE_HQ_THUMBNAIL = 2;
    /** Encoding mode for the high quality small size mode. */
    public static final int MODE_HQ_SMALL = 3;
    /** Encoding mode for the high quality medium size mode. */
    public static final int MODE_HQ_MEDIUM = 4;
    /** Encoding mode for the high quality large size mode. */
    public static final int MODE_HQ_LARGE = 5;
    /** Field name for the status property. */
    public static final String STATUS_PROPERTY = "videoStatus";
    /** Status indicating there is no problem. */
    public static final int STATUS_CLEAR = 0;
    /** Status indicating heavy congestion. */
    public static final int STATUS_RED = 1;
    /** Status indicating moderate congestion. */
    public static final int STATUS_YELLOW = 2;
    /** Status indicating pinching the floor. */
    public static final int STATUS_YELLOW_RED = 3;
    
    /**
     * Set by injection; getResponder needs it set before first use.
     */
    private Provider<VideoResponder> provider;
    
    public VideoProtocol()
    {
        this(false);
    }
    
    /**
     * defaultAccess sets the initial values of the enable and floor properties. The rest have
     * fixed defaults, such as one filmer and a moderator limit of six.
     */
    public VideoProtocol(boolean defaultAccess)
    {
        defineChannel(CHANNEL, PRIORITY);
        
        defineProperty(ACTIVE_PROPERTY, (byte)0,
                Boolean.FALSE.booleanValue());
        defineProperty(DEBUG_STATE_MACHINE_PROPERTY, (byte)1, 
                Boolean.FALSE.booleanValue());
        defineProperty(ENABLE_PROPERTY, (byte)1, new Boolean(defaultAccess)
                .booleanValue());
        defineProperty(FLOOR_PROPERTY, (byte)0, new Boolean(
                defaultAccess).booleanValue());
        defineProperty(MAX_FILMERS_PROPERTY, (byte)1, new Integer(
                VideoConstants.DEFAULT_MAX_FILMERS).intValue());
        defineProperty(MAX_FILMERS_LIMIT_PROPERTY, (byte)1, new Integer(
                VideoConstants.DEFAULT_MAX_FILMERS_LIMIT).intValue());
        defineProperty(MODE_PROPERTY, (byte)1, new Integer(MODE_CLASSIC)
                .intValue());
        defineProperty(WATCH_DOG_DELAY_PROPERTY, (byte)1, new Integer(5000)
                .intValue());
    }
    
    @Inject
    protected void initResponder(Provider<VideoResponder> responder)
    {
        provider = responder;
    }
    
    /**
     * Translate a video command into a name.
     * 
     * @param cmd video command.
     * 
     * @return video command name.
     */
    public static String commandName(byte cmd)
    {
        String desc;
        int mode;
        
        // Mask to unsigned first. Data bytes for modes 4 and 5 are negative, so without the mask
        // 0xA0 (-96) would compare below 0x20 and be reported as an unknown control command.
        if ((cmd & 0xFF) < VIDEO_DATA)
        {
            switch (cmd)
            {
                case FLOOR_REQUEST:
                    desc = "FLOOR_REQUEST";
                    break;
                case FLOOR_RELEASE:
                    desc = "FLOOR_RELEASE";
                    break;
                case FLOOR_GRANT:
                    desc = "FLOOR_GRANT";
                    break;
                case FLOOR_REVOKE:
                    desc = "FLOOR_REVOKE";
                    break;
                case QUALITY_CC:
                    desc = "QUALITY_CC";
                    break;
                case QUALITY_CG:
                    desc = "QUALITY_CG";
                    break;
                case QUALITY_FC:
                    desc = "QUALITY_FC";
                    break;
                case QUALITY_FG:
                    desc = "QUALITY_FG";
                    break;
                case QUALITY_MC:
                    desc = "QUALITY_MC";
                    break;
                case QUALITY_MG:
                    desc = "QUALITY_MG";
                    break;
                case QUERY_STATE:
                    desc = "QUERY_STATE";
                    break;
                case RESUME:
                    desc = "RESUME";
                    break;
                case SUSPEND:
                    desc = "SUSPEND";
                    break;
                case USER_OKAY:
                    desc = "USER_OKAY";
                    break;
                case USER_SLOW:
                    desc = "USER_SLOW";
                    break;
                case USER_VERY_SLOW:
                    desc = "USER_VERY_SLOW";
                    break;
                case USER_SUSPENDED:
                    desc = "USER_SUSPENDED";
                    break;
                case VIDEO_DATA_ACK:
                    desc = "VIDEO_DATA_ACK";
                    break;
                case FRAME_RATE:
                    desc = "FRAME_RATE";
                    break;
                case MAIN_FILMER:
                    desc = "MAIN_FILMER";
                    break;
                case MAIN_FILMER_ALL:
                    desc = "MAIN_FILMER_ALL";
                    break;
                case FOLLOW_MODERATOR_FOCUS:
                    desc = "FOLLOW_MODERATOR_FOCUS";
                    break;
                case FRAME_SYNC:
                    desc = "FRAME_SYNC";
                    break;                    
                default:
                    desc = "[Unknown video command: 0x" + Integer.toHexString(cmd) + "]";
                    break;
            }
        }
        else
        {
            // The three mode bits give 0 to 7; only 1 to 5 have names.
            mode = (cmd & 0xFF) >> VIDEO_FLAGS_CNT;
            
            switch (mode)
            {
                case MODE_CLASSIC:
                    desc = "CLASSIC_VIDEO_DATA";
                    break;
                case MODE_HQ_THUMBNAIL:
                    desc = "HQ_THUMBNAIL_VIDEO_DATA";
                    break;
                case MODE_HQ_SMALL:
                    desc = "HQ_SMALL_VIDEO_DATA";
                    break;
                case MODE_HQ_MEDIUM:
                    desc = "HQ_MEDIUM_VIDEO_DATA";
                    break;
                case MODE_HQ_LARGE:
                    desc = "HQ_LARGE_VIDEO_DATA";
                    break;
                default:
                    desc = "[Unknown video mode: 0x" + mode + "]";
                    break;
            }
            
            // Flag names are appended in a fixed order, for example
            // "HQ_LARGE_VIDEO_DATA+FRAME_START_FLAG+FRAME_END_FLAG+IS_KEYFRAME_FLAG" for 0xA7.
            if ((cmd & FRAME_START_FLAG) != 0)
                desc += "+FRAME_START_FLAG";
            if ((cmd & FRAME_END_FLAG) != 0)
                desc += "+FRAME_END_FLAG";
            if ((cmd & IS_KEYFRAME_FLAG) != 0)
                desc += "+IS_KEYFRAME_FLAG";
            if ((cmd & NEED_ACK_FLAG) != 0)
                desc += "+NEED_ACK_FLAG";
            if ((cmd & HAS_CRC_FLAG) != 0)
                desc += "+HAS_CRC_FLAG";
        }
        
        return desc;
    }
    
    @Override
    public String commandToString(byte cmd)
    {
        return commandName(cmd);
    }
    
    @Override
    public ProtocolResponder getResponder()
    {
        return provider.get();
    }
    
    /**
     * Decodes the payload only for commands known to carry one; all others return just the name.
     * Reading advances the given stream. A short or failing read is reported in the text instead
     * of thrown.
     */
    @Override
    public String messageToString(byte cmd, DataInputStream input)
    {
        String msg = commandToString(cmd);
        
        try
        {
            // Every case is below 0x20, so data commands never match and add nothing to the name.
            switch (cmd)
            {
                case FLOOR_GRANT:
                case FLOOR_REVOKE:
                case USER_OKAY:
                case USER_SLOW:
                case USER_VERY_SLOW:
                case USER_SUSPENDED:
                case MAIN_FILMER:
                case MAIN_FILMER_ALL:
                {
                    // Client address, read as a big-endian signed 16-bit value.
                    short who = input.readShort();
                    
                    msg += " - " + who;
                    break;
                }
                case FRAME_RATE:
                {
                    // Mask so that rates above 127 print as 128 to 255 rather than as negatives.
                    int frameRate = input.readByte() & 0xFF;
                    msg += " = " + frameRate;
                    break;
                }
                case FOLLOW_MODERATOR_FOCUS:
                {
                    boolean follow = input.readBoolean();
                    msg += " = " + follow;
                    break;
                }
            }
        }
        catch (Exception ex)
        {
            msg += " - [Exception while decoding message - " + ex + "]";
        }
        
        return msg;
    }
    
    /**
     * Translate a video encoding mode into a name.
     * 
     * @param mode video encoding mode.
     * 
     * @return video encoding mode name.
     */
    public static String modeName(int mode)
    {
        String desc;
        
        switch (mode)
        {
            case MODE_UNDEFINED:
                desc = "UNDEFINED";
                break;
            case MODE_CLASSIC:
                desc = "CLASSIC";
                break;
            case MODE_HQ_THUMBNAIL:
                desc = "HQ_THUMBNAIL";
                break;
            case MODE_HQ_SMALL:
                desc = "HQ_SMALL";
                break;
            case MODE_HQ_MEDIUM:
                desc = "HQ_MEDIUM";
                break;
            case MODE_HQ_LARGE:
                desc = "HQ_LARGE";
                break;
            default:
                desc = "[Unknown video mode: 0x" + Integer.toHexString(mode) + "]";
                break;
        }
        
        return desc;
    }
}
