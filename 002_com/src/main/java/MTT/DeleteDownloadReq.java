/*
 * Carries a nested user struct, an auth string and a task id under JCE tags 0 to 2. writeTo emits
 * each field only when non-null, and readFrom fills them back by tag.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class DeleteDownloadReq extends JceStruct {
    public CommUserBase userBase = null;
    public String authInfo = "";
    public String taskId = "";

    public DeleteDownloadReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userBase != null) {
            _os.write(userBase, 0);
        }
        if (authInfo != null) {
            _os.write(authInfo, 1);
        }
        if (taskId != null) {
            _os.write(taskId, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // The static prototype tells the stream which type to build for tag 0; it is created once,
        // on the first read by any instance, and shared from then on.
        if (cache_userBase == null) {
            cache_userBase = new CommUserBase();
        }
        userBase = (CommUserBase) _is.read(cache_userBase, 0, false);
        authInfo = _is.read(authInfo, 1, false);
        taskId = _is.read(taskId, 2, false);
    }

    static CommUserBase cache_userBase;
}
