/*
 * Holds a url string at tag 0 and a long time at tag 1. A null url is skipped on write while time
 * is always written. readFrom falls back to each field's current value when its tag is absent.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SyncHistoryEntryU extends JceStruct {
    public String url = "";
    public long time = 0L;

    public SyncHistoryEntryU() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (url != null) {
            _os.write(url, 0);
        }
        _os.write(time, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        url = _is.read(url, 0, false);
        time = _is.read(time, 1, false);
    }
}
