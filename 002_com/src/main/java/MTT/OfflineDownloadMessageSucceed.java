/*
 * Wraps one OfflineTask at JCE tag 0, with the same layout as the failure message; a null task is
 * skipped on write.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class OfflineDownloadMessageSucceed extends JceStruct {
    public OfflineTask task = null;

    public OfflineDownloadMessageSucceed() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (task != null) {
            _os.write(task, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Built on the first read and reused as the type prototype for tag 0.
        if (cache_task == null) {
            cache_task = new OfflineTask();
        }
        task = (OfflineTask) _is.read(cache_task, 0, false);
    }

    static OfflineTask cache_task;
}
