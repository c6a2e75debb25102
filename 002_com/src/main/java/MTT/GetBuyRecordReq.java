/*
 * Holds one int cpId at JCE tag 0, written on every call and read back with its current value as
 * the default.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetBuyRecordReq extends JceStruct {
    public int cpId = 0;

    public GetBuyRecordReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(cpId, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        cpId = _is.read(cpId, 0, false);
    }
}
