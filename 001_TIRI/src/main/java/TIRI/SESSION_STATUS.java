/*
 * Six int constants numbered 0 to 5. VALID is 0, so an int field left at its default, such as
 * CacheData.sessionStatus, reads as VALID.
 */
package TIRI;

public final class SESSION_STATUS implements java.io.Serializable
{

    public static final int _SESSION_STATUS_VALID = 0;
    public static final int _SESSION_STATUS_TERMINAL = 1;
    public static final int _SESSION_STATUS_CLEAR = 2;
    public static final int _SESSION_STATUS_CLEAR_ON_START = 3;
    public static final int _SESSION_STATUS_GET_HISTORY_TODAY = 4;
    public static final int _SESSION_STATUS_TERMINAL_GREETING_TIPS = 5;

    public SESSION_STATUS()
    {
    }

}
