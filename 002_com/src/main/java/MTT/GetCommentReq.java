/*
 * Encodes a comment request holding a UserBase at tag 0 and a list of long ids at tag 1, skipping
 * either when null. readFrom decodes them using static templates created on first use.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetCommentReq extends JceStruct {
    public UserBase userBase = null;
    public ArrayList<Long> ids = null;

    public GetCommentReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userBase != null) {
            _os.write(userBase, 0);
        }
        if (ids != null) {
            _os.write(ids, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        if (cache_userBase == null) {
            cache_userBase = new UserBase();
        }
        userBase = (UserBase) _is.read(cache_userBase, 0, false);
        if (cache_ids == null) {
            ArrayList<Long> t_ids = new ArrayList<>();
            // The 0L sample makes the template an ArrayList of Long, so the ids are decoded as
            // longs rather than ints.
            t_ids.add(0L);
            cache_ids = t_ids;
        }
        ids = (ArrayList<Long>) _is.read((Object) cache_ids, 1, false);
    }

    static UserBase cache_userBase;
    static ArrayList<Long> cache_ids;
}
