package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PluginInfoNew extends JceStruct {
    public Unk__ mimeType = null;
    public Unk__ url = null;
    public Unk__ version = null;
    public Unk__ md5 = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
