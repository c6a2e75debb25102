/*
 * Reply carrying an int result at tag 0, which is always written, and a BookSerial list at tag 1,
 * written only when non-null. readFrom decodes both as optional fields.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetChapterByIdRsp extends JceStruct {
    public int result = 0;
    public ArrayList<BookSerial> serials = null;

    public GetChapterByIdRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(result, 0);
        if (serials != null) {
            _os.write(serials, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        result = _is.read(result, 0, false);
        // The BookSerial sample list is shared by all instances and is built on the first readFrom
        // call.
        if (cache_serials == null) {
            ArrayList<BookSerial> t_serials = new ArrayList<>();
            t_serials.add(new BookSerial());
            cache_serials = t_serials;
        }
        serials = (ArrayList<BookSerial>) _is.read((Object) cache_serials, 1, false);
    }

    static ArrayList<BookSerial> cache_serials;
}
