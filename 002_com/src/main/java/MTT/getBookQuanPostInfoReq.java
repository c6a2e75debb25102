/*
 * Holds a book id, a list of integer post ids and a refresh flag under JCE tags 0 to 2, with the
 * list decoding through a shared static prototype.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class getBookQuanPostInfoReq extends JceStruct {
    public String bookId = "";
    public ArrayList<Integer> postIds = null;
    public boolean refresh = false;

    public getBookQuanPostInfoReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (bookId != null) {
            _os.write(bookId, 0);
        }
        if (postIds != null) {
            _os.write(postIds, 1);
        }
        _os.write(refresh, 2);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        bookId = _is.read(bookId, 0, false);
        // The prototype list holds a single Integer 0 only so the stream has a sample element for
        // decoding tag 1 as integers; that 0 is not a post id.
        if (cache_postIds == null) {
            ArrayList<Integer> t_postIds = new ArrayList<>();
            t_postIds.add(0);
            cache_postIds = t_postIds;
        }
        postIds = (ArrayList<Integer>) _is.read((Object) cache_postIds, 1, false);
        refresh = _is.read(refresh, 2, false);
    }

    static ArrayList<Integer> cache_postIds;
}
