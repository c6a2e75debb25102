/*
 * Combines a nested user struct at tag 0 with a list of FastLinkPos at tag 1; writeTo skips
 * whichever of the two is null.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class FastLinkReportReq extends JceStruct {
    public AppUserInfo userInfo = null;
    public ArrayList<FastLinkPos> positions = null;

    public FastLinkReportReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userInfo != null) {
            _os.write(userInfo, 0);
        }
        if (positions != null) {
            _os.write(positions, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        if (cache_userInfo == null) {
            cache_userInfo = new AppUserInfo();
        }
        userInfo = (AppUserInfo) _is.read(cache_userInfo, 0, false);
        // The static list is built once and shared across instances; its single empty FastLinkPos
        // serves as the template the stream uses to decode each list entry at tag 1.
        if (cache_positions == null) {
            ArrayList<FastLinkPos> t_positions = new ArrayList<>();
            t_positions.add(new FastLinkPos());
            cache_positions = t_positions;
        }
        positions = (ArrayList<FastLinkPos>) _is.read((Object) cache_positions, 1, false);
    }

    static AppUserInfo cache_userInfo;
    static ArrayList<FastLinkPos> cache_positions;
}
