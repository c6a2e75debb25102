/*
 * Declares a final class whose only member is an empty public constructor.
 */
package MTT;

public final class E_READBUSS
{

    public E_READBUSS()
    {
    }
}
