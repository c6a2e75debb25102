/*
 * Pairs a ProfileUserKey struct at tag 0 with an int result at tag 1; the result is always
 * written, the key only when it is set.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BindProfileRsp extends JceStruct {
    public ProfileUserKey userKey = null;
    public int result = 0;

    public BindProfileRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userKey != null) {
            _os.write(userKey, 0);
        }
        _os.write(result, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // The prototype instance marks the struct type used when decoding tag 0.
        if (cache_userKey == null) {
            cache_userKey = new ProfileUserKey();
        }
        userKey = (ProfileUserKey) _is.read(cache_userKey, 0, false);
        result = _is.read(result, 1, false);
    }

    static ProfileUserKey cache_userKey;
}
