package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class OpenPushEvent extends JceStruct {
    public String taskId = "";
    public int appId = 0;
    public String pushParam = "";
    public String pushExtra = "";
    public String openUrl = "";

    public OpenPushEvent() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (taskId != null) {
            _os.write(taskId, 0);
        }
        _os.write(appId, 1);
        if (pushParam != null) {
            _os.write(pushParam, 2);
        }
        if (pushExtra != null) {
            _os.write(pushExtra, 3);
        }
        if (openUrl != null) {
            _os.write(openUrl, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        taskId = _is.read(taskId, 0, false);
        appId = _is.read(appId, 1, false);
        pushParam = _is.read(pushParam, 2, false);
        pushExtra = _is.read(pushExtra, 3, false);
        openUrl = _is.read(openUrl, 4, false);
    }
}
