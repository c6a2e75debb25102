/*
 * Asks for native tips for a page: page URL and URL strings at tags 0 and 1, plus an optional
 * BrokerUserInfo at tag 2.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class NativeTipsReq extends JceStruct {
    public String pageUrl = "";
    public String url = "";
    public BrokerUserInfo userInfo = null;

    public NativeTipsReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (pageUrl != null) {
            _os.write(pageUrl, 0);
        }
        if (url != null) {
            _os.write(url, 1);
        }
        if (userInfo != null) {
            _os.write(userInfo, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        pageUrl = _is.read(pageUrl, 0, false);
        url = _is.read(url, 1, false);
        // The static BrokerUserInfo is shared by all instances and serves only as the type
        // template for decoding tag 2.
        if (cache_userInfo == null) {
            cache_userInfo = new BrokerUserInfo();
        }
        userInfo = (BrokerUserInfo) _is.read(cache_userInfo, 2, false);
    }

    static BrokerUserInfo cache_userInfo;
}
