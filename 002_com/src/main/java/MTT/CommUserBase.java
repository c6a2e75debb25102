/*
 * Holds a device key as bytes plus two user id strings as JCE tags 0 to 2. It has plain setters
 * and one getter for code that fills it in before writing.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CommUserBase extends JceStruct {
    public byte[] deviceKey = null;
    public String userId = "";
    public String sUin = "";

    public CommUserBase() {
    }

    /**
     * Keeps the caller's array itself, not a copy, so later edits to that array change what
     * writeTo sends.
     */
    public void setDeviceKey(byte[] deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSUin() {
        return sUin;
    }

    public void setSUin(String sUin) {
        this.sUin = sUin;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (deviceKey != null) {
            _os.write(deviceKey, 0);
        }
        if (userId != null) {
            _os.write(userId, 1);
        }
        // Each field is written only when non-null, so setting one to null drops its tag from the
        // output.
        if (sUin != null) {
            _os.write(sUin, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        deviceKey = _is.read(deviceKey, 0, false);
        userId = _is.read(userId, 1, false);
        sUin = _is.read(sUin, 2, false);
    }
}
