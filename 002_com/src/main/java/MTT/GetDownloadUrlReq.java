/*
 * Encodes a download URL request: book id, offset, serial id list, download type and force flag
 * under tags 0 to 4, in that order. The string and the list are skipped when null, while the three
 * ints are always written. readFrom reads each tag back as optional.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetDownloadUrlReq extends JceStruct {
    public String bookId = "";
    public int offset = 0;
    public ArrayList<Integer> serialIds = null;
    public int downloadType = 0;
    public int forceUpdate = 0;

    public GetDownloadUrlReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (bookId != null) {
            _os.write(bookId, 0);
        }
        _os.write(offset, 1);
        if (serialIds != null) {
            _os.write(serialIds, 2);
        }
        _os.write(downloadType, 3);
        _os.write(forceUpdate, 4);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        bookId = _is.read(bookId, 0, false);
        offset = _is.read(offset, 1, false);
        // This one-element Integer sample list, created on the first decode and shared, marks the
        // element type for tag 2.
        if (cache_serialIds == null) {
            ArrayList<Integer> t_serialIds = new ArrayList<>();
            t_serialIds.add(0);
            cache_serialIds = t_serialIds;
        }
        serialIds = (ArrayList<Integer>) _is.read((Object) cache_serialIds, 2, false);
        downloadType = _is.read(downloadType, 3, false);
        forceUpdate = _is.read(forceUpdate, 4, false);
    }

    static ArrayList<Integer> cache_serialIds;
}
