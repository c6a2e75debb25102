/*
 * Encodes a chapter-update request under JCE tags 0 to 4: a book id string, an int, a long, an int
 * count and a list of Anchor structs.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class UpdateChapterReq extends JceStruct {
    public String bookId = "";
    public int updateType = 0;
    public long lastUpdateTime = 0L;
    /**
     * anchorCount is sent as its own field under tag 3 and is not derived from anchors, so the two
     * can disagree unless the caller keeps them in step.
     */
    public int anchorCount = 0;
    public ArrayList<Anchor> anchors = null;

    public UpdateChapterReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (bookId != null) {
            _os.write(bookId, 0);
        }
        _os.write(updateType, 1);
        _os.write(lastUpdateTime, 2);
        _os.write(anchorCount, 3);
        if (anchors != null) {
            _os.write(anchors, 4);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        bookId = _is.read(bookId, 0, false);
        updateType = _is.read(updateType, 1, false);
        lastUpdateTime = _is.read(lastUpdateTime, 2, false);
        anchorCount = _is.read(anchorCount, 3, false);
        // A one-element prototype list tells the reader to decode tag 4 as Anchor structs.
        if (cache_anchors == null) {
            ArrayList<Anchor> t_anchors = new ArrayList<>();
            t_anchors.add(new Anchor());
            cache_anchors = t_anchors;
        }
        anchors = (ArrayList<Anchor>) _is.read((Object) cache_anchors, 4, false);
    }

    static ArrayList<Anchor> cache_anchors;
}
