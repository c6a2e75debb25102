/*
 * Uploads card ids: a NavUserInfo struct under JCE tag 0 and a list of int ids under tag 1, each
 * left out on write when null.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class UploadCardReq extends JceStruct {
    public NavUserInfo userInfo = null;
    public ArrayList<Integer> cardIds = null;

    public UploadCardReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userInfo != null) {
            _os.write(userInfo, 0);
        }
        if (cardIds != null) {
            _os.write(cardIds, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // Both prototypes, the empty NavUserInfo and the list holding one 0, are static; they are
        // built on the first read and reused by every later read of this class.
        if (cache_userInfo == null) {
            cache_userInfo = new NavUserInfo();
        }
        userInfo = (NavUserInfo) _is.read(cache_userInfo, 0, false);
        if (cache_cardIds == null) {
            ArrayList<Integer> t_cardIds = new ArrayList<>();
            t_cardIds.add(0);
            cache_cardIds = t_cardIds;
        }
        cardIds = (ArrayList<Integer>) _is.read((Object) cache_cardIds, 1, false);
    }

    static NavUserInfo cache_userInfo;
    static ArrayList<Integer> cache_cardIds;
}
