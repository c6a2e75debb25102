package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class OptContentReq extends JceStruct {
    public ArrayList<BookSerialContentKey> keys = null;

    public OptContentReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (keys != null) {
            _os.write(keys, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        if (cache_keys == null) {
            ArrayList<BookSerialContentKey> t_keys = new ArrayList<>();
            t_keys.add(new BookSerialContentKey());
            cache_keys = t_keys;
        }
        keys = (ArrayList<BookSerialContentKey>) _is.read((Object) cache_keys, 0, false);
    }

    static ArrayList<BookSerialContentKey> cache_keys;
}
