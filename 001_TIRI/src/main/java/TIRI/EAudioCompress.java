/*
 * Five int constants numbered 0 to 4 with no gaps. Instances hold no state; the class only groups
 * the values.
 */
package TIRI;

/**
 *   语音压缩编码方式
 **/
public final class EAudioCompress implements java.io.Serializable
{

    public static final int _ENOCODE = 0;
    public static final int _EAMR = 1;
    public static final int _ESPEEX = 2;
    public static final int _EADPCM = 3;
    public static final int _EFLAC = 4;

    public EAudioCompress()
    {
    }

}
