/*
 * Carries a per-APN summary of cache, flow-stat, page-view and multimedia counters, written and
 * read under JCE tags 0 to 6.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class STTotal extends JceStruct {
    public String apnName = "";
    public int cacheCount = 0;
    public int flowStatCount = 0;
    public long flowStatFlow = 0L;
    public int pvCount = 0;
    public long pvFlow = 0L;
    public int multiMediaCount = 0;

    public STTotal() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // apnName is skipped when null. Every counter is written even when it is zero.
        if (apnName != null) {
            _os.write(apnName, 0);
        }
        _os.write(cacheCount, 1);
        _os.write(flowStatCount, 2);
        _os.write(flowStatFlow, 3);
        _os.write(pvCount, 4);
        _os.write(pvFlow, 5);
        _os.write(multiMediaCount, 6);
    }

    /**
     * Each read is optional, so a stream missing a tag leaves that counter at its prior value,
     * which is 0 on a new object.
     */
    @Override
    public void readFrom(JceInputStream _is) {
        apnName = _is.read(apnName, 0, false);
        cacheCount = _is.read(cacheCount, 1, false);
        flowStatCount = _is.read(flowStatCount, 2, false);
        flowStatFlow = _is.read(flowStatFlow, 3, false);
        pvCount = _is.read(pvCount, 4, false);
        pvFlow = _is.read(pvFlow, 5, false);
        multiMediaCount = _is.read(multiMediaCount, 6, false);
    }
}
