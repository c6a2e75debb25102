/*
 * Records timing for one call, identified by function and server name, under JCE tags 0 to 6. It
 * holds send, decode, notify and handle times and whether the call was in a multi-package.
 * WupCostList carries a list of these.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WupCostData extends JceStruct {
    public String funcName = "";
    public String serverName = "";
    public long sendTime = 0L;
    public long decodeTime = 0L;
    public long notifyTime = 0L;
    public long handleTime = 0L;
    public boolean inMultiPackage = false;

    public WupCostData() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (funcName != null) {
            _os.write(funcName, 0);
        }
        if (serverName != null) {
            _os.write(serverName, 1);
        }
        _os.write(sendTime, 2);
        _os.write(decodeTime, 3);
        _os.write(notifyTime, 4);
        _os.write(handleTime, 5);
        // The boolean at tag 6 is always written, so readers receive it even when it is false.
        _os.write(inMultiPackage, 6);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        funcName = _is.read(funcName, 0, false);
        serverName = _is.read(serverName, 1, false);
        sendTime = _is.read(sendTime, 2, false);
        decodeTime = _is.read(decodeTime, 3, false);
        notifyTime = _is.read(notifyTime, 4, false);
        handleTime = _is.read(handleTime, 5, false);
        inMultiPackage = _is.read(inMultiPackage, 6, false);
    }
}
