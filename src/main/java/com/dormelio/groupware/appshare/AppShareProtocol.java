package com.dormelio.groupware.appshare;

import com.dormelio.jinx.Bytes;
import com.dormelio.jinx.JinxProtocolAdapter;
import com.dormelio.jinx.ProtocolResponder;
import com.dormelio.util.ShortList;

import java.io.DataInputStream;

/**
 * Defines the application sharing protocol: the command codes, the remote start and reply
 * codes, the status codes, and the properties and channel used by the module. Also provides
 * shared utility methods for both host and client sides.
 *
 * @see com.dormelio.groupware.appshare.AppShareMessage
 * @see com.dormelio.groupware.appshare.AppShareResponder
 * @see com.dormelio.groupware.appshare.AppShareTile
 * @see com.dormelio.groupware.appshare.AppShareTileDecoder
 */
public final class AppShareProtocol extends JinxProtocolAdapter {
    // Protocol Command Code Constants

    /** Command code for an array of app-share commands */
    public final static int MULTI_CMD = 1;
    /** Command code for app-share protocol start messages */
    public final static int START_CMD = 2;
    /** Command code for app-share protocol start ack messages */
    public final static int START_ACK_CMD = 3;
    /** Command code for app-share protocol stop messages */
    public final static int STOP_CMD = 4;
    /** Command code for app-share protocol bring-to-front messages */
    public final static int FRONT_CMD = 5;
    /** Command code for app-share protocol refresh messages */
    public final static int REFRESH_CMD = 33;
    /** Command code for app-share protocol flush messages */
    public final static int FLUSH_CMD = 6;
    /** Command code for app-share protocol flush ack messages */
    public final static int FLUSH_ACK_CMD = 7;
    /** Command code for app-share protocol move AOI messages */
    public final static int AOI_MOVE_CMD = 8;
    /** Command code for app-share protocol Adding AOI messages */
    public final static int AOI_ADD_CMD = 10;
    /** Command code for app-share protocol removing AOI messages */
    public final static int AOI_REMOVE_CMD = 9;
    /** Command code for app-share protocol screen data messages */
    public final static int SCREEN_DATA_CMD = 11;
    /** Command code for app-share protocol data acknowledgement/throttle messages */
    public final static int DATA_ACK_CMD = 12;
    /** Command code for app-share protocol cursor change messages */
    public final static int CURSOR_CMD = 13;
    /** Command code for app-share remote grant control messages */
    public final static int CONTROL_GRANT_CMD = 14;
    /** Command code for app-share remote release control messages */
    public final static int CONTROL_RELEASE_CMD = 15;
    /** Command code for app-share remote revoke control messages */
    public final static int CONTROL_REVOKE_CMD = 16;
    /** Command code for app-share mouse move messages */
    public final static int MOUSE_MOVE_CMD = 17;
    /** Command code for app-share mouse down messages */
    public final static int MOUSE_DOWN_CMD = 18;
    /** Command code for app-share mouse up messages */
    public final static int MOUSE_UP_CMD = 19;
    /** Command code for app-share mouse drag messages */
    public final static int MOUSE_DRAG_CMD = 21;
    /** Command code for app-share mouse click messages */
    public final static int MOUSE_CLICK_CMD = 20;
    /** Command code for app-share scroll wheel messages */
    public final static int SCROLL_WHEEL_CMD = 32;
    /** Command code for app-share key button messages */
    public final static int KEY_CMD = 22;
    /** Command code for app-share subscription notification messages */
    public final static int SUBSCRIBE_CMD = 23;
    /** Command code for app-share status update messages */
    public final static int STATUS_CMD = 24;
    /** Command code for app-share window change messages */
    public final static int WINDOW_CHANGE_CMD = 25;
    /** Command code for app-share cache size change messages */
    public final static int CACHE_CHANGE_CMD = 26;
    /** Command code for app-share change ack messages */
    public final static int CHANGE_ACK_CMD = 27;
    /** Command code for app-share remote query messages */
    public final static int REMOTE_QUERY_CMD = 28;
    /** Command code for app-share remote start messages */
    public final static int REMOTE_START_CMD = 29;
    /** Command code for app-share remote reply messages */
    public final static int REMOTE_REPLY_CMD = 30;
    /** Command code for app-share remote auth messages */
    public final static int REMOTE_AUTH = 31;
    /** Command code for app-share resolution change messages */
    public final static int RESOLUTION_CHANGE_CMD = 34;
    /**
     * The array is indexed by command code - 1. Entries must therefore follow numeric code order,
     * not the order the constants are declared above: Refresh (33) and Scroll Wheel (32) sit near
     * the end, and Remove AOI (9) comes before Add AOI (10). A new command code needs its name
     * placed at index code - 1, or getCommandString returns the wrong text.
     */
    private final static String[] COMMANDS = {"Multi-command", // 1

        "Start", 		// 2
        "Start Acknowlege", // 3
        "Stop", 		// 4
        "Front", 		// 5
        "Flush", 		// 6
        "FlushAck", 	// 7
        "Move AOI", 	// 8
        "Remove AOI",   // 9
        "Add AOI", 		// 10
        "Screen Data",  // 11
        "Data Acknowlege", // 12
        "Cursor", 		// 13
        "Grant Control", // 14
        "Release Control", // 15
        "Revoke Control", // 16
        "Mouse Move", 	// 17
        "Mouse Button Down", // 18
        "Mouse Button Up",   // 19
        "Mouse Click",  // 20
        "Mouse Drag", 	// 21
        "Keyboard I/O", // 22
        "Subscribe", 	// 23
        "Status",		// 24
        "Window Change", // 25
        "Cache Change", // 26
        "Change Acknowlege", // 27
        "Remote Query",	// 28
        "Remote Start", // 29
        "Remote Reply",	// 30
        "Remote Authorization", // 31
        "Scroll Wheel",		// 32
        "Refresh", 			// 33
        "Resolution Change", // 34
    };

    // Sizes:

    /** Maximum length of a received acknowledge */
    public static final int MAX_ACK_LENGTH = 64 * 1024 - 1;

    // Protocol Remote Start Constants:

    /** Remote-Start Flag indicating the desktop should be shared */
    public final static int REMOTE_START_DESKTOP = 1;
    /** Remote-Start Flag indicating a region area should be shared */
    public final static int REMOTE_START_REGION = 2;
    /** Remote-Start Flag indicating a an application window should be shared */
    public final static int REMOTE_START_APP = 3;
    /** Remote-Start Flag indicating a control should switch users */
    public final static int REMOTE_START_CONTROL = 4;
    /** Remote-Start Flag indicating a control should stop */
    public final static int REMOTE_START_STOP = 5;
    /**
     * Entries follow the REMOTE_START_* mode values 1 to 5 in order, so mode m names entry m - 1.
     */
    public final static String[] REMOTE_START_MODES = {"Desktop", // 1
        "Region", 		// 2
        "Application", 	// 3
        "Control", 		// 4
        "Stop", 		// 5
    };

    // flags for use with REMOTE_START_CMD
    /** Remote Start as region should fit application to area */
    public final static int REMOTE_START_FIT_AREA_FLAG = 1;
    /** Remote Start as region should have menu hidden */
    public final static int REMOTE_START_HIDE_MENU_FLAG = 2;
    /** Remote Start contains a password */
    public final static int REMOTE_START_PASSWORD_FLAG = 0x00008000;
    /** Remote Start needs administrator privilege */
    public final static int REMOTE_START_ADMIN_MASK = 0x00008000;
    /** Remote Start that precede data ops need administrator privilege */
    public final static int REMOTE_START_OPS_MASK = 0x00000003;
    /** Remote Start that are known to be valid */
    public final static int REMOTE_START_VALID_MASK = 0x00008003;

    // Protocol Remote Reply Constants:

    /** Remote-Reply Flag indicating a successful reply */
    public final static int REMOTE_REPLY_OK = 1;
    /** Remote-Reply Flag indicating the remote has failed to start */
    public final static int REMOTE_REPLY_START_FAILED = 101;
    /** Remote-Reply Flag indicating that the remote was refused */
    public final static int REMOTE_REPLY_START_REFUSED = 102;
    /** Remote-Reply Flag indicating the remote control has failed to start */
    public final static int REMOTE_REPLY_CONTROL_FAILED = 103;
    /** Remote-Reply Flag indicating that the remote control was refused */
    public final static int REMOTE_REPLY_CONTROL_REFUSED = 104;
    /** Remote-Reply Flag indicating password is required */
    public final static int REMOTE_REPLY_PASSWORD_REQUIRED = 105;

    /**
     * Remote-Reply-Data Key indicating the derivation seed used for the data connection
     * password
     */
    public final static int REMOTE_REPLY_DATA_PASSWORD_SEED_KEY = 1;
    /** Remote-Reply-Data Key indicating the start mode for the data connection */
    public final static int REMOTE_REPLY_DATA_START_MODE_KEY = 2;

    // Protocol Status Common Constants:

    /** Status value type: boolean */
    public final static int VAL_TYPE_BOOL = 1;
    /** Status value type: byte */
    public final static int VAL_TYPE_BYTE = 2;
    /** Status value type: short */
    public final static int VAL_TYPE_SHORT = 3;
    /** Status value type: int */
    public final static int VAL_TYPE_INT = 4;
    /** Status value type: long */
    public final static int VAL_TYPE_LONG = 5;
    /** Status value type: float */
    public final static int VAL_TYPE_FLOAT = 6;
    /** Status value type: double */
    public final static int VAL_TYPE_DOUBLE = 7;
    /** Status value type: string */
    public final static int VAL_TYPE_STRING = 8;
    /** Status type unspecified */
    public static final int VAL_TYPE_UNKNOWN = -1;

    // Protocol Status Constants

    // Application Sharing Status
    /** Up-to-date status code */
    public final static int UP_TO_DATE_STATUS = 1; // desc: receiver has received all tiles
    /** Tiles-behind status code */
    public final static int TILES_BEHIND_STATUS = 2; // desc: receiver has fallen behind in tiles, shows count
    /** UP_TO_DATE_STATUS Status as an Integer object */
    public final static Integer UP_TO_DATE_CODE = new Integer( UP_TO_DATE_STATUS );
    /** TILES_BEHIND_STATUS Status as an Integer object */
    public final static Integer TILES_BEHIND_CODE = new Integer( TILES_BEHIND_STATUS );
    /** Subscription property changed when all tiles received */
    public static final String UP_TO_DATE_PROP = "AppSharing.upToDate";
    /** Subscription property changes when tiles fall behind */
    public static final String TILES_BEHIND_PROP = "AppSharing.tilesBehind";
    /** Client's upToDateLevel on the host changed */
    public static final String HOST_UP_TO_DATE_PROP = "AppSharing.hostUpToDate";
    /** Up-To-Date code received */
    public final static byte UP_TO_DATE_OK = 1;
    /** Up-To-Date code approaching */
    public final static byte UP_TO_DATE_CLOSE = 2;
    /** Up-To-Date code behind */
    public final static byte UP_TO_DATE_NOT = 3;

    /**
     * Pre-packaged up-to-date status subscription request object.
     */
    public static final class UpToDateRequest
            extends AppShareMessage.Subscribe.Request {
        /**
         * Creates a subscription request object for receiving Up-To-Date status messages.
         *
         * @param levelOK   marker number indicating the maximum value that is considered
         * to be up-to-date.
         * @param levelClose marker number indicating the maximum value that is considered
         * to be close to up-to date, making this the minimum value
         * to be considered behind.
         */
        public UpToDateRequest( short levelOK, short levelClose ) {
            // The subscription is for status code 1, whose value type is VAL_TYPE_BYTE and whose
            // property is UP_TO_DATE_PROP.
            super( UP_TO_DATE_STATUS );
            // The arguments are positional: levelOK must be added before levelClose. By the
            // documented meaning, levelOK should not exceed levelClose.
            addArg( ShortList.get( levelOK ) );
            addArg( ShortList.get( levelClose ) );
        }
    }

    /** Cache value for UP_TO_DATE_OK */
    public static final Byte UP_TO_DATE_OK_BYTE = Bytes.get( UP_TO_DATE_OK );
    /** Cache value for UP_TO_DATE_CLOSE */
    public static final Byte UP_TO_DATE_CLOSE_BYTE = Bytes.get( UP_TO_DATE_CLOSE );
    /** Cache value for UP_TO_DATE_NOT */
    public static final Byte UP_TO_DATE_NOT_BYTE = Bytes.get( UP_TO_DATE_NOT );

    /** Static status names for application sharing module */
    private final static String[] STATUS_NAMES = {"Up-To-Date", // 1
        "Tiles-Behind" 	// 2
    };
    /** Static status types for application sharing module */
    private final static int[] STATUS_TYPES = { VAL_TYPE_BYTE, VAL_TYPE_INT };
    /** Static status props for application sharing module */
    private final static String[] STATUS_PROPS = {UP_TO_DATE_PROP, TILES_BEHIND_PROP };
    /** Static status associations for application sharing module */
    private final static boolean[] STATUS_ASSOCIATIVE = {true, true };

    ///////////////////////////////////////////////////////////////////////////
    // Protocol Module Properties:
    ///////////////////////////////////////////////////////////////////////////

    /** Controls whether the user has application sharing access */
    public final static String ACCESS_PROPERTY = "AppShare.access";
    /** Indicates that the user is hosting application sharing */
    public final static String HOST_PROPERTY = "AppShare.host";
    /** Indicates that the user is currently controlling the host application */
    public final static String CONTROL_PROPERTY = "AppShare.control";
    /** Controls whether the module is active or not */
    public final static String ENABLED_PROPERTY = "AppShare.enabled";

    ///////////////////////////////////////////////////////////////////////////
    // Protocol Channels:
    ///////////////////////////////////////////////////////////////////////////

    /** The channel on which application sharing module messages are sent/received */
    public final static String CHANNEL = "AppSharing";
    /** The priority on which application sharing module messages are sent/received */
    public final static byte PRIORITY = 2;


    ///////////////////////////////////////////////////////////////////////////
    // Common Protocol Module Definition:
    ///////////////////////////////////////////////////////////////////////////

    /** The absolute minimum window size that may be enforced no matter what the bandwidth */
    public final static int MIN_WINDOW_SIZE = 2 * 1024;
    /** The absolute maximum window size that may be enforced no matter what the bandwidth */
    public final static int MAX_WINDOW_SIZE = 32 * 1024;
    /**
     * Milliseconds of transfer at the connection speed that the default window size covers
     */
    public static final int DFT_WINDOW_SIZE_MSEC = 750;

    /** Name of the app sharing module */
    public final static String MODULE_NAME = "ApplicationSharing";

    ///////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Creates an Application sharing protocol with default properties
     *
     */
    public AppShareProtocol() {
        // Starts with application sharing access off.
        this( false, true );
    }

    /**
     * Constructs a protocol set defaults for client property access and channel priority
     *
     * @param defaultAccess default value to use as protocol starting point for client property
     * access
     * @param supervised	true if protocol is controlled
     */
    public AppShareProtocol(boolean defaultAccess, boolean supervised) {
        // client properties
        defineProperty( ACCESS_PROPERTY, (byte) 0,
                        new Boolean( defaultAccess ) );
        // Scope byte 0 marks these as client properties, as for ACCESS_PROPERTY. HOST and CONTROL
        // always start false, whatever arguments the constructor gets.
        defineProperty( HOST_PROPERTY, (byte) 0,
                        Boolean.FALSE );
        defineProperty( CONTROL_PROPERTY, (byte) 0,
                        Boolean.FALSE );

        // session properties
        defineProperty( ENABLED_PROPERTY, (byte) 1,
                        Boolean.TRUE );

        // data channels
        defineChannel( CHANNEL, PRIORITY );
    }

    /**
     * Returns a human readable name for a command code
     *
     * @return human readable string that describes the command
     */
    public String commandToString(byte cmd) {
        // Delegates to the static form so the name lookup can also be used without a protocol
        // instance.
        return getCommandString( cmd );
    }

    /**
     * Returns a human readable name for a command code
     *
     * @return human readable string that describes the command
     */
    public static String getCommandString(byte cmd) {
        // Any byte outside 1..COMMANDS.length, including negative bytes, gets the fallback text
        // instead of an index exception. Code 1 maps to entry 0.
        if ( cmd >= 1 && cmd <= COMMANDS.length )
            return COMMANDS[cmd - 1];
        else
            return "Invalid AppShareProtocol command - " + cmd;
    }

    /**
     * Returns the static String for the a status code
     *
     * @param code the <code>int</code> value of the Status code
     * @return the static string identifying the code
     */
    public static String getStatusString(int code) {
        // Unknown codes return descriptive text instead of throwing, so callers can log whatever
        // code arrived.
        if ( isValidStatus( code ) )
            return STATUS_NAMES[code - 1];
        else
            return "Unknown AppShare Status Code - " + code;
    }

    /**
     * Returns the response Status code type for the request
     *
     * @param code the <code>int</code> value of the request Status code
     * @return one of {@link com.dormelio.groupware.appshare.AppShareProtocol#VAL_TYPE_BOOL
     *     VAL_TYPE_BOOL}, {@link com.dormelio.groupware.appshare.AppShareProtocol#VAL_TYPE_BYTE VAL_TYPE_BYTE},
     *     {@link com.dormelio.groupware.appshare.AppShareProtocol#VAL_TYPE_SHORT VAL_TYPE_SHORT},
     *     {@link com.dormelio.groupware.appshare.AppShareProtocol#VAL_TYPE_INT VAL_TYPE_INT},
     *     {@link com.dormelio.groupware.appshare.AppShareProtocol#VAL_TYPE_LONG VAL_TYPE_LONG},
     *     {@link com.dormelio.groupware.appshare.AppShareProtocol#VAL_TYPE_FLOAT VAL_TYPE_FLOAT},
     *     {@link com.dormelio.groupware.appshare.AppShareProtocol#VAL_TYPE_DOUBLE VAL_TYPE_DOUBLE},
     *     {@link com.dormelio.groupware.appshare.AppShareProtocol#VAL_TYPE_STRING VAL_TYPE_STRING},
     *     or {@link com.dormelio.groupware.appshare.AppShareProtocol#VAL_TYPE_UNKNOWN VAL_TYPE_UNKNOWN}
     */
    public static int getStatusType(int code) {
        // Unknown codes report VAL_TYPE_UNKNOWN (-1), never an index error.
        if ( isValidStatus( code ) )
            return STATUS_TYPES[code - 1];
        else
            return VAL_TYPE_UNKNOWN;
    }

    /**
     * Indicates whether or not the status requests are defined as singular. When in the
     * affirmative the subscriber will subscribe to the same as plural version in other clients
     * and vice-versa.
     *
     * @param code the status code identifier
     * @return true if subscription to same code for other clients is equivalent; false to
     * indicate that only the code to be specifically subscribed.
     */
    public static boolean isPluralStatus(int code) {
        // Unknown codes are treated as not plural. Both defined codes are plural.
        if ( isValidStatus( code ) )
            return STATUS_ASSOCIATIVE[code - 1];
        else
            return false;
    }

    /**
     * Returns true or false indicating whether or not the status code is valid
     *
     * @param code the status code identifier
     * @return true if the code is a known status code
     */
    public static boolean isValidStatus(int code) {
        // Only STATUS_NAMES sets the valid range. STATUS_TYPES, STATUS_PROPS and
        // STATUS_ASSOCIATIVE are read with the same code - 1 index, so all four arrays must keep
        // the same length and order. If one is shorter, its getter throws
        // ArrayIndexOutOfBoundsException for a code that passes this check.
        return ( code >= 1 && code <= STATUS_NAMES.length );
    }

    /**
     * Returns the client property code name associated with the subscription code
     *
     * @param code the code to find property from
     * @return the static string identifying the code or <code>null</code> if code's property
     * is not yet supported.
     */
    public static String getStatusProperty(int code) {
        // Unknown codes return null here, unlike getStatusString, so callers must check for null.
        if ( isValidStatus( code ) )
            return STATUS_PROPS[code - 1];
        else
            return null;
    }

    /**
     * Returns the window size need to optimize the given speed.
     *
     * @param connectSpeed connection speed
     * @return optimized windows size
     */
    public static int getWindowSize(int connectSpeed) {
        // Treating connectSpeed as bits per second, dividing speed * DFT_WINDOW_SIZE_MSEC by 8000
        // turns bits into bytes and milliseconds into seconds. The result is the number of bytes
        // sent in 750 ms. For example, 128000 * 750 / 8000 = 12000 bytes and 56000 * 750 / 8000 =
        // 5250 bytes. Integer division truncates. The product is taken as a long, as an int
        // would wrap for speeds above 2,863,311.
        int ret = (int) ( ( (long) connectSpeed * DFT_WINDOW_SIZE_MSEC ) / 8000 );
        // Speeds above roughly 350,000 would ask for more than 32768 bytes, so the window is
        // capped at MAX_WINDOW_SIZE.
        if ( ret > MAX_WINDOW_SIZE ) {
            ret = MAX_WINDOW_SIZE;
        }
        // Speeds below 21,846, including zero and negative speeds, would give less than 2048
        // bytes, so the window is raised to MIN_WINDOW_SIZE. For example, 9600 gives 900, which is
        // raised to 2048. Because MIN is below MAX, the order of the two clamps does not change
        // the result.
        if ( ret < MIN_WINDOW_SIZE ) {
            ret = MIN_WINDOW_SIZE;
        }
        return ret;
    }

    /**
     * Reduces the serialized data to a human-readable format.
     *
     * @param cmd    the command (<code>byte</code>) ID value prefixed to this message
     * @param strm   the stream pointing to the head of the data
     * @return human-readable contents of the message data
     */
    public String messageToString(byte cmd, DataInputStream strm) {
        // A null handler is passed because the message is rebuilt only for its text and is not
        // dispatched here.
        return AppShareMessage.construct( cmd, strm, null ).toString();
    }

    /**
     * Returns the <code>ProtocolResponder</code> for this protocol. This responder handles all
     * incoming data messages.
     *
     * @return the responder for this protocol
     */
    public ProtocolResponder getResponder() {
        // Each call builds a new responder with its own receive window and decoder state. That
        // state is not shared between callers.
        return new AppShareResponder();
    }
}
