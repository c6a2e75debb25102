/*
 * Serializes four tagged fields: two GroupNotificationID structs at tags 0 and 1, an int at tag 2
 * and an Integer list at tag 3. writeTo always emits the int and skips null references. readFrom
 * reads the four tags in order.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GroupNotificationRequest extends JceStruct {
    public GroupNotificationID e = null;
    public GroupNotificationID d = null;
    public int a = 0;
    public ArrayList<Integer> b = null;

    public GroupNotificationRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (e != null) {
            _os.write(e, 0);
        }
        if (d != null) {
            _os.write(d, 1);
        }
        _os.write(a, 2);
        if (b != null) {
            _os.write(b, 3);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // cache_e and cache_d are separate static prototypes, even though both hold a
        // GroupNotificationID, so tags 0 and 1 each decode against their own instance.
        if (cache_e == null) {
            cache_e = new GroupNotificationID();
        }
        e = (GroupNotificationID) _is.read(cache_e, 0, false);
        if (cache_d == null) {
            cache_d = new GroupNotificationID();
        }
        d = (GroupNotificationID) _is.read(cache_d, 1, false);
        a = _is.read(a, 2, false);
        // The single 0 in the prototype marks the list as Integer-typed for the decoder.
        if (cache_b == null) {
            ArrayList<Integer> t_b = new ArrayList<>();
            t_b.add(0);
            cache_b = t_b;
        }
        b = (ArrayList<Integer>) _is.read((Object) cache_b, 3, false);
    }

    static GroupNotificationID cache_e;
    static GroupNotificationID cache_d;
    static ArrayList<Integer> cache_b;
}
