/*
 * Carries two strings, a float, two ints and a long as JCE tags 0 to 5; the four numeric fields
 * are always written, and only null strings are skipped.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BookSerialBookInfo extends JceStruct {
    public String title = "";
    public String author = "";
    public float score = 0f;
    public int totalSerials = 0;
    public long updateTime = 0L;
    public int serialNum = 0;

    public BookSerialBookInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (title != null) {
            _os.write(title, 0);
        }
        if (author != null) {
            _os.write(author, 1);
        }
        _os.write(score, 2);
        _os.write(totalSerials, 3);
        _os.write(updateTime, 4);
        _os.write(serialNum, 5);
    }

    /**
     * Java picks the read overload from each field's type, so changing score away from float or
     * updateTime away from long changes what the stream is expected to hold at tags 2 and 4.
     */
    @Override
    public void readFrom(JceInputStream _is) {
        title = _is.read(title, 0, false);
        author = _is.read(author, 1, false);
        score = _is.read(score, 2, false);
        totalSerials = _is.read(totalSerials, 3, false);
        updateTime = _is.read(updateTime, 4, false);
        serialNum = _is.read(serialNum, 5, false);
    }
}
