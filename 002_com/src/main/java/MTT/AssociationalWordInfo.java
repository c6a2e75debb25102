package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AssociationalWordInfo extends JceStruct {
    public Unk__ word = null;
    public Unk__ itemId = null;
    public Unk__ keyword = null;
    public Unk__ structData = null;
    public Unk__ url = null;
    public Unk__ subtitle = null;
    public Unk__ extraText = null;
    public Unk__ extraInfo = null;
    public Unk__ score = null;
    public Unk__ count = null;
    public Unk__ extraKey = null;
    public Unk__ extraValue = null;
    public Unk__ summary = null;
    public Unk__ extInfo = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
