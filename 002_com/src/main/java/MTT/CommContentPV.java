package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CommContentPV extends JceStruct {
    public Unk__ mergeMode = null;
    public Unk__ count = null;
    public Unk__ contentType = null;
    public Unk__ contentId = null;
    public Unk__ source = null;
    public Unk__ position = null;
    public Unk__ channel = null;
    public Unk__ extInfo = null;
    public Unk__ sourceId = null;
    public Unk__ channelId = null;
    public Unk__ pageId = null;
    public Unk__ extra = null;
    public Unk__ pvCount = null;
    public Unk__ module = null;
    public Unk__ outerChannel = null;
    public Unk__ innerChannel = null;
    public Unk__ pageType = null;
    public Unk__ action = null;
    public Unk__ contentKey = null;
    public Unk__ webPv = null;
    public Unk__ business = null;
    public Unk__ bookType = null;
    public Unk__ pageName = null;
    public Unk__ bookId = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
