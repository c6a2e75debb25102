package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class STTotal extends JceStruct {
    public String apnName = "";
    public int cacheCount = 0;
    public int flowStatCount = 0;
    public Unk__ flowStatFlow = null;
    public int pvCount = 0;
    public Unk__ pvFlow = null;
    public int multiMediaCount = 0;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
