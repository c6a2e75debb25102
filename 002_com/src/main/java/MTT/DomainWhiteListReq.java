/*
 * Carries an integer type and two strings as JCE tags 0 to 2; all three are required on read and
 * written unconditionally.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class DomainWhiteListReq extends JceStruct
    implements Cloneable
{
    public int type = 0;
    public String domain = "";
    public String token = "";

    public DomainWhiteListReq()
    {
    }

    @Override
    public void readFrom(JceInputStream _is)
    {
        // A stream lacking any of these tags fails instead of leaving the field at its default.
        type = _is.read(type, 0, true);
        domain = _is.readString(1, true);
        token = _is.readString(2, true);
    }

    @Override
    public void writeTo(JceOutputStream _os)
    {
        _os.write(type, 0);
        _os.write(domain, 1);
        _os.write(token, 2);
    }
}
