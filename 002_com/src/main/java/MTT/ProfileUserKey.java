/*
 * Pairs an int type at tag 0 with a userId string at tag 1 for JCE encoding, and serves as the
 * nested key in ProfileBaseReq.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ProfileUserKey extends JceStruct {
    public int type = 0;
    public String userId = "";

    public ProfileUserKey() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // The int is written on every call, even when it is 0.
        _os.write(type, 0);
        if (userId != null) {
            _os.write(userId, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        type = _is.read(type, 0, false);
        userId = _is.read(userId, 1, false);
    }
}
