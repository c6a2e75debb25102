/*
 * Serializes a push record of six strings and one int across tags 0 to 6. writeTo always emits
 * appId at tag 1 and skips each null string. readFrom reads all seven tags in the same order as
 * optional fields.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class InstallAppAndOpenPush extends JceStruct {
    public String taskId = "";
    public int appId = 0;
    public String title = "";
    public String pushParam = "";
    public String pushExtra = "";
    public String url = "";
    public String iconUrl = "";

    public InstallAppAndOpenPush() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // If every string except taskId and url is null, the output holds tags 0, 1 and 5, since
        // appId is written regardless.
        if (taskId != null) {
            _os.write(taskId, 0);
        }
        _os.write(appId, 1);
        if (title != null) {
            _os.write(title, 2);
        }
        if (pushParam != null) {
            _os.write(pushParam, 3);
        }
        if (pushExtra != null) {
            _os.write(pushExtra, 4);
        }
        if (url != null) {
            _os.write(url, 5);
        }
        if (iconUrl != null) {
            _os.write(iconUrl, 6);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        taskId = _is.read(taskId, 0, false);
        appId = _is.read(appId, 1, false);
        title = _is.read(title, 2, false);
        pushParam = _is.read(pushParam, 3, false);
        pushExtra = _is.read(pushExtra, 4, false);
        url = _is.read(url, 5, false);
        iconUrl = _is.read(iconUrl, 6, false);
    }
}
