/*
 * Wraps one nested WenxueAccountInfo at tag 0. writeTo emits it only when set, and readFrom
 * decodes it through a static prototype that is created once and shared.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetWenxueAccountRsp extends JceStruct {
    public WenxueAccountInfo accountInfo = null;

    public GetWenxueAccountRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (accountInfo != null) {
            _os.write(accountInfo, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        if (cache_accountInfo == null) {
            cache_accountInfo = new WenxueAccountInfo();
        }
        accountInfo = (WenxueAccountInfo) _is.read(cache_accountInfo, 0, false);
    }

    static WenxueAccountInfo cache_accountInfo;
}
