/*
 * Carries a nested CommUserBase plus a type code and three id strings under JCE tags 0 to 4.
 * readFrom decodes the nested struct through a static prototype shared by all instances.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class VerifyBindInfoReq extends JceStruct {
    public CommUserBase userBase = null;
    public int type = 0;
    public String mid = "";
    public String bindId = "";
    public String deviceId = "";

    public VerifyBindInfoReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // userBase defaults to null and is omitted from the output until it is set.
        if (userBase != null) {
            _os.write(userBase, 0);
        }
        _os.write(type, 1);
        if (mid != null) {
            _os.write(mid, 2);
        }
        if (bindId != null) {
            _os.write(bindId, 3);
        }
        if (deviceId != null) {
            _os.write(deviceId, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // The prototype is created lazily, so the first readFrom call allocates it and later calls
        // reuse the same object.
        if (cache_userBase == null) {
            cache_userBase = new CommUserBase();
        }
        userBase = (CommUserBase) _is.read(cache_userBase, 0, false);
        type = _is.read(type, 1, false);
        mid = _is.read(mid, 2, false);
        bindId = _is.read(bindId, 3, false);
        deviceId = _is.read(deviceId, 4, false);
    }

    static CommUserBase cache_userBase;
}
