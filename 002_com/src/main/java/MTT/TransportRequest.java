/*
 * Encodes a request of five fields under JCE tags 0 to 4: a user base struct, a list of BinaryGuid
 * structs, a message, a string and an int. Null reference fields are left out on write, and on
 * read every tag is optional.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class TransportRequest extends JceStruct {
    public CommUserBase a = null;
    public ArrayList<BinaryGuid> b = null;
    public Message c = null;
    public String d = "";
    public int e = 0;

    public TransportRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (a != null) {
            _os.write(a, 0);
        }
        if (b != null) {
            _os.write(b, 1);
        }
        if (c != null) {
            _os.write(c, 2);
        }
        if (d != null) {
            _os.write(d, 3);
        }
        // e is a primitive, so tag 4 is always present in the output, unlike tags 0 to 3.
        _os.write(e, 4);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        if (cache_a == null) {
            cache_a = new CommUserBase();
        }
        a = (CommUserBase) _is.read(cache_a, 0, false);
        // A one-element list tells the reader to decode tag 1 as a list of BinaryGuid.
        if (cache_b == null) {
            ArrayList<BinaryGuid> t_b = new ArrayList<>();
            t_b.add(new BinaryGuid());
            cache_b = t_b;
        }
        b = (ArrayList<BinaryGuid>) _is.read((Object) cache_b, 1, false);
        if (cache_c == null) {
            cache_c = new Message();
        }
        c = (Message) _is.read(cache_c, 2, false);
        d = _is.read(d, 3, false);
        e = _is.read(e, 4, false);
    }

    static CommUserBase cache_a;
    static ArrayList<BinaryGuid> cache_b;
    static Message cache_c;
}
