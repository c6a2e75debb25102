/*
 * Serializes a chapter request as a book id string at tag 0 and a list of integer serial ids at
 * tag 1. Either one is omitted from the output when null, and readFrom reads both as optional.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetChapterByIdReq extends JceStruct {
    public String bookId = "";
    public ArrayList<Integer> serialIds = null;

    public GetChapterByIdReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (bookId != null) {
            _os.write(bookId, 0);
        }
        if (serialIds != null) {
            _os.write(serialIds, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        bookId = _is.read(bookId, 0, false);
        if (cache_serialIds == null) {
            // The sample element 0 marks the list's element type as Integer for decoding.
            ArrayList<Integer> t_serialIds = new ArrayList<>();
            t_serialIds.add(0);
            cache_serialIds = t_serialIds;
        }
        serialIds = (ArrayList<Integer>) _is.read((Object) cache_serialIds, 1, false);
    }

    static ArrayList<Integer> cache_serialIds;
}
