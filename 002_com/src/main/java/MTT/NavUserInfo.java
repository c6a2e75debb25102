/*
 * Carries a user id and a user agent string at JCE tags 0 and 1. A null string is left out of the
 * output, and an absent tag on read keeps the field's current value.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class NavUserInfo extends JceStruct {
    public String userId = "";
    public String userAgent = "";

    public NavUserInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userId != null) {
            _os.write(userId, 0);
        }
        if (userAgent != null) {
            _os.write(userAgent, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        userId = _is.read(userId, 0, false);
        userAgent = _is.read(userAgent, 1, false);
    }
}
