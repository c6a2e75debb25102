package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TPkgYybReport extends JceStruct {
    public byte[] signature = null;
    public int pkgName = 0;
    public int versionCode = 0;
    public Unk__ channel = null;
    public Unk__ opType = null;
    public Unk__ source = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
