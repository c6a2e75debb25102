package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetMbResponse extends JceStruct {
    public ArrayList<Group> groups = null;
    public ArrayList<Group> a = null;

    public GetMbResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (groups != null) {
            _os.write(groups, 0);
        }
        if (a != null) {
            _os.write(a, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        if (cache_groups == null) {
            ArrayList<Group> t_groups = new ArrayList<>();
            t_groups.add(new Group());
            cache_groups = t_groups;
        }
        groups = (ArrayList<Group>) _is.read((Object) cache_groups, 0, false);
        if (cache_a == null) {
            ArrayList<Group> t_a = new ArrayList<>();
            t_a.add(new Group());
            cache_a = t_a;
        }
        a = (ArrayList<Group>) _is.read((Object) cache_a, 1, false);
    }

    static ArrayList<Group> cache_groups;
    static ArrayList<Group> cache_a;
}
