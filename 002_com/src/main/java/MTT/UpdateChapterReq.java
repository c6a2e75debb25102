package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class UpdateChapterReq extends JceStruct {
    public String bookId = "";
    public int updateType = 0;
    public long lastUpdateTime = 0L;
    public int anchorCount = 0;
    public ArrayList<?> anchors = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
