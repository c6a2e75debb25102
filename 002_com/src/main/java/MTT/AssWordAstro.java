package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AssWordAstro extends JceStruct {
    public Unk__ key = null;
    public Unk__ f = null;
    public Unk__ e = null;
    public Unk__ a = null;
    public Unk__ title = null;
    public Unk__ subtitle = null;
    public Unk__ detail = null;
    public Unk__ stars = null;
    public Unk__ maxStars = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
