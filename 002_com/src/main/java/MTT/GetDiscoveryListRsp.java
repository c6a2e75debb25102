/*
 * Discovery list reply. success at tag 0 and version at tag 1 are always written, the
 * discoveryList string at tag 2 only when non-null, and readFrom reads all three as optional.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetDiscoveryListRsp extends JceStruct {
    public boolean success = false;
    public long version = 0L;
    public String discoveryList = "";

    public GetDiscoveryListRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(success, 0);
        _os.write(version, 1);
        if (discoveryList != null) {
            _os.write(discoveryList, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        success = _is.read(success, 0, false);
        version = _is.read(version, 1, false);
        discoveryList = _is.read(discoveryList, 2, false);
    }
}
