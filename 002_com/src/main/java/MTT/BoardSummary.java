/*
 * Combines a Summary struct, an int position type and a Content struct as JCE tags 0, 1 and 2.
 * Either struct may be null, and writeTo then leaves out its tag, while positionType is always
 * written.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BoardSummary extends JceStruct {
    public Summary summary = null;
    public int positionType = 0;
    public Content content = null;

    public BoardSummary() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (summary != null) {
            _os.write(summary, 0);
        }
        _os.write(positionType, 1);
        if (content != null) {
            _os.write(content, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Two static prototypes, built on first use, tell the reader which struct types tags 0 and
        // 2 hold.
        if (cache_summary == null) {
            cache_summary = new Summary();
        }
        summary = (Summary) _is.read(cache_summary, 0, false);
        positionType = _is.read(positionType, 1, false);
        if (cache_content == null) {
            cache_content = new Content();
        }
        content = (Content) _is.read(cache_content, 2, false);
    }

    static Summary cache_summary;
    static Content cache_content;
}
