/*
 * Bundles a guid string, a nested ProfileUserKey and an sid string at tags 0, 1 and 2 for JCE
 * serialization. The nested key is encoded by its own writeTo and readFrom.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ProfileBaseReq extends JceStruct {
    public String guid = "";
    public ProfileUserKey userKey = null;
    public String sid = "";

    public ProfileBaseReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (guid != null) {
            _os.write(guid, 0);
        }
        if (userKey != null) {
            _os.write(userKey, 1);
        }
        if (sid != null) {
            _os.write(sid, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        guid = _is.read(guid, 0, false);
        // The shared static ProfileUserKey is created on the first decode and passed to the reader
        // as the type that tag 1 is decoded into.
        if (cache_userKey == null) {
            cache_userKey = new ProfileUserKey();
        }
        userKey = (ProfileUserKey) _is.read(cache_userKey, 1, false);
        sid = _is.read(sid, 2, false);
    }

    static ProfileUserKey cache_userKey;
}
