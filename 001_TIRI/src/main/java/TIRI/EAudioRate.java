/*
 * Two int constants, 0 and 1. Instances carry no state.
 */
package TIRI;

/**
 *   采样率
 **/
public final class EAudioRate implements java.io.Serializable
{

    public static final int _R8KHZ = 0;
    public static final int _R16KHZ = 1;

    public EAudioRate()
    {
    }

}
