/*
 * Encodes a price-info request as a nested UserBase at tag 0, a long at tag 1 and a byte array at
 * tag 2. Null references are skipped on write, and the long is always written.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetShoppingPriceInfoReq extends JceStruct {
    public UserBase userBase = null;
    public long requestId = 0L;
    public byte[] url = null;

    public GetShoppingPriceInfoReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userBase != null) {
            _os.write(userBase, 0);
        }
        _os.write(requestId, 1);
        if (url != null) {
            _os.write(url, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // The UserBase prototype is static. It is made on the first readFrom and shared with every
        // later decode.
        if (cache_userBase == null) {
            cache_userBase = new UserBase();
        }
        userBase = (UserBase) _is.read(cache_userBase, 0, false);
        requestId = _is.read(requestId, 1, false);
        url = _is.read(url, 2, false);
    }

    static UserBase cache_userBase;
}
