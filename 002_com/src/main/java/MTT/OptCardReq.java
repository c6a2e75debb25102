/*
 * Carries a user's card operations as JCE tags 0 and 1: a NavUserInfo struct and a list of
 * OptNavPageCard entries. Either is skipped when null and, on read, left as is when its tag is
 * absent.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class OptCardReq extends JceStruct {
    public NavUserInfo userInfo = null;
    public ArrayList<OptNavPageCard> cards = null;

    public OptCardReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userInfo != null) {
            _os.write(userInfo, 0);
        }
        if (cards != null) {
            _os.write(cards, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        if (cache_userInfo == null) {
            cache_userInfo = new NavUserInfo();
        }
        userInfo = (NavUserInfo) _is.read(cache_userInfo, 0, false);
        // The one-element list is only a prototype naming the element type for tag 1; it is built
        // once and shared by all instances.
        if (cache_cards == null) {
            ArrayList<OptNavPageCard> t_cards = new ArrayList<>();
            t_cards.add(new OptNavPageCard());
            cache_cards = t_cards;
        }
        cards = (ArrayList<OptNavPageCard>) _is.read((Object) cache_cards, 1, false);
    }

    static NavUserInfo cache_userInfo;
    static ArrayList<OptNavPageCard> cache_cards;
}
