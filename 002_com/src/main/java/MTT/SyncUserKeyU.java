/*
 * Holds five strings and the int accountType at tags 0 to 5. Each string is written only when
 * non-null, and accountType is always written, so a zero account type is still sent explicitly.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SyncUserKeyU extends JceStruct {
    public String userId = "";
    public int accountType = 0;
    public String token = "";
    public String clientId = "";
    public String userAgent = "";
    public String qbId = "";

    public SyncUserKeyU() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userId != null) {
            _os.write(userId, 0);
        }
        _os.write(accountType, 1);
        if (token != null) {
            _os.write(token, 2);
        }
        if (clientId != null) {
            _os.write(clientId, 3);
        }
        if (userAgent != null) {
            _os.write(userAgent, 4);
        }
        if (qbId != null) {
            _os.write(qbId, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Reads follow the write order tag by tag. A missing tag leaves the field at its current
        // value, which is "" or 0 on a new instance.
        userId = _is.read(userId, 0, false);
        accountType = _is.read(accountType, 1, false);
        token = _is.read(token, 2, false);
        clientId = _is.read(clientId, 3, false);
        userAgent = _is.read(userAgent, 4, false);
        qbId = _is.read(qbId, 5, false);
    }
}
