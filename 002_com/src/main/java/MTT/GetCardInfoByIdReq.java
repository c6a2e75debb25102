/*
 * Carries a card lookup request as a JCE struct: writeTo emits user info, the section list and the
 * pool flag under tags 0 to 2, and readFrom decodes them under the same tags. Null object fields
 * are left out of the output, but the boolean is always written.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetCardInfoByIdReq extends JceStruct {
    public NavUserInfo userInfo = null;
    public ArrayList<SectionInfo> sections = null;
    public boolean needPool = false;

    public GetCardInfoByIdReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userInfo != null) {
            _os.write(userInfo, 0);
        }
        if (sections != null) {
            _os.write(sections, 1);
        }
        _os.write(needPool, 2);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        if (cache_userInfo == null) {
            cache_userInfo = new NavUserInfo();
        }
        userInfo = (NavUserInfo) _is.read(cache_userInfo, 0, false);
        // The one-element list is a sample that tells the stream which element type to decode. It
        // is built once and shared by every instance.
        if (cache_sections == null) {
            ArrayList<SectionInfo> t_sections = new ArrayList<>();
            t_sections.add(new SectionInfo());
            cache_sections = t_sections;
        }
        sections = (ArrayList<SectionInfo>) _is.read((Object) cache_sections, 1, false);
        needPool = _is.read(needPool, 2, false);
    }

    static NavUserInfo cache_userInfo;
    static ArrayList<SectionInfo> cache_sections;
}
