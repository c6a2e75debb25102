package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CommentSum extends JceStruct {
    public long id = 0L;
    public int count = 0;
    public int commentCount = 0;
    public Unk__ summaryId = null;
    public int b = 0;
    public long a = 0L;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
