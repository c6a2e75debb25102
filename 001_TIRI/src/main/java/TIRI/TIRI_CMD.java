/*
 * A flat table of int command codes. Each one is a static final int compile-time constant, so Java
 * copies its value into the classes that use it, and renumbering a code means recompiling every
 * user. The values run from 0 to 81, plus CRASH_REPORT at 100000. Each value from 0 to 81 is used
 * exactly once except 32, which no constant takes. Declaration order is not always numeric order,
 * so look a code up by its value, not by its position in the list. Instances hold no state.
 */
package TIRI;

public final class TIRI_CMD implements java.io.Serializable
{

    /**
     * This is zero, the int default, so an int command field that is never set reads as NULL.
     */
    public static final int _TIRI_CMD_NULL = 0;
    public static final int _TIRI_CMD_CALL = 1;
    public static final int _TIRI_CMD_MESSAGE = 2;
    public static final int _TIRI_CMD_ALARM_ADD = 3;
    public static final int _TIRI_CMD_ALARM_DEL = 4;
    public static final int _TIRI_CMD_COMMRECORD_ADD = 5;
    public static final int _TIRI_CMD_COMMRECORD_DEL = 6;
    public static final int _TIRI_CMD_WEATHER_QUERY = 7;
    public static final int _TIRI_CMD_APP_OPEN = 8;
    public static final int _TIRI_CMD_APP_DEL = 9;
    public static final int _TIRI_CMD_APP_DOWNLOAD = 10;
    public static final int _TIRI_CMD_BROWSER_FORWARD = 11;
    public static final int _TIRI_CMD_BROWSER_BACKWORD = 12;
    /**
     * CLOSE is 14 but is declared before OPEN_SITE at 13. Code that assumes lines are in numeric
     * order would put these two the wrong way round.
     */
    public static final int _TIRI_CMD_BROWSER_CLOSE = 14;
    public static final int _TIRI_CMD_BROWSER_OPEN_SITE = 13;
    /**
     * Numbering goes on in order from 15, after the swapped pair 14 and 13.
     */
    public static final int _TIRI_CMD_CALL_NUM = 15;
    public static final int _TIRI_CMD_CALENDAR_ADD = 16;
    public static final int _TIRI_CMD_CALENDAR_DEL = 17;
    public static final int _TIRI_CMD_LANDW_DW = 18;
    public static final int _TIRI_CMD_INSTRUCT_HELP = 19;
    public static final int _TIRI_CMD_INSTRUCT_INFO = 20;
    public static final int _TIRI_CMD_MEMORANDUM_ADD = 21;
    public static final int _TIRI_CMD_MEMORANDUM_DEL = 22;
    public static final int _TIRI_CMD_BROWSER_READ_NEWS = 23;
    public static final int _TIRI_CMD_BROWSER_SEARCH = 24;
    public static final int _TIRI_CMD_BROWSER_SEARCH_BY_BAIDU = 25;
    public static final int _TIRI_CMD_BROWSER_SEARCH_BY_GOOGLE = 26;
    public static final int _TIRI_CMD_OPEN_APP_OR_URL = 27;
    public static final int _TIRI_CMD_DICTATE_CANCEL = 28;
    public static final int _TIRI_CMD_DICTATE_CLEAR = 29;
    public static final int _TIRI_CMD_DICTATE_SEND_MSG = 30;
    public static final int _TIRI_CMD_SET_FUNCTION = 31;
    /**
     * The sequence jumps from 31 to 33 here; no constant in this class has the value 32.
     */
    public static final int _TIRI_CMD_MEISHI_SEARCH_RSP = 33;
    public static final int _TIRI_CMD_MEISHI_GET_SHOP_RSP = 34;
    public static final int _TIRI_CMD_MUSIC_SEARCH = 35;
    public static final int _TIRI_CMD_MUSIC_BACKWARD = 36;
    public static final int _TIRI_CMD_MUSIC_FORWARD = 37;
    public static final int _TIRI_CMD_MUSIC_CHANGE = 38;
    public static final int _TIRI_CMD_TELL_JOKES = 39;
    public static final int _TIRI_CMD_CALCULATOR = 40;
    public static final int _TIRI_CMD_TERMINAL_TEACHING = 41;
    public static final int _TIRI_CMD_BROWSER_SEARCH_PIC = 42;
    public static final int _TIRI_CMD_MUSIC_LRC = 43;
    public static final int _TIRI_CMD_ASK_ASTRO = 44;
    public static final int _TIRI_CMD_UPLOAD_LBS = 45;
    public static final int _TIRI_CMD_TRAIN_INFO_QUERY = 46;
    public static final int _TIRI_CMD_TRAIN_INFO_QUERY_DETAIL = 47;
    public static final int _TIRI_CMD_TRAIN_TRAILER_DISPLAY = 48;
    public static final int _TIRI_CMD_NAVI_POINT = 49;
    public static final int _TIRI_CMD_NAVI_BUS = 50;
    public static final int _TIRI_CMD_NAVI_DRIVE = 51;
    public static final int _TIRI_CMD_NAVI_LINE = 52;
    public static final int _TIRI_CMD_TERMINAL_HAINA = 53;
    public static final int _TIRI_CMD_MOVIE = 54;
    public static final int _TIRI_CMD_CINEMA = 55;
    public static final int _TIRI_CMD_POI_SEARCH_RSP = 56;
    public static final int _TIRI_CMD_BAIKE = 57;
    public static final int _TIRI_CMD_RECIPE = 58;
    public static final int _TIRI_CMD_AIRPLANE_INFO_QUERY = 59;
    public static final int _TIRI_CMD_CAIDAN_CHUNJIE = 60;
    public static final int _TIRI_CMD_CALENDAR_LOOK = 61;
    public static final int _TIRI_CMD_CALENDAR_CLOSE = 62;
    public static final int _TIRI_CMD_CALENDAR_MODIFY = 63;
    public static final int _TIRI_CMD_CAIDAN_MAREN = 64;
    public static final int _TIRI_CMD_SECRETWORD = 65;
    public static final int _TIRI_CMD_DICTATE = 66;
    public static final int _TIRI_CMD_QUBEBROWSER_GETLBS = 67;
    public static final int _TIRI_CMD_VIDEO = 68;
    public static final int _TIRI_CMD_GETMOVIEIMAGE = 69;
    public static final int _TIRI_CMD_NOVEL = 70;
    public static final int _TIRI_CMD_VIDEOANDMOVIE = 71;
    public static final int _TIRI_CMD_RICH_FAQ = 72;
    public static final int _TIRI_CMD_NEWS = 73;
    public static final int _TIRI_CMD_TERMINAL_APPRAISE = 74;
    public static final int _TIRI_CMD_OPENDOMAIN = 75;
    public static final int _TIRI_CMD_APP_CLOSE = 76;
    public static final int _TIRI_CMD_GREETINGTIP = 77;
    public static final int _TIRI_CMD_JINGYUE = 78;
    public static final int _TIRI_CMD_CHANGE_DATA = 79;
    public static final int _TIRI_CMD_HISTORY_TODAY = 80;
    /**
     * MAX is one above the largest regular command, 80, so an array of length 81 indexes every
     * code from 0 to 80. A command added at 81 needs MAX raised to 82 to keep this true.
     */
    public static final int _TIRI_CMD_MAX = 81;
    /**
     * At 100000 this value lies far outside 0 to MAX, so any check of the form value <
     * _TIRI_CMD_MAX rejects it, and an array sized by MAX cannot hold it.
     */
    public static final int _TIRI_CMD_CRASH_REPORT = 100000;

    public TIRI_CMD()
    {
    }

}
