/*
 * List request with seven fields under tags 0 to 6: user base, login info, parent id, order,
 * timeout and two thumbnail specs. writeTo always emits the two ints, and emits the strings and
 * structs only when non-null. readFrom reads every tag as optional in the same order, using static
 * CommUserBase and ThumbInfo templates.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetListReq extends JceStruct {
    public CommUserBase userBase = null;
    public String loginInfo = "";
    public String parentId = "";
    public int orderBy = 0;
    public int timeout = 0;
    public ThumbInfo smallThumb = null;
    public ThumbInfo largeThumb = null;

    public GetListReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userBase != null) {
            _os.write(userBase, 0);
        }
        if (loginInfo != null) {
            _os.write(loginInfo, 1);
        }
        if (parentId != null) {
            _os.write(parentId, 2);
        }
        // orderBy and timeout are written even when zero, so the peer always receives tags 3 and
        // 4.
        _os.write(orderBy, 3);
        _os.write(timeout, 4);
        if (smallThumb != null) {
            _os.write(smallThumb, 5);
        }
        if (largeThumb != null) {
            _os.write(largeThumb, 6);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        if (cache_userBase == null) {
            cache_userBase = new CommUserBase();
        }
        userBase = (CommUserBase) _is.read(cache_userBase, 0, false);
        loginInfo = _is.read(loginInfo, 1, false);
        parentId = _is.read(parentId, 2, false);
        orderBy = _is.read(orderBy, 3, false);
        timeout = _is.read(timeout, 4, false);
        // smallThumb and largeThumb share a type but have separate cached templates. Each is
        // created on the first decode and reused across instances.
        if (cache_smallThumb == null) {
            cache_smallThumb = new ThumbInfo();
        }
        smallThumb = (ThumbInfo) _is.read(cache_smallThumb, 5, false);
        if (cache_largeThumb == null) {
            cache_largeThumb = new ThumbInfo();
        }
        largeThumb = (ThumbInfo) _is.read(cache_largeThumb, 6, false);
    }

    static CommUserBase cache_userBase;
    static ThumbInfo cache_smallThumb;
    static ThumbInfo cache_largeThumb;
}
