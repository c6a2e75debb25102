/*
 * Carries one list of integers, msgIds, at JCE tag 0. writeTo emits the list only when it is
 * non-null, and readFrom decodes tag 0 by handing the stream a shared sample list of the expected
 * shape.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class StateSyncCmdParam extends JceStruct {
    public ArrayList<Integer> msgIds = null;

    public StateSyncCmdParam() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (msgIds != null) {
            _os.write(msgIds, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // The sample holds a single Integer because generics are erased at runtime, so the element
        // is what shows the expected element type. It is built on the first read and then shared
        // by every instance.
        if (cache_msgIds == null) {
            ArrayList<Integer> t_msgIds = new ArrayList<>();
            t_msgIds.add(0);
            cache_msgIds = t_msgIds;
        }
        msgIds = (ArrayList<Integer>) _is.read((Object) cache_msgIds, 0, false);
    }

    static ArrayList<Integer> cache_msgIds;
}
