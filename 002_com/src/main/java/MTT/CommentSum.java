/*
 * Holds two longs and two ints as JCE tags 0 to 3. All four are numeric, so writeTo always emits
 * all four tags, zeros included.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CommentSum extends JceStruct {
    public long id = 0L;
    public int count = 0;
    public int commentCount = 0;
    public long summaryId = 0L;

    public CommentSum() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(id, 0);
        _os.write(count, 1);
        _os.write(commentCount, 2);
        _os.write(summaryId, 3);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // A missing tag keeps the field's current value, which is 0 on a new instance.
        id = _is.read(id, 0, false);
        count = _is.read(count, 1, false);
        commentCount = _is.read(commentCount, 2, false);
        summaryId = _is.read(summaryId, 3, false);
    }
}
