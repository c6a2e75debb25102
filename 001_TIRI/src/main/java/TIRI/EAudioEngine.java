/*
 * Three int constants, 0 to 2, where NONE is 0. Instances carry no state.
 */
package TIRI;

/**
 *   语音识别引擎
 **/
public final class EAudioEngine implements java.io.Serializable
{

    public static final int _EAudioEngine_NONE = 0;
    public static final int _EAudioEngine_XF = 1;
    public static final int _EAudioEngine_WX = 2;

    public EAudioEngine()
    {
    }

}
