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

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
