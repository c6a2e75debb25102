/*
 * Records a network type, a proxy value and an IP string under JCE tags 0 to 2; VideoStatPlayInfo
 * nests it at its tag 5.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class VideoStatBaseInfo extends JceStruct {
    public int netType = 0;
    public int proxy = 0;
    public String ip = "";

    public VideoStatBaseInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(netType, 0);
        _os.write(proxy, 1);
        // A null ip is skipped on write; the two ints are always sent.
        if (ip != null) {
            _os.write(ip, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        netType = _is.read(netType, 0, false);
        proxy = _is.read(proxy, 1, false);
        ip = _is.read(ip, 2, false);
    }
}
