/*
 * Pairs a description with a command string as a JCE struct, used as the element type of
 * YiyaOtherOption's list.
 */
package TIRI;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class YiyaOtherOptionNode extends JceStruct {
    public String sDesc = "";
    public String sCmdString = "";

    public YiyaOtherOptionNode() {
    }

    public YiyaOtherOptionNode(String sDesc, String sCmdString) {
        this.sDesc = sDesc;
        this.sCmdString = sCmdString;
    }

    /**
     * A null string is skipped, so a reader must accept the missing tag, which readFrom does by
     * passing false.
     */
    public void writeTo(JceOutputStream _os) {
        if (null != this.sDesc) {
            _os.write(this.sDesc, 0);
        }
        if (null != this.sCmdString) {
            _os.write(this.sCmdString, 1);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.sDesc = _is.readString(0, false);
        this.sCmdString = _is.readString(1, false);
    }
}
