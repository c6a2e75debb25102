/*
 * Stores two ints with a title string between them under JCE tags 0, 1 and 2. The ints are always
 * written and the title only when non-null, and readFrom reads the three tags in the same order.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UserBookLastChapter extends JceStruct {
    public int chapterCount = 0;
    public String title = "";
    public int readCount = 0;

    public UserBookLastChapter() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(chapterCount, 0);
        if (title != null) {
            _os.write(title, 1);
        }
        _os.write(readCount, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        chapterCount = _is.read(chapterCount, 0, false);
        title = _is.read(title, 1, false);
        readCount = _is.read(readCount, 2, false);
    }
}
