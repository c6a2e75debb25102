/*
 * Wraps one UserID at tag 0. It is written when non-null and decoded using a shared UserID created
 * lazily on the first read.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TerminalGetTokenRsp extends JceStruct {
    public UserID userId = null;

    public TerminalGetTokenRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userId != null) {
            _os.write(userId, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        if (cache_userId == null) {
            cache_userId = new UserID();
        }
        userId = (UserID) _is.read(cache_userId, 0, false);
    }

    static UserID cache_userId;
}
