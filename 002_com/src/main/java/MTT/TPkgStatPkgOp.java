package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TPkgStatPkgOp extends JceStruct {
    public Unk__ pkgName = null;
    public Unk__ pkgVersion = null;
    public Unk__ opType = null;
    public Unk__ source = null;
    public Unk__ position = null;
    public Unk__ columnId = null;
    public Unk__ pageId = null;
    public Unk__ channel = null;
    public Unk__ sceneId = null;
    public Unk__ extra = null;
    public Unk__ appId = null;
    public Unk__ apkId = null;
    public Unk__ reportInfo = null;
    public Unk__ pkgType = null;
    public Unk__ count = null;
    public Unk__ timestamps = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
