package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UserChapterReportReq extends JceStruct {
    public int reportType = 0;
    public String authorName = "";
    public String serialName = "";
    public String title = "";
    public String reportInfo = "";
    public String bookId = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
