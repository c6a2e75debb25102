/*
 * Records one download task as JCE tags 0 to 4. The two sizes and state are always written, the
 * name and taskId only when non-null; readFrom uses matching tags and keeps current values for
 * absent ones.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class OfflineTask extends JceStruct {
    public String name = "";
    public String taskId = "";
    /**
     * Both sizes are longs, so values past the int range survive the round trip.
     */
    public long downloadedSize = 0L;
    public int state = 0;
    public long totalSize = 0L;

    public OfflineTask() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (name != null) {
            _os.write(name, 0);
        }
        if (taskId != null) {
            _os.write(taskId, 1);
        }
        _os.write(downloadedSize, 2);
        _os.write(state, 3);
        _os.write(totalSize, 4);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        name = _is.read(name, 0, false);
        taskId = _is.read(taskId, 1, false);
        downloadedSize = _is.read(downloadedSize, 2, false);
        state = _is.read(state, 3, false);
        totalSize = _is.read(totalSize, 4, false);
    }
}
