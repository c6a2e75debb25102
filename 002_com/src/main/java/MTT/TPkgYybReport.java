/*
 * Holds six tagged fields: a byte array at tag 0, two ints at tags 1 and 2, and three strings at
 * tags 3 to 5. Null references are skipped on write and the ints are always written.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TPkgYybReport extends JceStruct {
    public byte[] signature = null;
    /**
     * pkgName is an int in this struct, not a string, so tag 1 carries a number.
     */
    public int pkgName = 0;
    public int versionCode = 0;
    public String channel = "";
    public String opType = "";
    public String source = "";

    public TPkgYybReport() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (signature != null) {
            _os.write(signature, 0);
        }
        _os.write(pkgName, 1);
        _os.write(versionCode, 2);
        if (channel != null) {
            _os.write(channel, 3);
        }
        if (opType != null) {
            _os.write(opType, 4);
        }
        if (source != null) {
            _os.write(source, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // signature starts null and null is its read fallback, so it stays null when tag 0 is
        // absent.
        signature = _is.read(signature, 0, false);
        pkgName = _is.read(pkgName, 1, false);
        versionCode = _is.read(versionCode, 2, false);
        channel = _is.read(channel, 3, false);
        opType = _is.read(opType, 4, false);
        source = _is.read(source, 5, false);
    }
}
