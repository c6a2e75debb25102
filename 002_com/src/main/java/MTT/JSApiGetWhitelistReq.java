/*
 * Request for the JS API whitelist: an optional user struct at tag 0 and a version number at tag
 * 1, serialized as JCE tagged fields.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class JSApiGetWhitelistReq extends JceStruct {
    public CommUserBase userBase = null;
    public int version = 0;

    public JSApiGetWhitelistReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userBase != null) {
            _os.write(userBase, 0);
        }
        _os.write(version, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // The static prototype is built on the first read and shared by all instances. It is
        // passed to the stream as the type template for tag 0, and the decoded value is assigned
        // to userBase.
        if (cache_userBase == null) {
            cache_userBase = new CommUserBase();
        }
        userBase = (CommUserBase) _is.read(cache_userBase, 0, false);
        version = _is.read(version, 1, false);
    }

    static CommUserBase cache_userBase;
}
