package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SyncItemU extends JceStruct {
    public String extra = "";
    public long lastVisitTime = 0L;
    public long firstVisitTime = 0L;
    public Unk__ syncFlag = null;
    public SyncContentU content = null;
    public String serverId = "";
    public long version = 0L;
    public long opTime = 0L;
    public boolean deleted = false;
    public SyncEntryDataU data = null;
    public String b = "";
    public int e = 0;
    public String a = "";
    public SyncDataU c = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
