/*
 * Describes one collected book entry under JCE tags 0 to 5: book id, current chapter, add time,
 * read time and progress strings, and a nested Anchor.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UserCollect extends JceStruct {
    public String bookId = "";
    public int currentChapter = 0;
    public long addTime = 0L;
    public String readTime = "";
    public String readProgress = "";
    public Anchor lastAnchor = null;

    public UserCollect() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (bookId != null) {
            _os.write(bookId, 0);
        }
        _os.write(currentChapter, 1);
        _os.write(addTime, 2);
        if (readTime != null) {
            _os.write(readTime, 3);
        }
        if (readProgress != null) {
            _os.write(readProgress, 4);
        }
        // lastAnchor starts as null, so tag 5 is only written once a caller sets it.
        if (lastAnchor != null) {
            _os.write(lastAnchor, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        bookId = _is.read(bookId, 0, false);
        currentChapter = _is.read(currentChapter, 1, false);
        addTime = _is.read(addTime, 2, false);
        readTime = _is.read(readTime, 3, false);
        readProgress = _is.read(readProgress, 4, false);
        // The static prototype is created on the first read and then reused by every later
        // readFrom call on any instance; it gives the stream an Anchor to decode tag 5 as.
        if (cache_lastAnchor == null) {
            cache_lastAnchor = new Anchor();
        }
        lastAnchor = (Anchor) _is.read(cache_lastAnchor, 5, false);
    }

    /**
     * Static, so a single prototype is shared across all UserCollect instances.
     */
    static Anchor cache_lastAnchor;
}
