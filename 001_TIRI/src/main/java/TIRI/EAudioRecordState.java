/*
 * Three int constants, 1, 2 and 4. They are distinct powers of two, so an OR of any of them can be
 * split back apart.
 */
package TIRI;

/**
 *   录音阶段
 **/
public final class EAudioRecordState implements java.io.Serializable
{

    public static final int _EN_AUDIO_RECORD_START = 1;
    public static final int _EN_AUDIO_RECORD_DOING = 2;
    public static final int _EN_AUDIO_RECORD_END = 4;

    public EAudioRecordState()
    {
    }

}
