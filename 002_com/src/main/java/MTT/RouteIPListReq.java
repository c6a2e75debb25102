/*
 * Encodes a UserBase at tag 0 and a list of Integer types at tag 1 with JCE. readFrom first makes
 * sure its static templates exist, a UserBase and a one-element list holding 0, which all
 * instances share.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class RouteIPListReq extends JceStruct {
    public UserBase userBase = null;
    public ArrayList<Integer> types = null;

    public RouteIPListReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userBase != null) {
            _os.write(userBase, 0);
        }
        if (types != null) {
            _os.write(types, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        if (cache_userBase == null) {
            cache_userBase = new UserBase();
        }
        userBase = (UserBase) _is.read(cache_userBase, 0, false);
        if (cache_types == null) {
            // The single element 0 gives the reader the element type Integer. The list is built
            // once and reused.
            ArrayList<Integer> t_types = new ArrayList<>();
            t_types.add(0);
            cache_types = t_types;
        }
        types = (ArrayList<Integer>) _is.read((Object) cache_types, 1, false);
    }

    static UserBase cache_userBase;
    static ArrayList<Integer> cache_types;
}
