/*
 * Holds a nested CommUserBase, login info, a verify type and an encoded password string, written
 * to JCE tags 0 to 3 and read back with the same tags.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class VerifyIndependentPasswordReq extends JceStruct {
    public CommUserBase userBase = null;
    public String loginInfo = "";
    public int verifyType = 0;
    public String encodedPassword = "";

    public VerifyIndependentPasswordReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userBase != null) {
            _os.write(userBase, 0);
        }
        if (loginInfo != null) {
            _os.write(loginInfo, 1);
        }
        _os.write(verifyType, 2);
        // The password is written as the string already held in the field; nothing in this class
        // encodes it.
        if (encodedPassword != null) {
            _os.write(encodedPassword, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // A static CommUserBase prototype, built on the first read and shared by all instances,
        // gives the stream the type to decode tag 0 into.
        if (cache_userBase == null) {
            cache_userBase = new CommUserBase();
        }
        userBase = (CommUserBase) _is.read(cache_userBase, 0, false);
        loginInfo = _is.read(loginInfo, 1, false);
        verifyType = _is.read(verifyType, 2, false);
        encodedPassword = _is.read(encodedPassword, 3, false);
    }

    static CommUserBase cache_userBase;
}
