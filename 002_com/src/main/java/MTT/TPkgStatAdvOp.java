/*
 * Holds a package name, four ints and an extension string at tags 0 to 5. The full constructor
 * sets every field at once. writeTo then skips a null pkgName or extInfo but always writes the
 * four ints.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TPkgStatAdvOp extends JceStruct {
    public String pkgName = "";
    public int advId = 0;
    public int columnId = 0;
    public int opType = 0;
    public int count = 0;
    public String extInfo = "";

    public TPkgStatAdvOp() {
    }

    /**
     * Arguments are stored as given with no null check, so passing null for a string makes that
     * tag disappear from the written output.
     */
    public TPkgStatAdvOp(String pkgName, int advId, int columnId, int opType, int count, String extInfo) {
        this.pkgName = pkgName;
        this.advId = advId;
        this.columnId = columnId;
        this.opType = opType;
        this.count = count;
        this.extInfo = extInfo;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (pkgName != null) {
            _os.write(pkgName, 0);
        }
        // The ints go out even when 0, so a reader cannot tell an explicit zero from an unset
        // field.
        _os.write(advId, 1);
        _os.write(columnId, 2);
        _os.write(opType, 3);
        _os.write(count, 4);
        if (extInfo != null) {
            _os.write(extInfo, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        pkgName = _is.read(pkgName, 0, false);
        advId = _is.read(advId, 1, false);
        columnId = _is.read(columnId, 2, false);
        opType = _is.read(opType, 3, false);
        count = _is.read(count, 4, false);
        extInfo = _is.read(extInfo, 5, false);
    }
}
