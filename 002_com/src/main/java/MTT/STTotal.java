package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class STTotal extends JceStruct {
    public Unk__ apnName = null;
    public Unk__ cacheCount = null;
    public Unk__ flowStatCount = null;
    public Unk__ flowStatFlow = null;
    public Unk__ pvCount = null;
    public Unk__ pvFlow = null;
    public Unk__ multiMediaCount = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
