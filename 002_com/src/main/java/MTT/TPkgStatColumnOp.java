/*
 * Holds four ints and one extension string at tags 0 to 4, settable through the full constructor.
 * extInfo is the only field that writeTo can omit, and only when it is null.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TPkgStatColumnOp extends JceStruct {
    public int columnId = 0;
    public int pageType = 0;
    public int opType = 0;
    public int count = 0;
    public String extInfo = "";

    public TPkgStatColumnOp() {
    }

    /**
     * Parameters follow tag order. A null extInfo is stored unchanged and later causes tag 4 to be
     * skipped.
     */
    public TPkgStatColumnOp(int columnId, int pageType, int opType, int count, String extInfo) {
        this.columnId = columnId;
        this.pageType = pageType;
        this.opType = opType;
        this.count = count;
        this.extInfo = extInfo;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(columnId, 0);
        _os.write(pageType, 1);
        _os.write(opType, 2);
        _os.write(count, 3);
        if (extInfo != null) {
            _os.write(extInfo, 4);
        }
    }

    /**
     * Each tag falls back to the field's current value when absent, so reading into a populated
     * instance keeps any values the data does not carry.
     */
    @Override
    public void readFrom(JceInputStream _is) {
        columnId = _is.read(columnId, 0, false);
        pageType = _is.read(pageType, 1, false);
        opType = _is.read(opType, 2, false);
        count = _is.read(count, 3, false);
        extInfo = _is.read(extInfo, 4, false);
    }
}
