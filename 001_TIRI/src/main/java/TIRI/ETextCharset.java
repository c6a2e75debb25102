/*
 * Two int constants, 0 and 1. Instances carry no state.
 */
package TIRI;

/**
 *   字符集
 **/
public final class ETextCharset implements java.io.Serializable
{

    public static final int _GBK = 0;
    public static final int _UTF8 = 1;

    public ETextCharset()
    {
    }

}
