/*
 * Encodes a bookId string together with chapterId and source ints at tags 0 to 2 through JCE
 * streams.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ReadPvInfo extends JceStruct {
    public String bookId = "";
    public int chapterId = 0;
    public int source = 0;

    public ReadPvInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // bookId is skipped only when null, so an empty string is still sent. The two ints are
        // always sent.
        if (bookId != null) {
            _os.write(bookId, 0);
        }
        _os.write(chapterId, 1);
        _os.write(source, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        bookId = _is.read(bookId, 0, false);
        chapterId = _is.read(chapterId, 1, false);
        source = _is.read(source, 2, false);
    }
}
