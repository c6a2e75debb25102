package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PushReportMsg extends JceStruct {
    public String appId = "";
    public String msgId = "";
    public String eventType = "";
    public String action = "";
    public String actionValue = "";
    public String extra = "";

    public PushReportMsg() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (appId != null) {
            _os.write(appId, 0);
        }
        if (msgId != null) {
            _os.write(msgId, 1);
        }
        if (eventType != null) {
            _os.write(eventType, 2);
        }
        if (action != null) {
            _os.write(action, 3);
        }
        if (actionValue != null) {
            _os.write(actionValue, 4);
        }
        if (extra != null) {
            _os.write(extra, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        appId = _is.read(appId, 0, false);
        msgId = _is.read(msgId, 1, false);
        eventType = _is.read(eventType, 2, false);
        action = _is.read(action, 3, false);
        actionValue = _is.read(actionValue, 4, false);
        extra = _is.read(extra, 5, false);
    }
}
