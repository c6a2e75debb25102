package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class TPkgStatPkgOp extends JceStruct {
    public int pkgName = 0;
    public int pkgVersion = 0;
    public int opType = 0;
    public Unk__ source = null;
    public int position = 0;
    public Unk__ columnId = null;
    public Unk__ pageId = null;
    public Unk__ channel = null;
    public Unk__ sceneId = null;
    public Unk__ extra = null;
    public Unk__ appId = null;
    public Unk__ apkId = null;
    public Unk__ reportInfo = null;
    public String pkgType = "";
    public int count = 0;
    public ArrayList<Long> timestamps = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
