/*
 * Carries one action's outcome as a JCE struct: writeTo puts its eight fields under tags 0 to 7 in
 * declaration order, and readFrom reads the same tags back, each as optional.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ActionResultU extends JceStruct {
    public int action = 0;
    public String extra = "";
    public long time = 0L;
    public String actionType = "";
    public String localId = "";
    public String serverId = "";
    public long version = 0L;
    public int result = 0;

    public ActionResultU() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(action, 0);
        // Strings are written only when not null, so a null leaves its tag out; ints and longs are
        // always written, so a fresh instance with its empty-string defaults emits all eight tags.
        if (extra != null) {
            _os.write(extra, 1);
        }
        _os.write(time, 2);
        if (actionType != null) {
            _os.write(actionType, 3);
        }
        if (localId != null) {
            _os.write(localId, 4);
        }
        if (serverId != null) {
            _os.write(serverId, 5);
        }
        _os.write(version, 6);
        _os.write(result, 7);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        action = _is.read(action, 0, false);
        extra = _is.read(extra, 1, false);
        time = _is.read(time, 2, false);
        actionType = _is.read(actionType, 3, false);
        localId = _is.read(localId, 4, false);
        serverId = _is.read(serverId, 5, false);
        version = _is.read(version, 6, false);
        result = _is.read(result, 7, false);
    }
}
