/*
 * Serializes a shelf-data request as five tagged fields. The three ints are always written, and
 * the string and the integer list are written only when non-null. readFrom reads tags 0 to 4 in
 * the same order, treating every tag as optional.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetShelfDataReq extends JceStruct {
    public int start = 0;
    public int count = 0;
    public int skinId = 0;
    public String bannerId = "";
    public ArrayList<Integer> dataTypes = null;

    public GetShelfDataReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Ints are written even when zero, so tags 0 to 2 are always present. With bannerId null,
        // the stream carries only tags 0, 1, 2 and 4.
        _os.write(start, 0);
        _os.write(count, 1);
        _os.write(skinId, 2);
        if (bannerId != null) {
            _os.write(bannerId, 3);
        }
        if (dataTypes != null) {
            _os.write(dataTypes, 4);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        start = _is.read(start, 0, false);
        count = _is.read(count, 1, false);
        skinId = _is.read(skinId, 2, false);
        bannerId = _is.read(bannerId, 3, false);
        // The element 0 in the prototype only marks the list as holding Integers for the decoder.
        if (cache_dataTypes == null) {
            ArrayList<Integer> t_dataTypes = new ArrayList<>();
            t_dataTypes.add(0);
            cache_dataTypes = t_dataTypes;
        }
        dataTypes = (ArrayList<Integer>) _is.read((Object) cache_dataTypes, 4, false);
    }

    static ArrayList<Integer> cache_dataTypes;
}
