/*
 * Identifies a package by pkgName and versionCode, two strings at JCE tags 0 and 1; each is
 * written only when non-null, and a missing tag keeps the current value on read.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PkgSoftBase extends JceStruct {
    public String pkgName = "";
    public String versionCode = "";

    public PkgSoftBase() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (pkgName != null) {
            _os.write(pkgName, 0);
        }
        if (versionCode != null) {
            _os.write(versionCode, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        pkgName = _is.read(pkgName, 0, false);
        versionCode = _is.read(versionCode, 1, false);
    }
}
