package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class UpdateSyncDataU extends JceStruct {
    public int ret = 0;
    public ArrayList<SyncItemU> items = null;
    public boolean clearAll = false;
    public long timestamp = 0L;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
