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
    public void readFrom(JceInputStream jceinputstream)
    {
        // All three tags are required on read and written unconditionally in the same order.
        type = jceinputstream.read(type, 0, true);
        domain = jceinputstream.readString(1, true);
        token = jceinputstream.readString(2, true);
    }

    @Override
    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(type, 0);
        jceoutputstream.write(domain, 1);
        jceoutputstream.write(token, 2);
    }
}
