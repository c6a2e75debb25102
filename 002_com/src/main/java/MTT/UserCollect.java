package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UserCollect extends JceStruct {
    public Unk__ bookId = null;
    public Unk__ currentChapter = null;
    public Unk__ addTime = null;
    public Unk__ readTime = null;
    public Unk__ readProgress = null;
    public Unk__ lastAnchor = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
