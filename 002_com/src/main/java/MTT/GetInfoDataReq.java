/*
 * Carries a list of book id strings at tag 0, written only when non-null and decoded by readFrom
 * as an optional field.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetInfoDataReq extends JceStruct {
    public ArrayList<String> bookIds = null;

    public GetInfoDataReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (bookIds != null) {
            _os.write(bookIds, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        if (cache_bookIds == null) {
            // The one-element String sample is created once and shared, and serves as the
            // element-type template.
            ArrayList<String> t_bookIds = new ArrayList<>();
            t_bookIds.add("");
            cache_bookIds = t_bookIds;
        }
        bookIds = (ArrayList<String>) _is.read((Object) cache_bookIds, 0, false);
    }

    static ArrayList<String> cache_bookIds;
}
