/*
 * Request that pairs an AppUserInfo with a list of FastLinkAction entries and an int limitMode,
 * under JCE tags 0 to 2.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class SkeyActionReq extends JceStruct {
    public AppUserInfo userInfo = null;
    public ArrayList<FastLinkAction> actions = null;
    /**
     * Always written, even when it is 0.
     */
    public int limitMode = 0;

    public SkeyActionReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userInfo != null) {
            _os.write(userInfo, 0);
        }
        if (actions != null) {
            _os.write(actions, 1);
        }
        _os.write(limitMode, 2);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // Two static prototypes are made on the first read and shared by all instances: an
        // AppUserInfo and a one-element FastLinkAction list. They tell the stream which types tags
        // 0 and 1 hold.
        if (cache_userInfo == null) {
            cache_userInfo = new AppUserInfo();
        }
        userInfo = (AppUserInfo) _is.read(cache_userInfo, 0, false);
        if (cache_actions == null) {
            ArrayList<FastLinkAction> t_actions = new ArrayList<>();
            t_actions.add(new FastLinkAction());
            cache_actions = t_actions;
        }
        actions = (ArrayList<FastLinkAction>) _is.read((Object) cache_actions, 1, false);
        limitMode = _is.read(limitMode, 2, false);
    }

    static AppUserInfo cache_userInfo;
    static ArrayList<FastLinkAction> cache_actions;
}
