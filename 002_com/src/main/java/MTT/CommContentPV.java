package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CommContentPV extends JceStruct {
    public int mergeMode = 0;
    public int count = 0;
    public Unk__ contentType = null;
    public Unk__ contentId = null;
    public Unk__ source = null;
    public Unk__ position = null;
    public String channel = "";
    public Unk__ extInfo = null;
    public Unk__ sourceId = null;
    public Unk__ channelId = null;
    public Unk__ pageId = null;
    public Unk__ extra = null;
    public int pvCount = 0;
    public String module = "";
    public String outerChannel = "";
    public String innerChannel = "";
    public String pageType = "";
    public String action = "";
    public String contentKey = "";
    public boolean webPv = false;
    public String business = "";
    public String bookType = "";
    public String pageName = "";
    public String bookId = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
