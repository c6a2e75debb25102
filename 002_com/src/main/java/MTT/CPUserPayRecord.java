/*
 * Holds one book record of six strings, two floats and a long, and writes them as JCE tags 0 to 8.
 * Strings are skipped when null and numbers are always written; readFrom reads the same tags back
 * as optional.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CPUserPayRecord extends JceStruct {
    public String bookId = "";
    public String title = "";
    public String author = "";
    public String coverUrl = "";
    public float rating = 0f;
    public float score = 0f;
    public long updateTime = 0L;
    public String lastSerialName = "";
    public String lastSerialUrl = "";

    public CPUserPayRecord() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (bookId != null) {
            _os.write(bookId, 0);
        }
        if (title != null) {
            _os.write(title, 1);
        }
        if (author != null) {
            _os.write(author, 2);
        }
        if (coverUrl != null) {
            _os.write(coverUrl, 3);
        }
        // Numeric fields have no null case, so tags 4 to 6 are always present in the output, even
        // when the value is 0.
        _os.write(rating, 4);
        _os.write(score, 5);
        _os.write(updateTime, 6);
        if (lastSerialName != null) {
            _os.write(lastSerialName, 7);
        }
        if (lastSerialUrl != null) {
            _os.write(lastSerialUrl, 8);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Tags are read in the same ascending order they were written in. A missing tag leaves the
        // field at its current value.
        bookId = _is.read(bookId, 0, false);
        title = _is.read(title, 1, false);
        author = _is.read(author, 2, false);
        coverUrl = _is.read(coverUrl, 3, false);
        rating = _is.read(rating, 4, false);
        score = _is.read(score, 5, false);
        updateTime = _is.read(updateTime, 6, false);
        lastSerialName = _is.read(lastSerialName, 7, false);
        lastSerialUrl = _is.read(lastSerialUrl, 8, false);
    }
}
