/*
 * Holds a list of GroupNotificationResponseItem at tag 0 and an int at tag 1. The list is written
 * only when non-null, and the int is always written.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GroupNotificationResponse extends JceStruct {
    public ArrayList<GroupNotificationResponseItem> b = null;
    public int a = 0;

    public GroupNotificationResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (b != null) {
            _os.write(b, 0);
        }
        _os.write(a, 1);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // The one-item prototype list tells the decoder the element type and is shared by every
        // instance.
        if (cache_b == null) {
            ArrayList<GroupNotificationResponseItem> t_b = new ArrayList<>();
            t_b.add(new GroupNotificationResponseItem());
            cache_b = t_b;
        }
        b = (ArrayList<GroupNotificationResponseItem>) _is.read((Object) cache_b, 0, false);
        a = _is.read(a, 1, false);
    }

    static ArrayList<GroupNotificationResponseItem> cache_b;
}
