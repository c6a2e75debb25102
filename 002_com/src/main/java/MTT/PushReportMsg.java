/*
 * Reports one push event as ten tagged fields, tags 0 to 9. The object is built either empty or
 * through the all-fields constructor and then serialized with JCE. writeTo emits every field
 * except extra unconditionally, and readFrom reads the same tags back, using each current value as
 * the fallback.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PushReportMsg extends JceStruct {
    public int appId = 0;
    public int msgId = 0;
    public int eventType = 0;
    public int action = 0;
    public int actionValue = 0;
    public byte flag = (byte) 0;
    public byte subFlag = (byte) 0;
    public String extra = "";
    public int reserved1 = 0;
    public int reserved2 = 0;

    public PushReportMsg() {
    }

    /**
     * The arguments map one to one onto the fields in tag order. Passing null for extra makes
     * writeTo skip tag 7.
     */
    public PushReportMsg(int appId, int msgId, int eventType, int action, int actionValue, byte flag, byte subFlag, String extra, int reserved1, int reserved2) {
        this.appId = appId;
        this.msgId = msgId;
        this.eventType = eventType;
        this.action = action;
        this.actionValue = actionValue;
        this.flag = flag;
        this.subFlag = subFlag;
        this.extra = extra;
        this.reserved1 = reserved1;
        this.reserved2 = reserved2;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(appId, 0);
        _os.write(msgId, 1);
        _os.write(eventType, 2);
        _os.write(action, 3);
        _os.write(actionValue, 4);
        // flag and subFlag are single bytes, so the constructor needs an explicit cast from an
        // int, such as (byte) 1.
        _os.write(flag, 5);
        _os.write(subFlag, 6);
        if (extra != null) {
            _os.write(extra, 7);
        }
        _os.write(reserved1, 8);
        _os.write(reserved2, 9);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // An absent tag leaves the value already held, so decoding into an object built with the
        // full constructor can mix old and new values.
        appId = _is.read(appId, 0, false);
        msgId = _is.read(msgId, 1, false);
        eventType = _is.read(eventType, 2, false);
        action = _is.read(action, 3, false);
        actionValue = _is.read(actionValue, 4, false);
        flag = _is.read(flag, 5, false);
        subFlag = _is.read(subFlag, 6, false);
        extra = _is.read(extra, 7, false);
        reserved1 = _is.read(reserved1, 8, false);
        reserved2 = _is.read(reserved2, 9, false);
    }
}
