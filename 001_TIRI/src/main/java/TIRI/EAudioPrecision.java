/*
 * A single int constant, 0. Instances carry no state.
 */
package TIRI;

/**
 *   采样精度
 **/
public final class EAudioPrecision implements java.io.Serializable
{

    public static final int _BIT16 = 0;

    public EAudioPrecision()
    {
    }

}
