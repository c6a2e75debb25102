/*
 * Holds eight tagged fields: six strings and the two ints kind and version at tags 2 and 3.
 * writeTo sends the ints every time and each string only when non-null. readFrom reads tags 0 to 7
 * in order and keeps the current value for any tag that is not present.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** The device and account a novel request speaks for: kind 0 logged out, 2 QQ, 3 WeChat. */
public final class TerminalInfo extends JceStruct {
    public String guid = "";
    public String accountId = "";
    public int kind = 0;
    public int version = 0;
    public String userAgent = "";
    public String qbId = "";
    public String token = "";
    public String unionId = "";

    public TerminalInfo() {
    }

    /**
     * Parameters follow tag order, guid first and unionId last. Values are stored as given, so a
     * null string becomes an omitted tag when written.
     */
    public TerminalInfo(String guid, String accountId, int kind, int version, String userAgent, String qbId,
            String token, String unionId) {
        this.guid = guid;
        this.accountId = accountId;
        this.kind = kind;
        this.version = version;
        this.userAgent = userAgent;
        this.qbId = qbId;
        this.token = token;
        this.unionId = unionId;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (guid != null) {
            _os.write(guid, 0);
        }
        if (accountId != null) {
            _os.write(accountId, 1);
        }
        // kind and version are primitives, so they are written even at 0 and a reader always
        // receives them explicitly.
        _os.write(kind, 2);
        _os.write(version, 3);
        if (userAgent != null) {
            _os.write(userAgent, 4);
        }
        if (qbId != null) {
            _os.write(qbId, 5);
        }
        if (token != null) {
            _os.write(token, 6);
        }
        if (unionId != null) {
            _os.write(unionId, 7);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // On a new instance a missing string tag leaves "", and a missing kind or version leaves
        // 0.
        guid = _is.read(guid, 0, false);
        accountId = _is.read(accountId, 1, false);
        kind = _is.read(kind, 2, false);
        version = _is.read(version, 3, false);
        userAgent = _is.read(userAgent, 4, false);
        qbId = _is.read(qbId, 5, false);
        token = _is.read(token, 6, false);
        unionId = _is.read(unionId, 7, false);
    }
}
