package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class OfflineTask extends JceStruct {
    public String name = "";
    public String taskId = "";
    public long downloadedSize = 0L;
    public long fileSize = 0L;
    public int state = 0;
    public int totalSize = 0;
    public String id = "";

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
        _os.write(fileSize, 3);
        _os.write(state, 4);
        _os.write(totalSize, 5);
        if (id != null) {
            _os.write(id, 6);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        name = _is.read(name, 0, false);
        taskId = _is.read(taskId, 1, false);
        downloadedSize = _is.read(downloadedSize, 2, false);
        fileSize = _is.read(fileSize, 3, false);
        state = _is.read(state, 4, false);
        totalSize = _is.read(totalSize, 5, false);
        id = _is.read(id, 6, false);
    }
}
