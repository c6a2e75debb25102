/*
 * Holds a type number and a list of address strings under JCE tags 0 and 1.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class JoinIPInfo extends JceStruct {
    public int type = 0;
    public ArrayList<String> addresses = null;

    public JoinIPInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(type, 0);
        if (addresses != null) {
            _os.write(addresses, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        type = _is.read(type, 0, false);
        // A one-element list holding an empty string is the template that tells the stream tag 1
        // holds strings. It is created on the first readFrom and reused after that.
        if (cache_addresses == null) {
            ArrayList<String> t_addresses = new ArrayList<>();
            t_addresses.add("");
            cache_addresses = t_addresses;
        }
        addresses = (ArrayList<String>) _is.read((Object) cache_addresses, 1, false);
    }

    static ArrayList<String> cache_addresses;
}
