package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class QuanPostInfo extends JceStruct {
    public Unk__ postName = null;
    public Unk__ postCount = null;
    public Unk__ postUrl = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
