/*
 * Two int constants, 1 and 2. Neither is zero, the int default.
 */
package TIRI;

/**
 *   微信语音文件格式
 **/
public final class EWXFileType implements java.io.Serializable
{

    public static final int _WX_FILE_RAW = 1;
    public static final int _WX_FILE_WAV = 2;

    public EWXFileType()
    {
    }

}
