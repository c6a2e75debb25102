/*
 * Carries a command request through the JCE tagged format: writeTo emits tags 0 to 5 and readFrom
 * reads the same tags back, so each field must keep one tag in both methods. Null references are
 * skipped on write, and since every read is optional, a missing tag keeps the field's current
 * value.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class NovelCmdReq extends JceStruct {
    public TerminalReportReq report = null;
    public String channel = "";
    public int cmdId = 0;
    public byte[] body = null;
    public UserID userId = null;
    public int cpId = 0;

    public NovelCmdReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (report != null) {
            _os.write(report, 0);
        }
        if (channel != null) {
            _os.write(channel, 1);
        }
        _os.write(cmdId, 2);
        if (body != null) {
            _os.write(body, 3);
        }
        if (userId != null) {
            _os.write(userId, 4);
        }
        _os.write(cpId, 5);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // The static prototype, built once and shared by all instances, tells the stream which
        // struct type to decode at tag 0.
        if (cache_report == null) {
            cache_report = new TerminalReportReq();
        }
        report = (TerminalReportReq) _is.read(cache_report, 0, false);
        channel = _is.read(channel, 1, false);
        cmdId = _is.read(cmdId, 2, false);
        body = _is.read(body, 3, false);
        if (cache_userId == null) {
            cache_userId = new UserID();
        }
        userId = (UserID) _is.read(cache_userId, 4, false);
        cpId = _is.read(cpId, 5, false);
    }

    static TerminalReportReq cache_report;
    static UserID cache_userId;
}
