/*
 * Wraps a single summary-id string as JCE tag 0. A null value is not written, and a missing tag on
 * read keeps the current value.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CidSummaryId extends JceStruct {
    public String summaryId = "";

    public CidSummaryId() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (summaryId != null) {
            _os.write(summaryId, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        summaryId = _is.read(summaryId, 0, false);
    }
}
