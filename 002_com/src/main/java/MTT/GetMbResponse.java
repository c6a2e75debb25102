/*
 * Reply holding a Group list at tag 0. It is written only when non-null and decoded as optional
 * through a one-element sample list.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetMbResponse extends JceStruct {
    public ArrayList<Group> groups = null;

    public GetMbResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (groups != null) {
            _os.write(groups, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // The sample is built lazily and kept in a static field shared by every instance.
        if (cache_groups == null) {
            ArrayList<Group> t_groups = new ArrayList<>();
            t_groups.add(new Group());
            cache_groups = t_groups;
        }
        groups = (ArrayList<Group>) _is.read((Object) cache_groups, 0, false);
    }

    static ArrayList<Group> cache_groups;
}
