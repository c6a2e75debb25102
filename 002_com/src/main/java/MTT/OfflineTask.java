package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class OfflineTask extends JceStruct {
    public Unk__ name = null;
    public Unk__ taskId = null;
    public Unk__ downloadedSize = null;
    public Unk__ fileSize = null;
    public Unk__ state = null;
    public Unk__ totalSize = null;
    public Unk__ id = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
