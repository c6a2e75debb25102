/*
 * Carries a push-open event as JCE tags 0 to 5: three ints that are always written, then three
 * strings written only when non-null. readFrom reads the same tags, each optional, so absent ones
 * keep current values.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class OpenPushEvent extends JceStruct {
    public int appId = 0;
    public int flag = 0;
    public int pushParam = 0;
    public String pushExtra = "";
    public String taskId = "";
    public String openUrl = "";

    public OpenPushEvent() {
    }

    /**
     * Sets the first four fields; taskId and openUrl keep their "" defaults, and a null pushExtra
     * passed here is then omitted from tag 3 on write.
     */
    public OpenPushEvent(int appId, int flag, int pushParam, String pushExtra) {
        this.appId = appId;
        this.flag = flag;
        this.pushParam = pushParam;
        this.pushExtra = pushExtra;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(appId, 0);
        _os.write(flag, 1);
        _os.write(pushParam, 2);
        if (pushExtra != null) {
            _os.write(pushExtra, 3);
        }
        if (taskId != null) {
            _os.write(taskId, 4);
        }
        if (openUrl != null) {
            _os.write(openUrl, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        appId = _is.read(appId, 0, false);
        flag = _is.read(flag, 1, false);
        pushParam = _is.read(pushParam, 2, false);
        pushExtra = _is.read(pushExtra, 3, false);
        taskId = _is.read(taskId, 4, false);
        openUrl = _is.read(openUrl, 5, false);
    }
}
