/*
 * Holds three ints and one string at tags 0 to 3. cmdInfo, at tag 2, is the only field writeTo can
 * omit, and only when it is null; the others are always sent.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TerminalReportReq extends JceStruct {
    public int costTime = 0;
    public int reportType = 0;
    public String cmdInfo = "";
    public int resultCode = 0;

    public TerminalReportReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(costTime, 0);
        _os.write(reportType, 1);
        if (cmdInfo != null) {
            _os.write(cmdInfo, 2);
        }
        _os.write(resultCode, 3);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        costTime = _is.read(costTime, 0, false);
        reportType = _is.read(reportType, 1, false);
        cmdInfo = _is.read(cmdInfo, 2, false);
        resultCode = _is.read(resultCode, 3, false);
    }
}
