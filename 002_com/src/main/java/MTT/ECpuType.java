/*
 * Declares a final serializable class with no fields, methods or constants.
 */
package MTT;

import java.io.Serializable;

public final class ECpuType
    implements Serializable
{
}
