/*
 * Carries one page-view record (domain, page and login types, two counts and a flow total) and
 * serializes it under JCE tags 0 to 5 in declaration order.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class STPV extends JceStruct {
    public String domain = "";
    public int pageType = 0;
    public int loginType = 0;
    public int flowStatCount = 0;
    public int pvCount = 0;
    public long flow = 0L;

    public STPV() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // domain is the only field that can be left out. The int and long fields are always
        // written.
        if (domain != null) {
            _os.write(domain, 0);
        }
        _os.write(pageType, 1);
        _os.write(loginType, 2);
        _os.write(flowStatCount, 3);
        _os.write(pvCount, 4);
        _os.write(flow, 5);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        domain = _is.read(domain, 0, false);
        pageType = _is.read(pageType, 1, false);
        loginType = _is.read(loginType, 2, false);
        flowStatCount = _is.read(flowStatCount, 3, false);
        pvCount = _is.read(pvCount, 4, false);
        flow = _is.read(flow, 5, false);
    }
}
