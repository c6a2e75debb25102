package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PkgUpdateInfo extends JceStruct {
    public Unk__ softBase = null;
    public Unk__ versionName = null;
    public Unk__ md5 = null;
    public Unk__ downloadUrl = null;
    public Unk__ fileSize = null;
    public Unk__ newFeature = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
