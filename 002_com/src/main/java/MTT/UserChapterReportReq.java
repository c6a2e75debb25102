package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UserChapterReportReq extends JceStruct {
    public Unk__ reportType = null;
    public Unk__ authorName = null;
    public Unk__ serialName = null;
    public Unk__ title = null;
    public Unk__ reportInfo = null;
    public Unk__ bookId = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
