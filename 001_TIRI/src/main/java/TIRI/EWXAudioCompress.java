/*
 * Three int constants, 1, 4 and 5. They are not contiguous, and none of them is zero.
 */
package TIRI;

/**
 *   微信语音的压缩编码方式
 **/
public final class EWXAudioCompress implements java.io.Serializable
{

    public static final int _WX_ZIP_RAW = 1;
    public static final int _WX_ZIP_SPEEX = 4;
    public static final int _WX_ZIP_AMR = 5;

    public EWXAudioCompress()
    {
    }

}
