/*
 * Places a Summary struct at a position with a title, as JCE tags 0, 1 and 2.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LockSummary extends JceStruct {
    public Summary summary = null;
    public int position = 0;
    public String title = "";

    public LockSummary() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (summary != null) {
            _os.write(summary, 0);
        }
        // position is always written, even when 0, while the summary and the title are omitted
        // when null.
        _os.write(position, 1);
        if (title != null) {
            _os.write(title, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Shared static prototype for decoding tag 0, created on the first read.
        if (cache_summary == null) {
            cache_summary = new Summary();
        }
        summary = (Summary) _is.read(cache_summary, 0, false);
        position = _is.read(position, 1, false);
        title = _is.read(title, 2, false);
    }

    static Summary cache_summary;
}
